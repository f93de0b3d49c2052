/*
 * Opens each activity with the extras its caller would put in the intent, and fails if the screen
 * finishes at once. Before any screen opens, an offline session and its barcodes are added through
 * SessionDAO and BarcodeDAO from a ticket server started on a free port. That server is closed
 * when its try block ends, so every screen below runs with no server listening at that address.
 */
package es.caldevel.controlacceso;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import es.caldevel.controlacceso.activities.ConfigurationActivity;
import es.caldevel.controlacceso.activities.LoginActivity;
import es.caldevel.controlacceso.activities.MainActivity;
import es.caldevel.controlacceso.activities.ScannerActivity;
import es.caldevel.controlacceso.activities.ShowBarcodeLogs;
import es.caldevel.controlacceso.activities.configuration.AboutConfig;
import es.caldevel.controlacceso.activities.configuration.DeviceConfActivity;
import es.caldevel.controlacceso.activities.configuration.GeneralConfActivity;
import es.caldevel.controlacceso.activities.configuration.HalfwayServerConfActivity;
import es.caldevel.controlacceso.activities.configuration.OfflineConfActivity;
import es.caldevel.controlacceso.activities.configuration.OnlineConfActivity;
import es.caldevel.controlacceso.activities.offline.OfflineInfoSessionActivity;
import es.caldevel.controlacceso.activities.offline.OfflineInfoVisitorSession;
import es.caldevel.controlacceso.activities.offline.OfflineSesionesActivity;
import es.caldevel.controlacceso.activities.offline.OfflineVisitorSession;
import es.caldevel.controlacceso.activities.offline.ShowGeneralLogs;
import es.caldevel.controlacceso.dao.BarcodeDAO;
import es.caldevel.controlacceso.dao.SessionDAO;
import ticketserver.TicketServer;

import static org.junit.Assert.assertFalse;

/** Every screen of the manifest opens from the intent its caller sends. */
public class ScreensTest extends AppTest {

    /**
     * Session UUID passed to both DAO calls, so the session and its barcodes are added under the
     * same value.
     */
    private static final String UUID = "5f0c6a2e-1b3d-4c8e-9a01-000000000101";

    /**
     * An explicit intent built on the Robolectric application context; callers add extras or flags
     * to the intent it returns.
     */
    private static Intent intent(Class<? extends Activity> type) {
        return new Intent(RuntimeEnvironment.getApplication(), type);
    }

    /**
     * Passes only if the opened activity is not finishing. A screen that calls finish() while
     * starting fails here, with its simple name in the message.
     */
    private static void opens(Class<? extends Activity> type, Intent intent) {
        Activity activity = open(type, intent);
        assertFalse(type.getSimpleName() + " closed at once", activity.isFinishing());
    }

    @Test
    public void everyScreenOpensFromItsCaller() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Port 0 lets the system pick a free port, and getBaseUrl reports the port chosen.
        try (TicketServer server = TicketServer.start(0)) {
            SessionDAO.getInstance(context).addSessionOffline(server.getBaseUrl(), UUID);
            BarcodeDAO.getInstance(context).addBarcodesOffline(server.getBaseUrl(), UUID, context);
        }
        opens(LoginActivity.class, intent(LoginActivity.class));
        // MainActivity is opened three ways: with qrSession, with offline session id 101, and
        // online with no session id.
        opens(MainActivity.class, intent(MainActivity.class).putExtra("qrSession", true));
        opens(MainActivity.class, intent(MainActivity.class).putExtra("idSession", 101).putExtra("isOnline", false));
        opens(MainActivity.class, intent(MainActivity.class).putExtra("isOnline", true));
        opens(ConfigurationActivity.class, intent(ConfigurationActivity.class));
        opens(GeneralConfActivity.class, intent(GeneralConfActivity.class));
        opens(OfflineConfActivity.class, intent(OfflineConfActivity.class));
        opens(OnlineConfActivity.class, intent(OnlineConfActivity.class));
        opens(HalfwayServerConfActivity.class, intent(HalfwayServerConfActivity.class));
        opens(DeviceConfActivity.class, intent(DeviceConfActivity.class));
        opens(AboutConfig.class, intent(AboutConfig.class));
        opens(OfflineSesionesActivity.class, intent(OfflineSesionesActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
        // These screens take session 101 and, where a code is needed, the barcode TKT-1001. The
        // asserts only check that each screen stays open, not what it shows.
        opens(OfflineInfoSessionActivity.class, intent(OfflineInfoSessionActivity.class).putExtra("idSession", 101));
        opens(OfflineVisitorSession.class, intent(OfflineVisitorSession.class).putExtra("idSession", 101).putExtra("onlyRead", false));
        opens(OfflineInfoVisitorSession.class, intent(OfflineInfoVisitorSession.class).putExtra("idSession", 101)
                .putExtra("barcode", "TKT-1001").putExtra("onlyRead", false));
        opens(ShowGeneralLogs.class, intent(ShowGeneralLogs.class).putExtra("idSession", 101).putExtra("isOnline", false));
        opens(ShowBarcodeLogs.class, intent(ShowBarcodeLogs.class).putExtra("barcode", "TKT-1001"));
        opens(ScannerActivity.class, intent(ScannerActivity.class));
    }
}
