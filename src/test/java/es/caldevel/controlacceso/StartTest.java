package es.caldevel.controlacceso;

import android.app.Activity;

import org.junit.Test;

import es.caldevel.controlacceso.activities.SelectScreenActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Starts the app as its launcher does and follows it to the mode chooser, printing what the
 * chooser shows. README: `mvn -B test -Dtest=StartTest`.
 */
public class StartTest extends AppTest {

    @Test
    public void launcherReachesTheChooser() throws Exception {
        Activity chooser = startApp();
        assertEquals(SelectScreenActivity.class, chooser.getClass());
        String shown = texts(chooser);
        System.out.println("--- " + chooser.getClass().getSimpleName() + " shows:\n" + shown + "---");
        assertTrue(shown.contains(chooser.getString(R.string.online)));
        assertTrue(shown.contains(chooser.getString(R.string.offline)));
    }
}
