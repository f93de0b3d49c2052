/*
 * Checks how the online main screen reacts to command QR codes: each test logs in against a
 * TicketServer that try-with-resources closes, feeds JSON as a read, and through command() expects
 * a toast, the screen finishing and a restarted MainActivity reached with follow. One test builds
 * the device-settings QR from the settings screens, decodes the dialog's bitmap with ZXing and
 * checks that reading it restores the values it held; the other walks the menu-visibility,
 * minimal-mode, NFC, malformed and logout commands.
 */
package es.caldevel.controlacceso;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import es.caldevel.controlacceso.activities.ConfigurationActivity;
import es.caldevel.controlacceso.activities.MainActivity;
import es.caldevel.controlacceso.activities.configuration.DeviceConfActivity;
import es.caldevel.controlacceso.app.Commands;
import es.caldevel.controlacceso.dao.ConfigurationDAO;
import es.caldevel.controlacceso.dao.InternalConfDAO;
import ticketserver.TicketServer;

import static es.caldevel.controlacceso.RfidTest.scan;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Command QR codes read on the online main screen. */
public class CommandTest extends AppTest {

    /**
     * Menu.findItem returns null for an id the toolbar menu lacks, so asking for such an id throws
     * here rather than returning false.
     */
    private static boolean menuShows(Activity main, int id) {
        return ((Toolbar) main.findViewById(R.id.toolbarBase)).getMenu().findItem(id).isVisible();
    }

    /** Reads the command and returns the restarted main screen. */
    private static MainActivity command(MainActivity main, String json, int toast) throws Exception {
        scan(main, json);
        // The toast is checked before follow because a command that restarts the screen finishes
        // this one; the finishing check tells a restart apart from an in-place update.
        assertEquals(main.getString(toast), ShadowToast.getTextOfLatestToast());
        assertTrue(main.isFinishing());
        return (MainActivity) follow(main);
    }

    @Test
    public void deviceSettingsQrIsAppliedWhenRead() throws Exception {
        try (TicketServer server = TicketServer.start(0)) {
            MainActivity main = RfidTest.loginOnline(server, false).get();
            shadowOf(main).clickMenuItem(R.id.action_configure);
            Activity settings = follow(main);
            assertEquals(ConfigurationActivity.class, settings.getClass());
            clickText(settings, settings.getString(R.string.device));
            Activity device = follow(settings);
            assertEquals(DeviceConfActivity.class, device.getClass());
            EditText gate = device.findViewById(R.id.access_gate_device);
            gate.setText("7");
            // Written straight to the stored configuration before the QR is made, so the QR must
            // carry 120 alongside gate 7.
            ConfigurationDAO.getInstance(RuntimeEnvironment.getApplication()).getConfiguration().setMinutesBeforeSession(120);
            clickText(device, device.getString(R.string.QRCode));
            // The dialog can come up only after looper work, so waitFor idles until a dialog
            // exists and holds the image view.
            waitFor(() -> ShadowDialog.getLatestDialog() != null
                    && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_image) != null);
            Dialog dialog = ShadowDialog.getLatestDialog();
            Bitmap qr = ((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.dialog_image)).getDrawable()).getBitmap();
            // ZXing's luminance source takes ARGB ints row by row, one per pixel, which is the
            // layout getPixels fills with a stride equal to the width.
            int[] pixels = new int[qr.getWidth() * qr.getHeight()];
            qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
            String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
            // The decoded text is passed as the assertion message, so a failing run shows what the
            // QR held.
            assertTrue(text, text.startsWith("{\"command\":{\"configuration\":"));

            // Settings change after the QR was made; reading it brings its values back.
            gate.setText("3");
            ConfigurationDAO.getInstance(RuntimeEnvironment.getApplication()).getConfiguration().setSound(false);
            ConfigurationDAO.getInstance(RuntimeEnvironment.getApplication()).getConfiguration().setMinutesBeforeSession(-1);
            MainActivity restarted = command(main, text, R.string.changes_made);
            assertEquals("7", ConfigurationDAO.getInstance(restarted).getConfiguration().getAccessGate());
            assertTrue(ConfigurationDAO.getInstance(restarted).getConfiguration().hasSound());
            assertEquals(Integer.valueOf(120), ConfigurationDAO.getInstance(restarted).getConfiguration().getMinutesBeforeSession());
            // The URL set up for this server at login must survive the command.
            assertEquals(server.getBaseUrl() + "/accessControlApi/",
                    ConfigurationDAO.getInstance(restarted).getConfiguration().getWebserviceUrl());
            // The restarted screen shows the restored gate.
            assertTrue(texts(restarted).contains("7"));
        }
    }

    @Test
    public void iconCommandsMalformedJsonAndLogout() throws Exception {
        try (TicketServer server = TicketServer.start(0)) {
            MainActivity main = RfidTest.loginOnline(server, false).get();
            assertTrue(menuShows(main, R.id.action_configure));
            // hidemyhead hides the settings item and showExitMode shows the quit item, both
            // checked on the restarted screen.
            main = command(main, "{\"command\":{\"hidemyhead\":1,\"showExitMode\":1}}", R.string.changes_made);
            assertFalse(menuShows(main, R.id.action_configure));
            assertTrue(menuShows(main, R.id.action_quit));
            main = command(main, "{\"command\":{\"hidemyhead\":1,\"showmybody\":1}}", R.string.changes_made);
            assertFalse(menuShows(main, R.id.action_configure));
            // The app's own show-configuration QR brings the settings item back.
            main = command(main, Commands.createShowConfigurationJson(), R.string.changes_made);
            assertTrue(menuShows(main, R.id.action_configure));
            main = command(main, "{\"command\":{\"isminimal\":1}}", R.string.changes_made);
            // isminimal goes to the internal configuration, not to the user configuration.
            assertEquals(1, InternalConfDAO.getInstance(main).getInternalConf().getIsMinimal().intValue());
            // NFC on while RFID scanning is not allowed: the restarted screen turns it off.
            main = command(main, "{\"command\":{\"configuration\":{\"nfcscannerstatus\":true}}}", R.string.changes_made);
            assertFalse(ConfigurationDAO.getInstance(main).getConfiguration().getNfcScannerStatus());

            // A truncated JSON shows the format toast and, unlike a valid command, leaves the
            // screen running.
            scan(main, "{\"command\":{\"logout\":");
            assertEquals(main.getString(R.string.incorrect_json_format), ShadowToast.getTextOfLatestToast());
            assertFalse(main.isFinishing());

            // logout ends with the quit toast instead of a restart, so nothing is followed
            // afterwards.
            scan(main, "{\"command\":{\"logout\":1}}");
            assertEquals(main.getString(R.string.quit_app), ShadowToast.getTextOfLatestToast());
            assertTrue(main.isFinishing());
        }
    }
}
