package es.caldevel.controlacceso.app;

import android.content.Context;

import androidx.core.content.ContextCompat;

import es.caldevel.controlacceso.R;

import me.dm7.barcodescanner.core.ViewFinderView;

/**
 * Scanner overlay used by MainActivity's ZXingScannerView: the library's view finder without the
 * laser line and with white corner borders.
 */
public class CustomViewFinderView extends ViewFinderView {

    public CustomViewFinderView(Context context) {
        super(context);
        setLaserEnabled(false);
        setBorderColor(ContextCompat.getColor(context, R.color.white));
    }
}
