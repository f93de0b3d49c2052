/*
 * Answers screen-density questions and switches a window between full screen and normal. The two
 * size checks read the default display's densityDpi and compare it with fixed inclusive limits, so
 * a screen counted as very small is always also counted as small. toggleFullScreen uses the
 * insets-controller path on API 30 (R) and later, deferred to the decor view's next layout pass,
 * and the window-flag path below that.
 */
package es.caldevel.controlacceso.util;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;

import androidx.annotation.RequiresApi;

public class ScreenUtils {

    /**
     * Limits are in dpi and inclusive: 320 dpi is small but not very small, 240 dpi is both, and
     * 480 dpi is neither.
     */
    private static final float smallDensityForApp = 400f;
    private static final float verySmallDensityForApp = 240f;

    public static boolean screenIsSmall(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        return metrics.densityDpi <= smallDensityForApp;
    }

    public static boolean screenIsVerySmall(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        return metrics.densityDpi <= verySmallDensityForApp;
    }

    public static void toggleFullScreen(Boolean enabled, Window window) {

        // A null window makes the call do nothing on any API level.
        if (window == null)
            return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            prepareForFullScreen(enabled, window);
        }
        else {
            toggleFullScreenOldVersion(enabled, window);
        }
    }

    private static void toggleFullScreenOldVersion(Boolean enabled, Window window) {
        if (enabled) {
            // Below API 30 only the window's FLAG_FULLSCREEN is set or cleared; the navigation bar
            // is not touched.
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    private static void prepareForFullScreen(Boolean enabled, Window window) {

        View decorView = window.getDecorView();
        // The change is applied at the next global layout of the decor view rather than at once.
        // The listener removes itself first, so it runs once per call; two calls before a layout
        // queue two listeners.
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                decorView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                toggleFullScreenNewVersions(enabled, window);
            }
        });
    }

    @RequiresApi(api = Build.VERSION_CODES.R)
    private static void toggleFullScreenNewVersions(Boolean enabled, Window window) {

        // A null controller leaves the bars as they are.
        WindowInsetsController controller = window.getInsetsController();

        if (controller == null)
            return;

        if (enabled) {
            controller.hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
            // While the bars are hidden, a swipe from a screen edge shows them temporarily, and
            // they hide again on their own.
            controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        } else {
            // Showing the bars does not reset the swipe behaviour that was set when hiding them.
            controller.show(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
        }
    }
}
