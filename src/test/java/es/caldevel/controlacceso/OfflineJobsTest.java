package es.caldevel.controlacceso;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import es.caldevel.controlacceso.activities.MainActivity;
import es.caldevel.controlacceso.activities.offline.OfflineInfoSessionActivity;
import es.caldevel.controlacceso.activities.offline.OfflineInfoVisitorSession;
import es.caldevel.controlacceso.activities.offline.OfflineSesionesActivity;
import es.caldevel.controlacceso.activities.offline.OfflineVisitorSession;
import es.caldevel.controlacceso.activities.offline.ShowGeneralLogs;
import es.caldevel.controlacceso.dao.BarcodeDAO;
import es.caldevel.controlacceso.dao.ConfigurationDAO;
import es.caldevel.controlacceso.dao.ProductsDAO;
import es.caldevel.controlacceso.dao.RecordDAO;
import es.caldevel.controlacceso.dao.SessionDAO;
import es.caldevel.controlacceso.dao.ZonesDAO;
import ticketserver.TicketServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Offline jobs from the app's start: session download, session list, validation by camera, typed
 * entry and NFC, exit mode, visitors, ticket detail, general logs and the menu toggles.
 */
public class OfflineJobsTest extends AppTest {

    private static final String S101 = "5f0c6a2e-1b3d-4c8e-9a01-000000000101";
    private static final String S102 = "5f0c6a2e-1b3d-4c8e-9a01-000000000102";
    /** NFC tag id carried by TKT-1002 (session 101) and TKT-2002 (session 102) in our data. */
    private static final byte[] TAG = {0x04, (byte) 0xA1, 0x0F};

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The stand-in's data with the shared RFID code written as an NFC tag id (hex). */
    private TicketServer server() throws Exception {
        try (InputStream in = TicketServer.class.getResourceAsStream("/ticketserver/data.json")) {
            File data = folder.newFile("data.json");
            Files.write(data.toPath(), new String(in.readAllBytes(), StandardCharsets.UTF_8)
                    .replace("\"RFID-0001\"", "\"04A10F\"").getBytes(StandardCharsets.UTF_8));
            return TicketServer.start(0, data.getPath());
        }
    }

    /** A hardware reader: the text, then Enter on the barcode field. */
    private static void type(Activity main, String text) {
        EditText field = main.findViewById(R.id.barcode);
        field.setText(text);
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    /**
     * Launcher, chooser, offline option, session-QR screen; reads each session QR (the list's add
     * item for the later ones), then taps session {@code open} in its tab (101 today, 102
     * upcoming) and returns its offline screen.
     */
    private ActivityController<MainActivity> downloadAndOpen(TicketServer server, int open, String... uuids) throws Exception {
        Activity chooser = startApp();
        findText(chooser, R.string.offline).performClick();
        Activity qr = follow(chooser);
        OfflineSesionesActivity list = null;
        for (String uuid : uuids) {
            if (list != null) {
                shadowOf(list).clickMenuItem(R.id.action_add_session);
                qr = follow(list);
            }
            type(qr, server.getBaseUrl() + "," + uuid);
            Activity reading = qr;
            waitFor(reading::isFinishing);
            list = open(OfflineSesionesActivity.class,
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        }
        ListView rows = sessionRows(list, open == 101 ? 1 : 2);
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(list).getNextStartedActivity()).setup();
        ShadowLooper.idleMainLooper();
        return main;
    }

    private static ListView sessionRows(OfflineSesionesActivity list, int tab) {
        androidx.viewpager.widget.ViewPager pager = list.findViewById(R.id.viewpager_sessions);
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, tab);
        return page.getView().findViewById(R.id.lv_upcoming_list);
    }

    private static View findText(Activity activity, int text) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(text), View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    /** Texts of every toast shown so far. */
    private static java.util.List<String> toasts() {
        java.util.List<String> out = new java.util.ArrayList<>();
        for (android.widget.Toast t : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            out.add(org.robolectric.util.ReflectionHelpers.getField(shadowOf(t), "text"));
        }
        return out;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    @Test
    public void sessionDownloadStoresTheSessionAndOpensTheList() throws Exception {
        try (TicketServer server = server()) {
            Activity chooser = startApp();
            findText(chooser, R.string.offline).performClick();
            MainActivity qr = (MainActivity) follow(chooser);

            // A QR without a comma and one of a session the server does not have.
            type(qr, "no comma here");
            waitFor(() -> toasts().contains(qr.getString(R.string.fail_to_add_session)));
            ShadowToast.reset();
            type(qr, server.getBaseUrl() + ",00000000-0000-0000-0000-000000000000");
            waitFor(() -> toasts().contains(qr.getString(R.string.cant_connect_to_ws)));
            assertFalse(SessionDAO.getInstance(qr).isSessionOfflineNotEmpty());

            // The real QR by camera: scans are held off until the download ends.
            ShadowToast.reset();
            qr.handleResult(new Result(server.getBaseUrl() + "," + S101, null, null, BarcodeFormat.QR_CODE));
            assertEquals(View.VISIBLE, qr.findViewById(R.id.session_downloading_tip).getVisibility());
            qr.handleResult(new Result("no comma either", null, null, BarcodeFormat.QR_CODE));
            waitFor(qr::isFinishing);
            assertFalse(toasts().contains(qr.getString(R.string.fail_to_add_session)));

            assertEquals("Evening show", SessionDAO.getInstance(qr).getOneSession(101).getSessionName());
            assertEquals("Stalls", ZonesDAO.getInstance(qr).getOneZone(21).getZoneName());
            assertEquals("VIP box", ProductsDAO.getInstance(qr).getOneProduct(32).getProductName());
            assertEquals(5, BarcodeDAO.getInstance(qr).getAllBarcodesFromSession(101).size());
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(OfflineSesionesActivity.class.getName(), next.getComponent().getClassName());

            // Reading the same session QR again updates its tickets.
            OfflineSesionesActivity list = open(OfflineSesionesActivity.class, next);
            shadowOf(list).clickMenuItem(R.id.action_add_session);
            MainActivity again = (MainActivity) follow(list);
            type(again, server.getBaseUrl() + "," + S101);
            waitFor(() -> toasts().contains(again.getString(R.string.update_offline)));
            assertEquals(5, BarcodeDAO.getInstance(again).getAllBarcodesFromSession(101).size());
        }
    }
}

