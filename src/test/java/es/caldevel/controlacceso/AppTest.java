package es.caldevel.controlacceso;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import es.caldevel.controlacceso.activities.MainActivity;
import es.caldevel.controlacceso.dao.ConfigurationDAO;
import es.caldevel.controlacceso.util.ConnCheckerTask;
import es.caldevel.controlacceso.util.task.SendPendingBarcodesTask;

import es.caldevel.controlacceso.util.BarcodeUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Base64;
import java.lang.reflect.Modifier;

import ticketserver.TicketServer;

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
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    /**
     * Points the app at the server through its halfway-server setting, saved as that settings
     * screen saves it.
     */
    protected static void useServer(TicketServer server) {
        ConfigurationDAO dao = ConfigurationDAO.getInstance(RuntimeEnvironment.getApplication());
        dao.getConfiguration().setWebserviceActive(true);
        dao.getConfiguration().setWebserviceUrl(server.getBaseUrl() + "/accessControlApi/");
        dao.saveHalfwayServerConfig();
    }

    /**
     * From the start: the chooser's online option (unless the chooser went on to the login by
     * itself), the login with the given account, and MainActivity online as the login opens it.
     */
    protected static ActivityController<MainActivity> loginOnline(String user, String password) throws Exception {
        Activity chooser = startApp();
        if (shadowOf(chooser).peekNextStartedActivity() == null) {
            clickText(chooser, chooser.getString(R.string.online));
        }
        Activity login = follow(chooser);
        ((EditText) login.findViewById(R.id.et_login_user)).setText(user);
        ((EditText) login.findViewById(R.id.et_login_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(login).getNextStartedActivity()).setup();
        ShadowLooper.idleMainLooper();
        return main;
    }

    /** A hardware reader: the text, then Enter on the typed-entry field. */
    protected static void type(Activity main, String text) {
        EditText field = main.findViewById(R.id.barcode);
        field.setText(text);
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        ShadowLooper.idleMainLooper();
    }

    /** Clicks the visible view that shows exactly this text. */
    protected static void clickText(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("no view shows " + text);
        }
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The text of a view of the dialog on screen, null when none is showing. */
    protected static String dialogText(int id) {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? ((TextView) dialog.findViewById(id)).getText().toString() : null;
    }

    /** A 16-character entry code of venue TST that the app's own format check accepts. */
    protected static String wellFormed(int sale) throws Exception {
        byte[] bytes = {0x10, 0x20, 0x30, 0, 0, 0, (byte) sale, 1, (byte) 0x80};
        Method checksum = BarcodeUtil.class.getDeclaredMethod("calculaChecksumCodigoBarras", String.class, byte[].class);
        checksum.setAccessible(true);
        return "TST" + Base64.getUrlEncoder().encodeToString(bytes) + checksum.invoke(null, "TST", bytes);
    }

    /** Whether MainActivity's sound pool played the sound. */
    protected static boolean played(int sound) {
        return shadowOf((android.media.SoundPool) ReflectionHelpers.getStaticField(MainActivity.class, "soundPool"))
                .wasResourcePlayed(sound);
    }

    /** Every visible text of the screen, one line each. */
    protected static String texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    protected static String texts(View root) {
        StringBuilder out = new StringBuilder();
        collect(root, out);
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
