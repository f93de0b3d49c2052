// Stand-in for ExpandableLayout of the library net.cachapa.expandablelayout, which this build cannot fetch.
package net.cachapa.expandablelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Shows or hides its content at once, without the library's animation. The visibility given in
 * the layout is the starting state.
 */
public class ExpandableLayout extends FrameLayout {

    public ExpandableLayout(Context context) {
        super(context);
    }

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isExpanded() {
        return getVisibility() == VISIBLE;
    }

    public void expand() {
        setVisibility(VISIBLE);
    }

    public void collapse() {
        setVisibility(GONE);
    }
}
