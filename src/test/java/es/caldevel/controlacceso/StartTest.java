/*
 * Starts the app with startApp, then checks that the screen reached is SelectScreenActivity and
 * that it offers online and offline. The second test presses Back on the splash, destroys it and
 * waits 2.5 seconds, then expects that no activity was started.
 */
package es.caldevel.controlacceso;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import es.caldevel.controlacceso.activities.SelectScreenActivity;
import es.caldevel.controlacceso.activities.SplashScreenActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

    @Test
    public void backDuringTheSplashOpensNothingLater() throws Exception {
        // setup() takes the splash through create, start and resume before Back is pressed.
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        // Wall-clock wait, and only then the check that nothing was started.
        Thread.sleep(2500);
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }
}
