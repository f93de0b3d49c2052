/*
 * Changes settings through their screens, then checks that they are kept across a restart and that
 * they change what MainActivity shows. Each test logs in with online() and reaches a screen
 * through settings() and row(). restart() drops the singletons and logs in again, so values read
 * after it come from what the app stored, not from objects held in memory. The totem test also
 * points the app at a ticket server on a free port, so that a read gets an online answer.
 */
package es.caldevel.controlacceso;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.app.Dialog;
import android.view.View;
import android.widget.AutoCompleteTextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import es.caldevel.controlacceso.activities.MainActivity;
import es.caldevel.controlacceso.app.Palco4Application;
import es.caldevel.controlacceso.dao.ConfigurationDAO;
import ticketserver.TicketServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** General, offline and online settings, totem mode and the about screen, from the app's start. */
public class SettingsJobsTest extends SettingsTest {

    @Test
    public void generalSettingsAreKeptAndUsed() throws Exception {
        MainActivity main = online();
        // Read before anything is changed, so this checks the default state of the toolbar item.
        assertTrue("exit-mode icon shown by default", menuShows(main, R.id.action_quit));

        Activity general = row(settings(main), R.id.general_config);
        check(general, R.id.general_conf_sound).setChecked(false);
        check(general, R.id.general_conf_extra_info).setChecked(true);
        check(general, R.id.general_conf_autofocus).setChecked(false);
        check(general, R.id.general_conf_can_delete_local_logs).setChecked(true);
        check(general, R.id.general_conf_exit_mode_icon).setChecked(false);
        // A time that is not a number falls back to 3 seconds.
        type(general, R.id.general_conf_et_auto_exit_time, "five");
        // Read from the configuration right after typing, before the next line replaces the text
        // with 7.
        assertEquals(Integer.valueOf(3), ConfigurationDAO.getInstance(general).getConfiguration().getAutoExitTime());
        type(general, R.id.general_conf_et_auto_exit_time, "7");
        check(general, R.id.general_conf_has_close_confirmation).setChecked(true);
        // Turning close confirmation on disables the auto-exit time field. The 7 typed before it
        // is still expected after the restart.
        assertFalse(general.findViewById(R.id.general_conf_et_auto_exit_time).isEnabled());

        // After this reset, the checks below can only see values the app saved, not ones left in
        // memory.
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

    @Test
    public void offlineAndOnlineSettingsAreKept() throws Exception {
        // Both the NFC hardware and the NFC system feature are reported present, so the NFC item's
        // visibility depends on the RFID setting alone.
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        MainActivity main = online();
        assertFalse("no NFC item before RFID scanning is allowed", menuShows(main, R.id.action_nfc_scan));
        Activity list = settings(main);

        Activity off = row(list, R.id.offline_config);
        fillSessionSettings(off, "LOC-A", "Hours", "2", "Minutes", "45");
        // Days outside 1..99 are not taken.
        type(off, R.id.t_days_clean_local_db, "150");
        // Typing 150 leaves the stored value at 8 instead of taking it. The 12 typed next is in
        // range and is expected after the restart.
        assertEquals(Integer.valueOf(8), ConfigurationDAO.getInstance(off).getConfiguration().getDaysKeepLocalData());
        type(off, R.id.t_days_clean_local_db, "12");
        // The delete-local-data dialog is opened twice: the first time it is cancelled, the second
        // time it is confirmed after its message is checked.
        clickText(off, off.getString(R.string.confirm_delete_local_data_title));
        press(latestAlert(), CANCEL);
        clickText(off, off.getString(R.string.confirm_delete_local_data_title));
        assertEquals(off.getString(R.string.confirm_delete_local_data), shadowOf(latestAlert()).getMessage().toString());
        press(latestAlert(), OK);
        assertFalse(latestAlert().isShowing());
        // up() returns to the settings list held in list, and the online row is tapped from there.
        up(off);

        Activity on = row(list, R.id.online_config);
        // Online validation is expected to be checked before this test changes anything on the
        // screen.
        assertTrue(check(on, R.id.ch_online_validation).isChecked());
        fillSessionSettings(on, "LOC-B", "Days", "1", "Minutes", "30");
        check(on, R.id.rfid_conf_activate_scanner).setChecked(true);
        check(on, R.id.rfid_conf_activate_association).setChecked(true);
        // Checking RFID association shows its container at once, before the multiple-reading box
        // inside it is set.
        assertEquals(View.VISIBLE, on.findViewById(R.id.rfid_association_conf_container).getVisibility());
        check(on, R.id.ch_rfid_allow_multiple_reading).setChecked(true);
        clickText(on, on.getString(R.string.confirm_delete_local_data_title));
        assertEquals(on.getString(R.string.confirm_delete_local_data), shadowOf(latestAlert()).getMessage().toString());
        press(latestAlert(), OK);
        up(on);

        main = restart();
        // Only after the restart does the RFID scanner setting saved above make the NFC item
        // visible.
        assertTrue("NFC item once RFID scanning is allowed", menuShows(main, R.id.action_nfc_scan));
        // No server for the demo account: the local rules read the offline venue, and a code of
        // another venue is refused.
        type(main, wellFormed(1));
        String wrongType = main.getString(R.string.result_wrong_type);
        waitFor(() -> wrongType.equals(dialogText(R.id.warn_message_dialog))); // after the failed online try
        list = settings(main);
        off = row(list, R.id.offline_config);
        // The offline values typed before the restart come back, with each number read together
        // with its unit.
        assertSessionSettings(off, "LOC-A", "Hours", "2", "Minutes", "45");
        assertEquals("12", text(off, R.id.t_days_clean_local_db));
        on = row(list, R.id.online_config);
        assertSessionSettings(on, "LOC-B", "Days", "1", "Minutes", "30");
        assertTrue(check(on, R.id.rfid_conf_activate_scanner).isChecked());
        assertTrue(check(on, R.id.rfid_conf_activate_association).isChecked());
        assertTrue(check(on, R.id.ch_rfid_allow_multiple_reading).isChecked());
    }

    @Test
    public void totemModeLocksMainScreen() throws Exception {
        MainActivity main = online();
        assertTrue(menuShows(main, R.id.action_camera));
        // Tapping the totem row is checked only through its toast; the value row() returns is not
        // used.
        row(settings(main), R.id.totem_config);
        assertEquals(main.getString(R.string.totem_mode_enabled), ShadowToast.getTextOfLatestToast());

        try (TicketServer server = TicketServer.start(0)) {
            // The stand-in as the app's server, so that a read gets an online answer.
            useServer(server);

            // Fresh singletons, then a second login with another account, as after a restart.
            resetSingletons();
            MainActivity totem = online("demo_user", "<PASSWORD>");
            assertFalse("camera item hidden in totem mode", menuShows(totem, R.id.action_camera));
            // Back is sent straight to the activity, and in totem mode the screen must stay open.
            totem.onBackPressed();
            assertFalse("Back does nothing in totem mode", totem.isFinishing());
            Palco4Application app = (Palco4Application) totem.getApplication();
            // Waits until the application reports that it is both connected and logged in, and
            // only then types the code.
            waitFor(() -> app.getConnected() && app.getLogged());
            type(totem, "TKT-1004");
            // The read's answer shows as a dialog. That dialog is kept so a later check can
            // confirm it closes on its own.
            waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            Dialog error = ShadowDialog.getLatestDialog();
            // Clears the activities started so far, so the peek after the tap sees only what the
            // tap itself starts.
            drain(totem);
            totem.findViewById(R.id.information_container).performClick();
            assertEquals("no log screen from a tap", null, shadowOf(totem).peekNextStartedActivity());
            // Advances the main looper by 4 seconds; the dialog kept above must have closed by
            // then.
            ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
            assertFalse("the error dialog closes by itself", error.isShowing());
        }
    }

    @Test
    public void aboutShowsTheVersion() throws Exception {
        Activity about = row(settings(online()), R.id.about_config);
        // The expected text includes the single quotes around the version name and code.
        assertEquals("'1.1.3_113'", text(about, R.id.tv_version_app)); // the manifest's version
    }

    /** Venue, tickets off, vouchers on, and minutes before and after a session with their units. */
    private static void fillSessionSettings(Activity screen, String venue, String beforeUnit, String before,
                                            String afterUnit, String after) {
        check(screen, R.id.ch_venue).setChecked(true);
        type(screen, R.id.t_venue, venue);
        check(screen, R.id.ch_validate_tickets).setChecked(false);
        check(screen, R.id.ch_validate_vouchers).setChecked(true);
        // The unit box set next is an AutoCompleteTextView. It is set with filtering off (false),
        // so no suggestion list opens over the screen.
        check(screen, R.id.ch_date_before).setChecked(true);
        ((AutoCompleteTextView) screen.findViewById(R.id.spinner_date_before_unit)).setText(beforeUnit, false);
        type(screen, R.id.date_before_input, before);
        check(screen, R.id.ch_date_after).setChecked(true);
        ((AutoCompleteTextView) screen.findViewById(R.id.spinner_date_after_unit)).setText(afterUnit, false);
        type(screen, R.id.date_after_input, after);
    }

    /**
     * Each number is joined to its unit, for example "2 Hours", so a failure shows both.
     */
    private static void assertSessionSettings(Activity screen, String venue, String beforeUnit, String before,
                                              String afterUnit, String after) {
        assertTrue(check(screen, R.id.ch_venue).isChecked());
        assertEquals(venue, text(screen, R.id.t_venue));
        assertFalse(check(screen, R.id.ch_validate_tickets).isChecked());
        assertTrue(check(screen, R.id.ch_validate_vouchers).isChecked());
        assertEquals(before + " " + beforeUnit, text(screen, R.id.date_before_input) + " " + text(screen, R.id.spinner_date_before_unit));
        assertEquals(after + " " + afterUnit, text(screen, R.id.date_after_input) + " " + text(screen, R.id.spinner_date_after_unit));
    }
}
