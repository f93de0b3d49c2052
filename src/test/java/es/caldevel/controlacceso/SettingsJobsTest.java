package es.caldevel.controlacceso;

import android.app.Activity;
import android.app.Dialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import es.caldevel.controlacceso.activities.MainActivity;
import es.caldevel.controlacceso.dao.ConfigurationDAO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** General settings, totem mode and the about screen, from the app's start. */
public class SettingsJobsTest extends SettingsTest {

    @Test
    public void generalSettingsAreKeptAndUsed() throws Exception {
        MainActivity main = online();
        assertTrue("exit-mode icon shown by default", menuShows(main, R.id.action_quit));

        Activity general = row(settings(main), R.id.general_config);
        check(general, R.id.general_conf_sound).setChecked(false);
        check(general, R.id.general_conf_extra_info).setChecked(true);
        check(general, R.id.general_conf_autofocus).setChecked(false);
        check(general, R.id.general_conf_can_delete_local_logs).setChecked(true);
        check(general, R.id.general_conf_exit_mode_icon).setChecked(false);
        // A time that is not a number falls back to 3 seconds.
        type(general, R.id.general_conf_et_auto_exit_time, "five");
        assertEquals(Integer.valueOf(3), ConfigurationDAO.getInstance(general).getConfiguration().getAutoExitTime());
        type(general, R.id.general_conf_et_auto_exit_time, "7");
        check(general, R.id.general_conf_has_close_confirmation).setChecked(true);
        assertFalse(general.findViewById(R.id.general_conf_et_auto_exit_time).isEnabled());

        main = restart();
        assertFalse("exit-mode icon hidden after restart", menuShows(main, R.id.action_quit));
        general = row(settings(main), R.id.general_config);
        assertFalse(check(general, R.id.general_conf_sound).isChecked());
        assertTrue(check(general, R.id.general_conf_extra_info).isChecked());
        assertFalse(check(general, R.id.general_conf_autofocus).isChecked());
        assertTrue(check(general, R.id.general_conf_can_delete_local_logs).isChecked());
        assertFalse(check(general, R.id.general_conf_exit_mode_icon).isChecked());
        assertTrue(check(general, R.id.general_conf_has_close_confirmation).isChecked());
        assertEquals("7", text(general, R.id.general_conf_et_auto_exit_time));
    }
}
