/*
 * Runs the offline mode end to end against a TicketServer loaded from a rewritten copy of its data
 * file. downloadAndOpen goes launcher, chooser, offline option, session-QR screen, types each
 * server-URL-plus-uuid QR and opens the tapped session's MainActivity. The tests then check what
 * the DAOs stored and what the screens show after reads by handleResult (camera), type (keyboard
 * reader) and NFC intents, as well as the session list, visitor list, ticket detail and log
 * screens. Each test owns its server through try-with-resources and its data file through the
 * TemporaryFolder rule.
 */
package es.caldevel.controlacceso;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.view.View;
import android.widget.ImageView;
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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import es.caldevel.controlacceso.activities.MainActivity;
import es.caldevel.controlacceso.activities.offline.OfflineInfoSessionActivity;
import es.caldevel.controlacceso.activities.offline.OfflineInfoVisitorSession;
import es.caldevel.controlacceso.activities.offline.OfflineSesionesActivity;
import es.caldevel.controlacceso.activities.offline.OfflineVisitorSession;
import es.caldevel.controlacceso.activities.offline.ShowGeneralLogs;
import es.caldevel.controlacceso.app.Palco4Application;
import es.caldevel.controlacceso.data.Configuration;
import es.caldevel.controlacceso.data.RecordData;
import es.caldevel.controlacceso.dao.BarcodeDAO;
import es.caldevel.controlacceso.dao.ConfigurationDAO;
import es.caldevel.controlacceso.dao.DatabaseManager;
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

    /**
     * Session uuids as the server's data file holds them; a download QR is the server base URL, a
     * comma and one of these.
     */
    private static final String S101 = "5f0c6a2e-1b3d-4c8e-9a01-000000000101";
    private static final String S102 = "5f0c6a2e-1b3d-4c8e-9a01-000000000102";
    /** NFC tag id carried by TKT-1002 (session 101) and TKT-2002 (session 102) in our data. */
    private static final byte[] TAG = {0x04, (byte) 0xA1, 0x0F};

    /**
     * JUnit gives each test a new folder and deletes it afterwards; newFile fails on a name
     * already there, so a test can create data.json once.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The stand-in's data with the shared RFID code written as an NFC tag id (hex). */
    private TicketServer server() throws Exception {
        // The JSON is read whole as UTF-8 and the quoted value swapped as plain text; the quotes
        // keep the replace from touching any longer string that contains it.
        try (InputStream in = TicketServer.class.getResourceAsStream("/ticketserver/data.json")) {
            File data = folder.newFile("data.json");
            Files.write(data.toPath(), new String(in.readAllBytes(), StandardCharsets.UTF_8)
                    .replace("\"RFID-0001\"", "\"04A10F\"").getBytes(StandardCharsets.UTF_8));
            // Serves the rewritten copy instead of the packaged file.
            return TicketServer.start(0, data.getPath());
        }
    }

    /**
     * Launcher, chooser, offline option, session-QR screen; reads each session QR (the list's add
     * item for the later ones), then taps session {@code open} in its tab (101 today, 102
     * upcoming) and returns its offline screen.
     */
    private ActivityController<MainActivity> downloadAndOpen(TicketServer server, int open, String... uuids) throws Exception {
        Activity chooser = startApp();
        clickText(chooser, chooser.getString(R.string.offline));
        Activity qr = follow(chooser);
        OfflineSesionesActivity list = null;
        for (String uuid : uuids) {
            // After the first download the app sits on the session list, so each further session
            // goes through its add item, which opens the session-QR screen again.
            if (list != null) {
                shadowOf(list).clickMenuItem(R.id.action_add_session);
                qr = follow(list);
            }
            // The reading screen finishes once the download ends, and the list's intent is taken
            // from the application's started intents.
            type(qr, server.getBaseUrl() + "," + uuid);
            Activity reading = qr;
            waitFor(reading::isFinishing);
            list = open(OfflineSesionesActivity.class,
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        }
        // Tab 1 is today and tab 2 upcoming; row 0 of the chosen tab is tapped, so the wanted
        // session must be first there.
        ListView rows = sessionRows(list, open == 101 ? 1 : 2);
        // performItemClick needs a row view, so one is built from the adapter.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        // The list's intent carries the session's extras (the offline test reads its capacity);
        // the looper is idled so posted start-up work runs before views are read.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(list).getNextStartedActivity()).setup();
        ShadowLooper.idleMainLooper();
        return main;
    }

    private static ListView sessionRows(OfflineSesionesActivity list, int tab) {
        androidx.viewpager.widget.ViewPager pager = list.findViewById(R.id.viewpager_sessions);
        // Every tab's fragment uses the same list id, so only the tab index picks which sessions
        // come back.
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, tab);
        return page.getView().findViewById(R.id.lv_upcoming_list);
    }

    /** Texts of every toast shown so far. */
    private static List<String> toasts() {
        // Robolectric's toast shadow keeps the text in a private field, read by reflection;
        // collecting every toast since the last reset lets a wait find one even when a later toast
        // replaced it.
        List<String> out = new ArrayList<>();
        for (android.widget.Toast t : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            out.add(org.robolectric.util.ReflectionHelpers.getField(shadowOf(t), "text"));
        }
        return out;
    }

    /** Presses a button of the latest alert dialog (its click reaches the code through the looper). */
    private static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void sessionDownloadStoresTheSessionAndOpensTheList() throws Exception {
        try (TicketServer server = server()) {
            Activity chooser = startApp();
            clickText(chooser, chooser.getString(R.string.offline));
            MainActivity qr = (MainActivity) follow(chooser);

            // A QR without a comma and one of a session the server does not have.
            type(qr, "no comma here");
            waitFor(() -> toasts().contains(qr.getString(R.string.fail_to_add_session)));
            ShadowToast.reset();
            type(qr, server.getBaseUrl() + ",00000000-0000-0000-0000-000000000000");
            waitFor(() -> toasts().contains(qr.getString(R.string.cant_connect_to_ws)));
            // Neither failed read stored a session.
            assertFalse(SessionDAO.getInstance(qr).isSessionOfflineNotEmpty());

            // The real QR by camera: scans are held off until the download ends.
            ShadowToast.reset();
            // The camera path: while the download runs the tip is visible and a second scan is
            // held off, as the missing fail_to_add_session toast afterwards confirms.
            qr.handleResult(new Result(server.getBaseUrl() + "," + S101, null, null, BarcodeFormat.QR_CODE));
            assertEquals(View.VISIBLE, qr.findViewById(R.id.session_downloading_tip).getVisibility());
            qr.handleResult(new Result("no comma either", null, null, BarcodeFormat.QR_CODE));
            waitFor(qr::isFinishing);
            assertFalse(toasts().contains(qr.getString(R.string.fail_to_add_session)));

            // One download fills sessions, zones, products and barcodes; the ids and names come
            // from the server's data file.
            assertEquals("Evening show", SessionDAO.getInstance(qr).getOneSession(101).getSessionName());
            assertEquals("Stalls", ZonesDAO.getInstance(qr).getOneZone(21).getZoneName());
            assertEquals("VIP box", ProductsDAO.getInstance(qr).getOneProduct(32).getProductName());
            assertEquals(5, BarcodeDAO.getInstance(qr).getAllBarcodesFromSession(101).size());
            // Finishing the reading screen started the session list.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(OfflineSesionesActivity.class.getName(), next.getComponent().getClassName());

            // Reading the same session QR again updates its tickets.
            OfflineSesionesActivity list = open(OfflineSesionesActivity.class, next);
            shadowOf(list).clickMenuItem(R.id.action_add_session);
            MainActivity again = (MainActivity) follow(list);
            // A second read of the same uuid shows update_offline and leaves five barcodes, so the
            // tickets are replaced, not added again.
            type(again, server.getBaseUrl() + "," + S101);
            waitFor(() -> toasts().contains(again.getString(R.string.update_offline)));
            assertEquals(5, BarcodeDAO.getInstance(again).getAllBarcodesFromSession(101).size());
        }
    }

    @Test
    public void sessionDownloadKeepsItsTicketsWhenTheServerAlsoGivesAnotherSession() throws Exception {
        // Session 102 shares 101's uuid and its tickets come first; only 101, the first, is stored.
        com.google.gson.JsonObject data;
        try (InputStream in = TicketServer.class.getResourceAsStream("/ticketserver/data.json")) {
            // Replacing S102 with S101 throughout the text gives both sessions one uuid.
            data = com.google.gson.JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)
                    .replace(S102, S101)).getAsJsonObject();
        }
        com.google.gson.JsonArray tickets = new com.google.gson.JsonArray();
        // Two passes rebuild the tickets array with every session-102 ticket before any of 101's,
        // each group keeping its order.
        for (boolean of102 : new boolean[]{true, false}) {
            for (com.google.gson.JsonElement t : data.getAsJsonArray("tickets")) {
                if ((t.getAsJsonObject().get("sessionId").getAsInt() == 102) == of102) tickets.add(t);
            }
        }
        data.add("tickets", tickets);
        File file = folder.newFile("data.json");
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        try (TicketServer server = TicketServer.start(0, file.getPath())) {
            Activity chooser = startApp();
            clickText(chooser, chooser.getString(R.string.offline));
            MainActivity qr = (MainActivity) follow(chooser);
            type(qr, server.getBaseUrl() + "," + S101);
            waitFor(qr::isFinishing);
            // Five barcodes for 101, the same as with the unchanged data, so the 102 tickets
            // placed ahead neither replaced nor joined them.
            assertEquals(5, BarcodeDAO.getInstance(qr).getAllBarcodesFromSession(101).size());
        }
    }

    @Test
    public void sessionListShowsTabsOpensInfoUpdatesAndDeletes() throws Exception {
        try (TicketServer server = server()) {
            // Downloads both sessions and opens 101 from today's tab; reading TKT-1001 gives the
            // today row one used code out of four.
            MainActivity main = downloadAndOpen(server, 101, S101, S102).get();
            assertEquals(101, main.idSession);
            type(main, "TKT-1001");
            // The list activity stays alive under MainActivity and is reached through its static
            // instance.
            OfflineSesionesActivity list = OfflineSesionesActivity.getInstance();
            // The camera offers 320x240 and 640x480; the preview takes the smallest 640 wide.
            assertEquals(640, ((android.hardware.Camera) org.robolectric.util.ReflectionHelpers.getField(list, "camera"))
                    .getParameters().getPreviewSize().width);
            com.google.android.material.tabs.TabLayout tabs = list.findViewById(R.id.tabs_offline_sessions);
            int[] titles = {R.string.past, R.string.today, R.string.upcoming};
            for (int i = 0; i < 3; i++) {
                assertEquals(list.getString(titles[i]), tabs.getTabAt(i).getText().toString());
            }
            // No session falls in the past tab.
            assertEquals(0, sessionRows(list, 0).getAdapter().getCount());
            View today = sessionRows(list, 1).getAdapter().getView(0, null, sessionRows(list, 1));
            assertEquals("Spring Concert", ((TextView) today.findViewById(R.id.fragment_title_session)).getText().toString());
            assertEquals("Evening show", ((TextView) today.findViewById(R.id.fragment_session_set)).getText().toString());
            // Only the trailing time is checked, leaving the date part open.
            assertTrue(((TextView) today.findViewById(R.id.fragment_date_session)).getText().toString().endsWith(" 21:00"));
            // One read of a capacity of 4 (five codes less the cancelled TKT-1005): 1 of 4 is 25%,
            // shown with the capacity in brackets.
            assertEquals("25% (4)", ((TextView) today.findViewById(R.id.fragment_capacity_session)).getText().toString());
            ListView upcoming = sessionRows(list, 2);
            assertEquals("Summer Festival", ((TextView) upcoming.getAdapter().getView(0, null, upcoming)
                    .findViewById(R.id.fragment_title_session)).getText().toString());

            // Long press: session info.
            upcoming.getOnItemLongClickListener().onItemLongClick(upcoming, null, 0, 0);
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
            press(AlertDialog.BUTTON_POSITIVE);
            Activity info = follow(list);
            assertTrue(info instanceof OfflineInfoSessionActivity);
            assertTrue(texts(info).contains("Summer Festival"));

            // The update item downloads every session again and rebuilds the list.
            shadowOf(list).clickMenuItem(R.id.action_update_session);
            OfflineSesionesActivity old = list;
            waitFor(() -> OfflineSesionesActivity.getInstance() != old);
            list = OfflineSesionesActivity.getInstance();

            // Delete: cancelled once, then confirmed; the last one goes back to session-QR mode.
            ListView rows = sessionRows(list, 1);
            for (int button : new int[]{AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE}) {
                rows.getOnItemLongClickListener().onItemLongClick(rows, null, 0, 0);
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
                press(button);
                // getOneSession returns an object with a null id once the session is gone, so the
                // id tells a kept session from a deleted one.
                assertEquals(button == AlertDialog.BUTTON_NEGATIVE, SessionDAO.getInstance(list).getOneSession(101).getSessionId() != null);
            }
            assertFalse(list.isFinishing());
            assertTrue(ZonesDAO.getInstance(list).hasData());
            rows = sessionRows(list, 2);
            rows.getOnItemLongClickListener().onItemLongClick(rows, null, 0, 0);
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            press(AlertDialog.BUTTON_POSITIVE);
            assertFalse(SessionDAO.getInstance(list).isSessionOfflineNotEmpty());
            assertFalse(ZonesDAO.getInstance(list).hasData());
            assertFalse(ProductsDAO.getInstance(list).hasData());
            assertTrue(list.isFinishing());
            // qrSession true makes the next screen read a session QR again.
            assertTrue(shadowOf(list).getNextStartedActivity().getBooleanExtra("qrSession", false));
        }
    }

    @Test
    public void offlineValidationByCameraKeyboardAndNfcStaysInTheSession() throws Exception {
        // Set before any screen opens so reads show the zone, holder and product the asserts below
        // expect.
        ConfigurationDAO.getInstance(RuntimeEnvironment.getApplication()).getConfiguration().setExtraInfo(true);
        try (TicketServer server = server()) {
            ActivityController<MainActivity> controller = downloadAndOpen(server, 102, S101, S102);
            MainActivity main = controller.get();
            // The counter's denominator is the capacity the list sent.
            assertEquals("0 / 2", text(main, R.id.txt_progressbar_log));
            // The list sends the tapped session's capacity: its codes less the cancelled one.
            assertEquals(2, main.getIntent().getIntExtra("capacity", -1));

            // A camera read of a valid code fills the result, zone, holder and product dialog,
            // plays the beep and moves the counter to 1.
            main.handleResult(new Result("TKT-2001", null, null, BarcodeFormat.QR_CODE));
            assertEquals("TKT-2001", text(main, R.id.scan_result_barcode));
            assertEquals("1 / 2", text(main, R.id.txt_progressbar_log));
            assertEquals("Stalls", text(main, R.id.tv_zone_name));
            assertEquals("Pau Vidal", text(main, R.id.titular_name));
            assertEquals("Festival pass", dialogText(R.id.message_dialog_producto_title));
            assertTrue(played(R.raw.beep));

            type(main, "NO-SUCH-CODE");
            assertEquals(main.getString(R.string.result_invalid), text(main, R.id.scan_result_status));

            // The same code again is reported used with the error sound, and the counter stays at
            // 1.
            main.handleResult(new Result("TKT-2001", null, null, BarcodeFormat.QR_CODE));
            assertEquals(main.getString(R.string.result_used), dialogText(R.id.error_message_dialog));
            assertTrue(played(R.raw.error));
            assertEquals("1 / 2", text(main, R.id.txt_progressbar_log));

            // The tag id and a holder id that session 101 also knows: only this session counts.
            controller.newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_ID, TAG));
            assertEquals("TKT-2002", text(main, R.id.scan_result_barcode));
            assertEquals("2 / 2", text(main, R.id.txt_progressbar_log));
            // The holder's document id also belongs to TKT-1002 in session 101: it is rejected
            // here and TKT-1002 keeps result 10, the value a ticket holds again after an exit
            // resets it.
            type(main, "87654321X");
            assertEquals(main.getString(R.string.result_invalid), text(main, R.id.scan_result_status));
            assertEquals(10, (int) BarcodeDAO.getInstance(main).getSpecificBarcode("TKT-1002", 101).getValidationResult());
            // Five records for 102, one per read above, the rejected ones included: TKT-2001, the
            // unknown code, TKT-2001 again, the tag and the document id.
            assertEquals(5, RecordDAO.getInstance(main).getAllRecordsFromSession(102).size());
        }
    }

    @Test
    public void exitModeCountsReadsAsExitsAndResetsTheTicket() throws Exception {
        try (TicketServer server = server()) {
            MainActivity main = downloadAndOpen(server, 101, S101).get();
            type(main, "TKT-1001");
            assertEquals("1 / 4", text(main, R.id.txt_progressbar_log));

            // The quit item toggles exit mode, shown by the exit indicator.
            shadowOf(main).clickMenuItem(R.id.action_quit);
            assertEquals(View.VISIBLE, main.findViewById(R.id.tv_indicador_salida).getVisibility());
            // In exit mode reading the entered ticket lowers the counter from 1 to 0 and sets its
            // result back to 10, so it can enter again.
            main.handleResult(new Result("TKT-1001", null, null, BarcodeFormat.QR_CODE));
            assertEquals("0 / 4", text(main, R.id.txt_progressbar_log));
            assertEquals(10, (int) BarcodeDAO.getInstance(main).getSpecificBarcode("TKT-1001", 101).getValidationResult());
            // A ticket that never entered is still shown and left at 10.
            type(main, "TKT-1003");
            assertEquals("TKT-1003", text(main, R.id.scan_result_barcode));
            assertEquals(10, (int) BarcodeDAO.getInstance(main).getSpecificBarcode("TKT-1003", 101).getValidationResult());
            type(main, "NO-SUCH-CODE");
            assertEquals(main.getString(R.string.result_invalid), text(main, R.id.scan_result_status));
            // Three exit records: TKT-1001, TKT-1003 and the unknown code; the earlier entry of
            // TKT-1001 is not an exit.
            int exits = 0;
            for (RecordData r : RecordDAO.getInstance(main).getAllRecordsFromSession(101)) {
                exits += r.getExit() ? 1 : 0;
            }
            assertEquals(3, exits);

            // Back to entries: the ticket that went out can come in again.
            shadowOf(main).clickMenuItem(R.id.action_quit);
            type(main, "TKT-1001");
            assertEquals("1 / 4", text(main, R.id.txt_progressbar_log));
        }
    }

    /** Gives the list a 480x2000 frame, so that its rows are bound. */
    private static void layOut(RecyclerView list) {
        // Without a measured size the RecyclerView binds no view holders, so
        // findViewHolderForAdapterPosition would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
    }

    @Test
    public void visitorListSearchesOpensDetailAndValidatesByHand() throws Exception {
        try (TicketServer server = server()) {
            MainActivity main = downloadAndOpen(server, 101, S101).get();
            shadowOf(main).clickMenuItem(R.id.action_search_list);
            OfflineVisitorSession visitors = (OfflineVisitorSession) follow(main);
            RecyclerView list = visitors.findViewById(R.id.rc_logs_visitors_offline);
            SearchView search = visitors.findViewById(R.id.search_view_visitors_offline);
            // All five tickets of session 101; the search matches the lower-case "garcia" to three
            // of them, and an empty query brings all five back.
            assertEquals(5, list.getAdapter().getItemCount());
            search.setQuery("garcia", false);
            assertEquals(3, list.getAdapter().getItemCount());
            search.setQuery("nobody", false);
            assertEquals(0, list.getAdapter().getItemCount());
            search.setQuery("", false);
            assertEquals(5, list.getAdapter().getItemCount());
            layOut(list);

            View row1001 = null, row1005 = null;
            // Rows are picked by their barcode text, so no order of the list is assumed.
            for (int i = 0; i < 5; i++) {
                View row = list.findViewHolderForAdapterPosition(i).itemView;
                String code = ((TextView) row.findViewById(R.id.txt_visitor_barcode_offline)).getText().toString();
                row1001 = code.equals("TKT-1001") ? row : row1001;
                row1005 = code.equals("TKT-1005") ? row : row1005;
            }
            row1001.findViewById(R.id.layout_offline_visitors).performClick();
            Intent detail = shadowOf(visitors).getNextStartedActivity();
            assertEquals(OfflineInfoVisitorSession.class.getName(), detail.getComponent().getClassName());
            assertEquals("TKT-1001", detail.getStringExtra("barcode"));

            // A cancelled ticket offers nothing; a valid one is validated by hand.
            row1005.findViewById(R.id.layout_offline_visitors).performLongClick();
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
            row1001.findViewById(R.id.layout_offline_visitors).performLongClick();
            // Confirming validates the ticket by hand: result 0 and a single record flagged
            // manual.
            press(AlertDialog.BUTTON_POSITIVE);
            assertEquals(0, (int) BarcodeDAO.getInstance(main).getSpecificBarcode("TKT-1001", 101).getValidationResult());
            assertTrue(RecordDAO.getInstance(main).getAllRecordsFromSession(101).get(0).getManual());
            // MainActivity is rebuilt to show the new count.
            assertNotSame(main, ((Palco4Application) RuntimeEnvironment.getApplication()).getMainAcitivtyContext());

            // After a search and back, each row shows its own ticket's icon, the hand-validated one too.
            for (String query : new String[]{"smith", ""}) {
                search.setQuery(query, false);
                layOut(list);
            }
            List<String> icons = new ArrayList<>();
            for (int i = 0; i < 5; i++) {
                View row = list.findViewHolderForAdapterPosition(i).itemView;
                icons.add(((TextView) row.findViewById(R.id.txt_visitor_barcode_offline)).getText() + "="
                        + shadowOf(((ImageView) row.findViewById(R.id.img_visitor_offline_status)).getDrawable()).getCreatedFromResId());
            }
            assertTrue(icons.toString(), icons.contains("TKT-1001=" + R.drawable.ic_check_new));
        }
    }

    @Test
    public void ticketDetailShowsTheTicketValidatesAndLinksItsHistory() throws Exception {
        try (TicketServer server = server()) {
            MainActivity main = downloadAndOpen(server, 101, S101).get();
            // The log panel of a read ticket opens its detail.
            main.handleResult(new Result("TKT-1005", null, null, BarcodeFormat.QR_CODE));
            main.findViewById(R.id.information_container).performClick();
            Activity cancelled = follow(main);
            assertEquals(cancelled.getString(R.string.cancelled_ticket), text(cancelled, R.id.info_visitor_correct));
            assertFalse(cancelled.findViewById(R.id.status_btn_visitor_info).isEnabled());
            main.handleResult(new Result("TKT-1002", null, null, BarcodeFormat.QR_CODE));
            main.findViewById(R.id.information_container).performClick();
            Activity detail = follow(main);
            assertEquals("TKT-1002", text(detail, R.id.info_visitor_barcode));
            assertEquals("Ana Garcia", text(detail, R.id.info_visitor_name_surname));
            assertEquals("87654321X", text(detail, R.id.info_visitor_nie));
            // The value written into the data file by server().
            assertEquals("04A10F", text(detail, R.id.info_visitor_rfid_code));
            assertEquals("Stalls", text(detail, R.id.info_visitor_zone_name));
            assertEquals("General admission", text(detail, R.id.info_visitor_product_type));
            assertEquals("LOC-A", text(detail, R.id.info_visitor_locator));
            assertEquals(detail.getString(R.string.correct), text(detail, R.id.info_visitor_correct));

            // The status button switches the ticket behind a confirm dialog: cancel keeps the
            // result 0 from the read, the first confirm gives not_used, the second gives correct
            // again.
            View button = detail.findViewById(R.id.status_btn_visitor_info);
            button.performClick();
            press(AlertDialog.BUTTON_NEGATIVE);
            assertEquals(0, (int) BarcodeDAO.getInstance(main).getSpecificBarcode("TKT-1002", 101).getValidationResult());
            button.performClick();
            press(AlertDialog.BUTTON_POSITIVE);
            assertEquals(detail.getString(R.string.not_used), text(detail, R.id.info_visitor_correct));
            button.performClick();
            press(AlertDialog.BUTTON_POSITIVE);
            assertEquals(detail.getString(R.string.correct), text(detail, R.id.info_visitor_correct));

            detail.findViewById(R.id.history_visitor_info).performClick();
            Activity history = follow(detail);
            // Three entries for TKT-1002: the read and the two confirmed changes; the cancelled
            // dialog adds none.
            assertEquals(3, ((RecyclerView) history.findViewById(R.id.rc_logs_general)).getAdapter().getItemCount());
        }
    }

    @Test
    public void generalLogsListSearchAndDeleteTheRecords() throws Exception {
        // Turned on before any screen opens, so the log screen offers the clean item.
        ConfigurationDAO.getInstance(RuntimeEnvironment.getApplication()).getConfiguration().setCanDeleteLocalLogs(true);
        try (TicketServer server = server()) {
            MainActivity main = downloadAndOpen(server, 101, S101).get();
            // Three reads, one record each: two tickets and one unknown code.
            main.handleResult(new Result("TKT-1001", null, null, BarcodeFormat.QR_CODE));
            type(main, "TKT-1003");
            type(main, "NO-SUCH-CODE");

            // The log panel of an unknown code opens that code's records.
            main.findViewById(R.id.information_container).performClick();
            Activity codeLogs = follow(main);
            // The unknown code's own records: its single read.
            assertEquals(1, ((RecyclerView) codeLogs.findViewById(R.id.rc_logs_general)).getAdapter().getItemCount());

            main.findViewById(R.id.tv_general_logs_link).performClick();
            ShowGeneralLogs logs = (ShowGeneralLogs) follow(main);
            RecyclerView list = logs.findViewById(R.id.rc_logs_general);
            SearchView search = logs.findViewById(R.id.search_view_general);
            assertEquals(3, list.getAdapter().getItemCount());
            search.setQuery("tkt-100", false);
            // "tkt-100" matches TKT-1001 and TKT-1003 whatever the case, not the unknown code.
            assertEquals(2, list.getAdapter().getItemCount());
            search.setQuery("", false);
            assertEquals(3, list.getAdapter().getItemCount());

            // After confirming, both the list and the stored records of session 101 are empty.
            shadowOf(logs).clickMenuItem(R.id.action_clean_logs);
            press(AlertDialog.BUTTON_POSITIVE);
            assertEquals(0, list.getAdapter().getItemCount());
            assertTrue(RecordDAO.getInstance(main).getAllRecordsFromSession(101).isEmpty());
        }
    }

    @Test
    public void storedDataSurvivesADatabaseUpgrade() throws Exception {
        try (TicketServer server = server()) {
            MainActivity main = downloadAndOpen(server, 101, S101).get();
            type(main, "TKT-1001");
            shadowOf(main).clickMenuItem(R.id.action_quit);
            // Leaves an entry and an exit of TKT-1001 in the database before the upgrade.
            main.handleResult(new Result("TKT-1001", null, null, BarcodeFormat.QR_CODE));
        }
        // The next start is that of a new version installed over this one's database.
        int version = DatabaseManager.getInstance().getWritableDatabase().getVersion();
        // One version below the current makes the next open run the upgrade path, as installing a
        // newer version would; close and resetSingletons make the DAOs reopen the database instead
        // of reusing open handles.
        DatabaseManager.getInstance().getWritableDatabase().setVersion(version - 1);
        DatabaseManager.getInstance().close();
        resetSingletons();
        Palco4Application app = (Palco4Application) RuntimeEnvironment.getApplication();
        // getNextStartedActivity removes one intent per call, so the loop ends once none remain
        // and the next start sees only its own intents.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // drained: a new process has nothing waiting to be opened
        }
        startApp();
        // The upgrade brought the version back to the current one.
        assertEquals(version, DatabaseManager.getInstance().getWritableDatabase().getVersion());
        assertEquals("Evening show", SessionDAO.getInstance(app).getOneSession(101).getSessionName());
        assertEquals("Stalls", ZonesDAO.getInstance(app).getOneZone(21).getZoneName());
        assertEquals("VIP box", ProductsDAO.getInstance(app).getOneProduct(32).getProductName());
        assertEquals(5, BarcodeDAO.getInstance(app).getAllBarcodesFromSession(101).size());
        // The entry and the exit of TKT-1001.
        List<RecordData> records = RecordDAO.getInstance(app).getAllRecordsFromSession(101);
        assertEquals(2, records.size());
        // Exactly one of the two records is an exit.
        assertTrue(records.get(0).getExit() != records.get(1).getExit());
    }

    @Test
    public void cameraFlashAndNfcMenuToggles() throws Exception {
        // Both the NFC hardware and the package feature are made present so the NFC menu item
        // takes effect.
        org.robolectric.shadows.ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(android.content.pm.PackageManager.FEATURE_NFC, true);
        try (TicketServer server = server()) {
            MainActivity main = downloadAndOpen(server, 101, S101).get();
            Configuration conf = ConfigurationDAO.getInstance(main).getConfiguration();
            // The camera is on when the session screen opens.
            assertTrue(conf.getCameraActive());
            shadowOf(main).clickMenuItem(R.id.action_flash);
            assertTrue(conf.getFlash());

            // With the camera off the manual entry field shows.
            shadowOf(main).clickMenuItem(R.id.action_camera);
            assertFalse(conf.getCameraActive());
            assertEquals(View.VISIBLE, main.findViewById(R.id.manual_barcode).getVisibility());
            // The flash does nothing while the camera is off.
            shadowOf(main).clickMenuItem(R.id.action_flash);
            assertTrue(conf.getFlash());

            shadowOf(main).clickMenuItem(R.id.action_camera);
            assertTrue(conf.getCameraActive());
            // Camera and NFC exclude each other: turning NFC on turns the camera off, and turning
            // the camera back on turns NFC off.
            shadowOf(main).clickMenuItem(R.id.action_nfc_scan);
            assertTrue(conf.getNfcScannerStatus());
            assertFalse(conf.getCameraActive());
            shadowOf(main).clickMenuItem(R.id.action_camera);
            assertFalse(conf.getNfcScannerStatus());
            assertTrue(conf.getCameraActive());
        }
    }
}
