package es.caldevel.controlacceso;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import es.caldevel.controlacceso.activities.MainActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * Steps shared by the settings tests: the app is started from its launcher, logged in online with
 * the demo account, and the settings list is opened from MainActivity's configure item.
 */
public abstract class SettingsTest extends AppTest {

    /** Launcher -> chooser -> online -> demo login (m / m) -> MainActivity online. */
    protected static MainActivity online() throws Exception {
        return online("m", "m");
    }

    protected static MainActivity online(String user, String password) throws Exception {
        return loginOnline(user, password).get();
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
