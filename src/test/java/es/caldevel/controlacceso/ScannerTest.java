/*
 * Checks the scanner screen that MainActivity starts for a result, after an online login with RFID
 * turned off. A valid code is validated on the server and shown in a toast while the scanner stays
 * open, and an immediate repeat is skipped. TKT-1005 and a JSON command each end the scanner,
 * coming back in the "barcode" and "qrcode" extras. Back press returns SCANNER_ACTIVITY_FAIL.
 */
package es.caldevel.controlacceso;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import es.caldevel.controlacceso.activities.MainActivity;
import es.caldevel.controlacceso.activities.ScannerActivity;
import es.caldevel.controlacceso.app.Palco4Application;
import ticketserver.TicketServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The scanner screen, started for a result by a caller, once the app is online. */
public class ScannerTest extends AppTest {

    /**
     * The shadow records the intent sent by startActivityForResult; that intent is used to build
     * and set up the real ScannerActivity.
     */
    private static ScannerActivity startScanner(Activity caller) {
        caller.startActivityForResult(new Intent(caller, ScannerActivity.class), 5);
        Intent sent = shadowOf(caller).getNextStartedActivity();
        return Robolectric.buildActivity(ScannerActivity.class, sent).setup().get();
    }

    /**
     * The toast count is taken before the read, so only a new toast or the activity finishing ends
     * the wait.
     */
    private static void read(ScannerActivity scanner, String text) throws InterruptedException {
        int toasts = ShadowToast.shownToastCount();
        scanner.handleResult(new Result(text, null, null, BarcodeFormat.QR_CODE));
        waitFor(() -> scanner.isFinishing() || ShadowToast.shownToastCount() > toasts);
    }

    @Test
    public void validatesOnlineAndReturnsRefusedCodesAndCommands() throws Exception {
        try (TicketServer server = TicketServer.start(0)) {
            MainActivity main = RfidTest.loginOnline(server, false).get();
            Palco4Application app = (Palco4Application) RuntimeEnvironment.getApplication();
            // Waiting for both flags makes the reads below go to the server rather than running
            // offline.
            waitFor(() -> app.getConnected() && app.getLogged());

            ScannerActivity scanner = startScanner(main);
            read(scanner, "TKT-1001");
            assertFalse(scanner.isFinishing());
            View toast = ShadowToast.getLatestToast().getView();
            // The toast uses a custom view whose toast_text shows the read code.
            assertEquals("TKT-1001", ((TextView) toast.findViewById(R.id.toast_text)).getText().toString());
            assertEquals("used", server.getTicketStatus("TKT-1001"));
            // The same code again at once is only skipped.
            scanner.handleResult(new Result("TKT-1001", null, null, BarcodeFormat.QR_CODE));
            ShadowLooper.idleMainLooper();
            assertFalse(scanner.isFinishing());
            read(scanner, "TKT-1002");
            assertFalse(scanner.isFinishing());
            read(scanner, "TKT-1005");
            assertTrue(scanner.isFinishing());
            ShadowActivity shadow = shadowOf(scanner);
            assertEquals(ScannerActivity.SCANNER_ACTIVITY_RESULT, shadow.getResultCode());
            assertEquals("TKT-1005", shadow.getResultIntent().getStringExtra("barcode"));

            // A JSON command is passed back to the caller as it is, under "qrcode" instead of
            // "barcode".
            String command = "{\"command\":{\"hidemyhead\":1}}";
            ScannerActivity second = startScanner(main);
            read(second, command);
            assertEquals(ScannerActivity.SCANNER_ACTIVITY_RESULT, shadowOf(second).getResultCode());
            assertEquals(command, shadowOf(second).getResultIntent().getStringExtra("qrcode"));

            ScannerActivity third = startScanner(main);
            // Backing out finishes the scanner with the fail result code and no read.
            third.onBackPressed();
            assertTrue(third.isFinishing());
            assertEquals(ScannerActivity.SCANNER_ACTIVITY_FAIL, shadowOf(third).getResultCode());
        }
    }
}
