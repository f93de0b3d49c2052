/*
 * Reads the default display's size in pixels and returns it as {width, height}. Both values stay 0
 * when no WindowManager is available.
 */
package es.caldevel.controlacceso.util;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

class WindowUtils {

    static Integer[] findScreenSize(Context ctx){
        Integer[] screenSize = {0,0};

        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            screenSize[0] = size.x;
            screenSize[1] = size.y;
        }
        return screenSize;
    }

}
