/*
 * Reports whether the given main activity has been destroyed, a check that needs API level 17 or
 * later.
 */
package es.caldevel.controlacceso.util;

import android.os.Build;

import androidx.annotation.RequiresApi;

import es.caldevel.controlacceso.activities.MainActivity;

public final class ActivityStateUtils {

    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static boolean isActivityDestroyed(MainActivity activity) {
        return activity.isDestroyed();
    }
}
