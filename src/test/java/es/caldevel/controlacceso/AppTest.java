package es.caldevel.controlacceso;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import es.caldevel.controlacceso.util.ConnCheckerTask;
import es.caldevel.controlacceso.util.task.SendPendingBarcodesTask;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: each test starts with fresh singletons (Robolectric keeps static
 * state between tests of one class loader) and has helpers to open screens as their callers do.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    private static final String[] SINGLETONS = {
            "dao.ConfigurationDAO", "dao.InternalConfDAO", "dao.DatabaseManager", "dao.BarcodeDAO",
            "dao.RecordDAO", "dao.SessionDAO", "dao.ZonesDAO", "dao.ProductsDAO",
            "util.ConnCheckerTask", "util.NetworkUtil", "util.RfidAssociationUtil",
            "util.BarcodeApiClient", "util.task.SendPendingBarcodesTask",
            "activities.offline.OfflineSesionesActivity"};

    @Before
    @After
    public void resetSingletons() throws Exception {
        // Timers left running by a screen would go on into the next test.
        if (ConnCheckerTask.getInstance() && ConnCheckerTask.getConnCheckerTask(RuntimeEnvironment.getApplication()).getTimer() != null) {
            ConnCheckerTask.getConnCheckerTask(RuntimeEnvironment.getApplication()).getTimer().cancel();
        }
        SendPendingBarcodesTask.stop();
        for (String name : SINGLETONS) {
            for (Field field : Class.forName("es.caldevel.controlacceso." + name).getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                        && !field.getType().isPrimitive()) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    protected static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        controller.setup();
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    protected static <T extends Activity> T open(Class<T> type) {
        return open(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /**
     * Starts the app as the launcher does (the manifest's MAIN/LAUNCHER activity) and returns the
     * screen the splash goes on to.
     */
    protected static Activity startApp() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
        launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);

        Activity splash = open(Class.forName(info.activityInfo.name).asSubclass(Activity.class), launcher);
        // The splash opens the chooser from a timer thread after two seconds.
        for (int i = 0; i < 100 && !splash.isFinishing(); i++) {
            Thread.sleep(100);
        }
        return follow(splash);
    }

    /** Opens the activity that the given one started last, with the intent it sent. */
    protected static Activity follow(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " started nothing");
        }
        return open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
    }

    /** Runs the main looper until the condition holds (AsyncTasks and timers run on threads). */
    protected static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    /** Every visible text of the screen, one line each. */
    protected static String texts(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
