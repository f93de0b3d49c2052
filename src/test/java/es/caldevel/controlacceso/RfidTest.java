/*
 * Drives the app's RFID association screen end to end under Robolectric, against a TicketServer
 * started on a free port. Tickets are scanned by feeding QR results to handleResult, and
 * wristbands are read by delivering tag-discovered intents. Questions are answered through the
 * latest dialog's buttons, and what the server stored for each ticket is then checked. The scan,
 * tap and dialog helpers idle the main looper after acting, so posted UI work and dialogs are in
 * place before each assertion. The second test recreates the activity while a question is open.
 */
package es.caldevel.controlacceso;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import es.caldevel.controlacceso.activities.MainActivity;
import es.caldevel.controlacceso.dao.ConfigurationDAO;
import es.caldevel.controlacceso.data.Configuration;
import ticketserver.TicketServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** RFID association in online mode, from the app's start, against the stand-in server. */
public class RfidTest extends AppTest {

    /**
     * Points the app at the server through its halfway-server settings (plus the given RFID
     * flags), starts it, picks the online option and logs in; returns MainActivity's controller.
     */
    static ActivityController<MainActivity> loginOnline(TicketServer server, boolean rfid) throws Exception {
        // The NFC adapter shadow and the package manager feature are both switched on before the
        // app starts, so the activity is created on a device that reports NFC.
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        useServer(server);
        ConfigurationDAO dao = ConfigurationDAO.getInstance(RuntimeEnvironment.getApplication());
        Configuration conf = dao.getConfiguration();
        // The single flag drives all three RFID settings, which are saved before login so the
        // activity created there reads them.
        conf.setOnlineConfAllowRfidAssociation(rfid);
        conf.setOnlineConfRfidAllowProcessMultipleCodes(rfid);
        conf.setOnlineConfRfidAllowOverwriteCodes(rfid);
        dao.saveRfidAssociationOnlineConf();
        // Delegates to the credentials overload, which returns the MainActivity controller.
        return loginOnline("gate_operator", "gate-secret");
    }

    /**
     * Skips the camera by handing a decoded QR result, with no raw bytes or points, straight to
     * handleResult.
     */
    static void scan(MainActivity main, String text) {
        main.handleResult(new Result(text, null, null, BarcodeFormat.QR_CODE));
        ShadowLooper.idleMainLooper();
    }

    /**
     * Each int is cast to one byte, so tap(1, 2, 3, 4) sends the id {0x01, 0x02, 0x03, 0x04},
     * which the server later holds as "01020304". It arrives through newIntent as EXTRA_ID of an
     * ACTION_TAG_DISCOVERED intent.
     */
    private static void tap(ActivityController<MainActivity> main, int... id) {
        byte[] bytes = new byte[id.length];
        for (int i = 0; i < id.length; i++) bytes[i] = (byte) id[i];
        main.newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_ID, bytes));
        ShadowLooper.idleMainLooper();
    }

    /**
     * Returns "" when no dialog was shown or the latest one is dismissed, so an empty result means
     * no question is open.
     */
    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? texts(dialog.getWindow().getDecorView()) : "";
    }

    /**
     * Primary is "yes" and secundary is "no"; a dialog must have been shown, since getLatestDialog
     * returns null otherwise.
     */
    private static void answerDialog(boolean yes) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(yes ? R.id.dialog_primary : R.id.dialog_secundary).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void associatesWristbandsAndShowsWhatTheServerDid() throws Exception {
        // Port 0 lets the server pick a free port; the try block stops it, and the finally block
        // undoes the executor override even when an assertion fails.
        try (TicketServer server = TicketServer.start(0)) {
            ActivityController<MainActivity> controller = loginOnline(server, true);
            MainActivity main = controller.get();
            Toolbar toolbar = main.findViewById(R.id.toolbarBase);
            // The menu entry is visible because loginOnline enabled RFID association.
            assertTrue(toolbar.getMenu().findItem(R.id.action_rfid_association).isVisible());
            shadowOf(main).clickMenuItem(R.id.action_rfid_association);
            ShadowLooper.idleMainLooper();

            // LOC-A: three tickets, TKT-1002 holds RFID-0001 already.
            scan(main, "TKT-1001");
            // The label names how many tickets were found for the scanned code, three at LOC-A.
            String all = String.format(main.getString(R.string.select_all_tickets), "3");
            waitFor(() -> AppTest.texts(main).contains(all));
            clickText(main, all);
            // The rows come in the util's map order: TKT-1003, TKT-1001, TKT-1002.
            tap(controller, 1, 2, 3, 4);
            // A repeated id is refused with an error dialog instead of filling the next row.
            tap(controller, 1, 2, 3, 4); // the same wristband twice
            assertTrue(dialogText().contains(main.getString(R.string.error_rfid_code_already_readed)));
            tap(controller, 5, 6, 7, 8);
            // Once 05060708 fills TKT-1001, the next row, TKT-1002, already holds RFID-0001, so
            // the overwrite question names that code.
            assertTrue(dialogText().contains("RFID-0001"));
            answerDialog(true);
            tap(controller, 9, 10, 11, 12);
            main.findViewById(R.id.rfid_associate_button).performClick();
            // The server holds each id as two uppercase hex digits per byte: 9, 10, 11, 12 gives
            // "090A0B0C".
            waitFor(() -> "090A0B0C".equals(server.getRfidCode("TKT-1002")));
            waitFor(() -> ShadowToast.getLatestToast() != null);
            assertEquals("01020304", server.getRfidCode("TKT-1003"));
            assertEquals("05060708", server.getRfidCode("TKT-1001"));

            // LOC-B: both wristbands are held by LOC-A tickets; "No" asks for new ones, and the
            // last new one shows the buttons at once.
            scan(main, "TKT-1004");
            // Replacing "3" with "2" relies on the count being the only "3" in the label.
            waitFor(() -> AppTest.texts(main).contains(all.replace("3", "2")));
            clickText(main, all.replace("3", "2"));
            tap(controller, 1, 2, 3, 4); // on TKT-1005
            answerDialog(true); // overwrite the wristband TKT-1004 holds
            tap(controller, 5, 6, 7, 8);
            main.findViewById(R.id.rfid_associate_button).performClick();
            waitFor(() -> dialogText().contains(main.getString(R.string.duplicated_rfid_codes_title)));
            // "No" keeps the held wristbands where they are, and the rows must be read again with
            // new ones.
            answerDialog(false);
            tap(controller, 13, 14, 15, 16);
            // The buttons stay hidden while any row still lacks a wristband.
            assertEquals(View.GONE, main.findViewById(R.id.rfid_associations_buttons_container).getVisibility());
            tap(controller, 17, 18, 19, 20);
            assertEquals("", dialogText());
            assertEquals(View.VISIBLE, main.findViewById(R.id.rfid_associations_buttons_container).getVisibility());
            main.findViewById(R.id.rfid_associate_button).performClick();
            waitFor(() -> "11121314".equals(server.getRfidCode("TKT-1004")));
            assertEquals("0D0E0F10", server.getRfidCode("TKT-1005"));
            // TKT-1003 keeps 01020304 because the duplicate question was answered "No".
            assertEquals("01020304", server.getRfidCode("TKT-1003"));

            // LOC-C, the read ticket only: one held wristband, "No", a new one, validated with it.
            scan(main, "QR+1007/7");
            waitFor(() -> AppTest.texts(main).contains(all.replace("3", "2")));
            // select_ticket_button picks only the scanned ticket rather than all of the location's
            // tickets.
            main.findViewById(R.id.select_ticket_button).performClick();
            ShadowLooper.idleMainLooper();
            tap(controller, 1, 2, 3, 4);
            main.findViewById(R.id.rfid_associate_and_scan_button).performClick();
            waitFor(() -> dialogText().contains(main.getString(R.string.duplicated_rfid_codes_title)));
            answerDialog(false);
            assertEquals(View.GONE, main.findViewById(R.id.rfid_associations_buttons_container).getVisibility());
            tap(controller, 21, 22, 23, 24);
            assertEquals(View.VISIBLE, main.findViewById(R.id.rfid_associations_buttons_container).getVisibility());
            main.findViewById(R.id.rfid_associate_and_scan_button).performClick();
            waitFor(() -> "15161718".equals(server.getRfidCode("QR+1007/7")));
            // Associate-and-scan also validates the ticket, which the server reports as "used".
            assertEquals("used", server.getTicketStatus("QR+1007/7"));

            // "Overwrite" with validation: TKT-1003 loses its wristband but is not validated.
            scan(main, "TKT-1001");
            waitFor(() -> AppTest.texts(main).contains(all));
            main.findViewById(R.id.select_ticket_button).performClick();
            ShadowLooper.idleMainLooper();
            // The overwrite question appears when the ticket is selected, before any wristband is
            // read.
            answerDialog(true); // overwrite the wristband TKT-1001 holds
            tap(controller, 1, 2, 3, 4);
            main.findViewById(R.id.rfid_associate_and_scan_button).performClick();
            waitFor(() -> dialogText().contains(main.getString(R.string.duplicated_rfid_codes_title)));
            answerDialog(true);
            waitFor(() -> "used".equals(server.getTicketStatus("TKT-1001")));
            waitFor(() -> server.getRfidCode("TKT-1003") == null);
            // Only the read ticket is validated; the ticket that lost its wristband stays "valid".
            assertEquals("valid", server.getTicketStatus("TKT-1003"));

            // LOC-B: cancel resets to the first step; then only the read ticket.
            scan(main, "TKT-1004");
            waitFor(() -> AppTest.texts(main).contains(all.replace("3", "2")));
            main.findViewById(R.id.cancel_rfid_association_button).performClick();
            ShadowLooper.idleMainLooper();
            // After cancel the selection label is gone, so the next scan starts from the first
            // step.
            assertFalse(AppTest.texts(main).contains(all.replace("3", "2")));
            scan(main, "TKT-1005");
            waitFor(() -> AppTest.texts(main).contains(all.replace("3", "2")));
            main.findViewById(R.id.select_ticket_button).performClick();
            ShadowLooper.idleMainLooper();
            answerDialog(true); // overwrite the wristband TKT-1005 got above
            tap(controller, 1, 2, 3, 4); // held by TKT-1001 on the server

            // Associate and validate: the duplicate check asks first; then the server restarts
            // (forgetting the login) before the association, which it refuses.
            List<Runnable> background = new ArrayList<>();
            // Background tasks are queued in the list instead of running, so the test decides when
            // they run and can stop the server between the duplicate check and the association.
            ShadowPausedAsyncTask.overrideExecutor(background::add);
            // Recorded so the final check can prove that no success toast followed the refused
            // association.
            int toasts = ShadowToast.shownToastCount();
            main.findViewById(R.id.rfid_associate_and_scan_button).performClick();
            runAll(background);
            assertTrue(dialogText().contains(main.getString(R.string.duplicated_rfid_codes_title)));
            answerDialog(true);
            server.stop();
            // Restarting on the same port keeps the app's configured address valid, while the new
            // server has no login session.
            try (TicketServer restarted = TicketServer.start(server.getPort())) {
                runAll(background);
                // Cleared before the assertions so later background work runs normally again.
                ShadowPausedAsyncTask.overrideExecutor(null);
                assertTrue(dialogText().contains(main.getString(R.string.error_associating_rfid)));
                assertEquals(toasts, ShadowToast.shownToastCount());
                // The refused association leaves TKT-1005 without a code on the restarted server.
                assertEquals(null, restarted.getRfidCode("TKT-1005"));
            }
        } finally {
            // The executor override is static and must not leak into later tests.
            ShadowPausedAsyncTask.overrideExecutor(null);
        }
    }

    @Test
    public void theRfidQuestionsOutliveARotation() throws Exception {
        try (TicketServer server = TicketServer.start(0)) {
            ActivityController<MainActivity> controller = loginOnline(server, true);
            String all = String.format(controller.get().getString(R.string.select_all_tickets), "3");
            shadowOf(controller.get()).clickMenuItem(R.id.action_rfid_association);
            ShadowLooper.idleMainLooper();
            // TKT-1001 gets a wristband that TKT-1003 then asks for, with its validation.
            for (String code : new String[]{"TKT-1001", "TKT-1003"}) {
                scan(controller.get(), code);
                waitFor(() -> AppTest.texts(controller.get()).contains(all));
                controller.get().findViewById(R.id.select_ticket_button).performClick();
                ShadowLooper.idleMainLooper();
                tap(controller, 1, 2, 3, 4);
                controller.get().findViewById(code.equals("TKT-1001") ? R.id.rfid_associate_button
                        : R.id.rfid_associate_and_scan_button).performClick();
                // On the second pass this condition already holds, so the wait returns at once and
                // the open question is awaited afterwards.
                waitFor(() -> "01020304".equals(server.getRfidCode("TKT-1001")));
            }
            waitFor(() -> dialogText().contains(controller.get().getString(R.string.duplicated_rfid_codes_title)));
            // recreate replaces the activity, so controller.get() is called afresh each time
            // instead of keeping a reference. answerDialog then acts on the dialog shown by the
            // new instance.
            controller.recreate();
            ShadowLooper.idleMainLooper();
            answerDialog(true);
            waitFor(() -> "01020304".equals(server.getRfidCode("TKT-1003")));
            // The "yes" given after recreation still moves the wristband and validates TKT-1003.
            assertEquals("used", server.getTicketStatus("TKT-1003"));

            // TKT-1002 holds RFID-0001: the overwrite question keeps its text.
            shadowOf(controller.get()).clickMenuItem(R.id.action_rfid_association);
            ShadowLooper.idleMainLooper();
            scan(controller.get(), "TKT-1002");
            waitFor(() -> AppTest.texts(controller.get()).contains(all));
            controller.get().findViewById(R.id.select_ticket_button).performClick();
            ShadowLooper.idleMainLooper();
            controller.recreate();
            ShadowLooper.idleMainLooper();
            // The overwrite question is shown again after recreation with the held code in its
            // text.
            assertTrue(dialogText().contains("RFID-0001"));
            answerDialog(true);
            assertEquals("", dialogText());
        }
    }

    /**
     * The list is rechecked after every task, so tasks queued by work on the looper are drained
     * too.
     */
    private static void runAll(List<Runnable> background) {
        while (!background.isEmpty()) {
            background.remove(0).run();
            ShadowLooper.idleMainLooper();
        }
    }
}
