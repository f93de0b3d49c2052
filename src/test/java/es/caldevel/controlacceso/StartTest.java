package es.caldevel.controlacceso;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import es.caldevel.controlacceso.activities.SelectScreenActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its launcher does and follows it to the mode chooser, printing what the
 * chooser shows. README: `mvn -B test -Dtest=StartTest`.
 */
public class StartTest extends AppTest {

    @Test
    public void launcherReachesTheChooser() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
        launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);

        Activity splash = open(Class.forName(info.activityInfo.name).asSubclass(Activity.class), launcher);
        // The splash opens the chooser from a timer thread after two seconds.
        for (int i = 0; i < 100 && !splash.isFinishing(); i++) {
            Thread.sleep(100);
        }
        assertTrue("the splash screen did not go on", splash.isFinishing());

        Activity chooser = follow(splash);
        assertEquals(SelectScreenActivity.class, chooser.getClass());
        String shown = texts(chooser);
        System.out.println("--- " + chooser.getClass().getSimpleName() + " shows:\n" + shown + "---");
        assertTrue(shown.contains(chooser.getString(R.string.online)));
        assertTrue(shown.contains(chooser.getString(R.string.offline)));
    }
}
