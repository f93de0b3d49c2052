package es.caldevel.controlacceso;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

import es.caldevel.controlacceso.activities.MainActivity;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Steps shared by the settings tests: the app is started from its launcher, logged in online with
 * the demo account, and the settings list is opened from MainActivity's configure item.
 */
public abstract class SettingsTest extends AppTest {

    private ProxySelector systemProxies;
    private java.util.concurrent.ExecutorService tasks;

    /** Any request to a host outside 127.0.0.0/8 goes to a closed local port and fails there. */
    @Before
    public void keepTrafficLocal() {
        // A fresh install: settings written by an earlier test in this JVM are dropped.
        for (String prefs : new String[]{"configuration", "internalConf", "internal_data"}) {
            app().getSharedPreferences(prefs, 0).edit().clear().commit();
        }
        // AsyncTasks left running by an earlier test must not hold up this one's (one serial queue).
        tasks = Executors.newSingleThreadExecutor();
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        systemProxies = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                String host = uri.getHost() == null ? "" : uri.getHost();
                return Collections.singletonList(host.startsWith("127.") ? Proxy.NO_PROXY
                        : new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 9)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
    }

    /**
     * Stops the app's repeating checkers and tasks (they outlive the test and would write another
     * test's settings), then restores the proxies.
     */
    @After
    public void stopCheckersAndRestoreProxies() throws Exception {
        stopTimer(Class.forName("es.caldevel.controlacceso.util.NetworkUtil"), "scheduledTask", "getTimer");
        stopTimer(Class.forName("es.caldevel.controlacceso.util.task.SendPendingBarcodesTask"), "instance", null);
        tasks.shutdownNow();
        tasks.awaitTermination(5, java.util.concurrent.TimeUnit.SECONDS);
        ProxySelector.setDefault(systemProxies);
    }

    private static void stopTimer(Class<?> owner, String field, String getter) throws Exception {
        java.lang.reflect.Field f = owner.getDeclaredField(field);
        f.setAccessible(true);
        Object task = f.get(null);
        if (task == null) {
            return;
        }
        ((java.util.TimerTask) task).cancel();
        Object timer;
        if (getter != null) {
            timer = task.getClass().getMethod(getter).invoke(task);
        } else {
            java.lang.reflect.Field t = task.getClass().getDeclaredField("timer");
            t.setAccessible(true);
            timer = t.get(task);
        }
        if (timer != null) {
            ((java.util.Timer) timer).cancel();
        }
    }

    /** Launcher -> chooser -> online -> demo login (m / m) -> MainActivity online. */
    protected static MainActivity online() throws Exception {
        return online("m", "m");
    }

    protected static MainActivity online(String user, String password) throws Exception {
        Activity chooser = startApp();
        if (shadowOf(chooser).peekNextStartedActivity() == null) {
            clickText(chooser, chooser.getString(R.string.online));
        }
        Activity login = follow(chooser);
        ((EditText) login.findViewById(R.id.et_login_user)).setText(user);
        ((EditText) login.findViewById(R.id.et_login_password)).setText(password);
        drain(login);
        login.findViewById(R.id.btn_login).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null, 20);
        return (MainActivity) follow(login);
    }

    /** Forgets the activities started so far (such as permission requests), which are kept app-wide. */
    protected static void drain(Activity activity) {
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // drop it
        }
    }

    /** The app as after a restart: fresh singletons, started again and logged in again. */
    protected MainActivity restart() throws Exception {
        resetSingletons();
        return online();
    }

    protected static Activity settings(MainActivity main) throws Exception {
        drain(main);
        shadowOf(main).clickMenuItem(R.id.action_configure);
        return follow(main);
    }

    /** Taps the row of the settings list that carries the given id. */
    protected static Activity row(Activity list, int rowId) throws Exception {
        ListView lv = list.findViewById(R.id.lv_configuration);
        for (int i = 0; i < lv.getChildCount(); i++) {
            if (lv.getChildAt(i).getId() == rowId) {
                lv.performItemClick(lv.getChildAt(i), i, i);
                shadowIdle();
                return shadowOf(list).peekNextStartedActivity() == null ? list : follow(list);
            }
        }
        throw new AssertionError("no settings row " + rowId);
    }

    /** waitFor with a longer limit, for the subnet search. */
    protected static void waitFor(java.util.function.BooleanSupplier condition, int seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            shadowIdle();
        }
        waitFor(condition);
    }

    protected static void shadowIdle() {
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    protected static boolean menuShows(Activity main, int itemId) {
        Toolbar toolbar = main.findViewById(R.id.toolbarBase);
        return toolbar.getMenu().findItem(itemId).isVisible();
    }

    /** The toolbar's up arrow. */
    protected static void up(Activity activity) {
        ((androidx.appcompat.app.AppCompatActivity) activity).onSupportNavigateUp();
        shadowIdle();
    }

    protected static CompoundButton check(Activity activity, int id) {
        return activity.findViewById(id);
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
        shadowIdle();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Sends Enter from a hardware reader to the typed-entry field. */
    protected static void enterCode(MainActivity main, String code) {
        EditText barcode = main.findViewById(R.id.barcode);
        barcode.setText(code);
        barcode.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        shadowIdle();
    }

    protected static void clickText(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        assertNotNull("nothing shows " + text, view);
        view.performClick();
        shadowIdle();
    }

    private static View find(View view, String text) {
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

    protected static AlertDialog latestAlert() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    protected static void press(Dialog dialog, int which) {
        ((AlertDialog) dialog).getButton(which).performClick();
        shadowIdle();
    }

    protected static final int OK = DialogInterface.BUTTON_POSITIVE;
    protected static final int CANCEL = DialogInterface.BUTTON_NEGATIVE;

    protected static android.content.Context app() {
        return RuntimeEnvironment.getApplication();
    }
}
