/*
 * Robolectric tests drive the app's online mode from the launcher against a TicketServer on a
 * local port, covering login, reads, the connection checker, uploading pending reads, the legacy
 * client, quitting and the code-log screen. The helpers build on each other: toLogin opens the
 * chooser and picks online, submit fills and sends the form, main waits for the started
 * MainActivity and builds it from that intent, and online chains these and waits for the connected
 * status. Tests share the configuration, record and barcode DAO singletons and the stored
 * accounts. restart clears singletons and queued activity starts so that the next launch behaves
 * like a new process.
 */
package es.caldevel.controlacceso;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.joda.time.DateTime;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Function;

import es.caldevel.client.BarcodeClient;
import es.caldevel.controlacceso.activities.LoginActivity;
import es.caldevel.controlacceso.activities.MainActivity;
import es.caldevel.controlacceso.dao.BarcodeDAO;
import es.caldevel.controlacceso.dao.ConfigurationDAO;
import es.caldevel.controlacceso.dao.InternalConfDAO;
import es.caldevel.controlacceso.dao.RecordDAO;
import es.caldevel.controlacceso.data.Configuration;
import es.caldevel.controlacceso.data.TicketingEnviroment;
import es.caldevel.controlacceso.util.AccountUtils;
import es.caldevel.controlacceso.util.BarcodeApiClient;
import es.caldevel.controlacceso.util.ConnCheckerTask;
import es.caldevel.controlacceso.util.task.SendPendingBarcodesTask;
import es.caldevel.data.Barcode;
import ticketserver.TicketServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Online jobs from the launcher against the stand-in server, which the app reaches through its
 * halfway-server setting.
 */
public class OnlineTest extends AppTest {

    /**
     * Credentials of the server data's first user; the login tests expect them to give user id 1.
     * data() overwrites that user's password, so a file built with data(PASSWORD) keeps them
     * valid.
     */
    private static final String USER = "demo_user", PASSWORD = "<PASSWORD>";

    /** A new process: no timers, no singletons, no activities waiting to be opened. */
    private void restart() throws Exception {
        // Each getNextStartedActivity call removes one queued intent, so the loop stops at null
        // with the queue empty. Later peeks and follows then see only activities started after
        // this point.
        resetSingletons();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // drained
        }
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Read through the DAO each time rather than cached, so a test sees the configuration held by
     * the DAO after restart has reset the singletons.
     */
    private static Configuration conf() {
        return ConfigurationDAO.getInstance(app()).getConfiguration();
    }

    /** Launcher, chooser, online option. */
    private static LoginActivity toLogin() throws Exception {
        // The cast fails if the online option leads to anything but LoginActivity.
        Activity chooser = startApp();
        clickText(chooser, chooser.getString(R.string.online));
        return (LoginActivity) follow(chooser);
    }

    /**
     * The click only starts the login; the result arrives later, so callers wait on the button, a
     * toast or the MainActivity start.
     */
    private static void submit(LoginActivity login, String user, String password) {
        ((EditText) login.findViewById(R.id.et_login_user)).setText(user);
        ((EditText) login.findViewById(R.id.et_login_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
    }

    /** Whether the last activity started (by anyone) is MainActivity. */
    private static boolean startedMain(Activity from) {
        // peekNextStartedActivity leaves the intent queued, so main() can still take it
        // afterwards. The null checks cover "nothing started yet" and an intent without a
        // component.
        Intent next = shadowOf(from).peekNextStartedActivity();
        return next != null && next.getComponent() != null
                && next.getComponent().getClassName().equals(MainActivity.class.getName());
    }

    /** Waits for the login to open MainActivity and opens it. */
    private static ActivityController<MainActivity> main(LoginActivity login) throws Exception {
        // Polls until the login has started MainActivity, then consumes that same intent. Its
        // extras, such as isOnline, therefore reach the built activity. setup runs the full
        // create-start-resume sequence, and idling the looper runs whatever the activity posted
        // while starting.
        waitFor(() -> startedMain(login));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(login).getNextStartedActivity()).setup();
        ShadowLooper.idleMainLooper();
        return main;
    }

    /** Logs in against the server and waits for the checker to report the connection. */
    private static ActivityController<MainActivity> online(TicketServer server) throws Exception {
        // The app must point at the server before logging in, or the login request goes to the
        // configured environment instead.
        useServer(server);
        ActivityController<MainActivity> main = loginOnline(USER, PASSWORD);
        waitForStatus(main.get(), R.string.connected);
        return main;
    }

    /**
     * Reuses a LoginActivity already on screen, as the quit test needs after quitting back to the
     * login.
     */
    private static ActivityController<MainActivity> online(LoginActivity login) throws Exception {
        submit(login, USER, PASSWORD);
        ActivityController<MainActivity> main = main(login);
        waitForStatus(main.get(), R.string.connected);
        return main;
    }

    private static void waitForStatus(MainActivity main, int text) throws InterruptedException {
        // contentEquals because the view returns a CharSequence that need not be a String.
        waitFor(() -> main.getString(text).contentEquals(main.tvEstadoConexion.getText()));
    }

    private static int records(String code) {
        // A growing count of records is the sign, used by type and scan, that the app has finished
        // handling a read.
        return RecordDAO.getInstance(app()).getRecordsFromOneBarcode(code).size();
    }

    /** Types the code and presses Enter, as a hardware reader does; waits for its record. */
    private static void type(MainActivity main, String code) throws InterruptedException {
        // The count is taken before reading, so a repeated code still waits for its new record.
        // For example, reading TKT-1001 a second time waits for the count to go from 1 to 2
        // instead of returning at once.
        int before = records(code);
        AppTest.type(main, code);
        waitFor(() -> records(code) > before);
    }

    private static void scan(MainActivity main, String code) throws InterruptedException {
        int before = records(code);
        // Feeds the same callback a camera scan would reach. Raw bytes and result points are null
        // because only the text and format are set.
        main.handleResult(new Result(code, null, null, BarcodeFormat.QR_CODE));
        waitFor(() -> records(code) > before);
    }

    /** The server's data plus well-formed codes (see {@link #wellFormed}) and an optional password. */
    private static String data(String password, String... codes) throws Exception {
        // Starts from the bundled data.json on the test classpath each time, so earlier calls
        // never leak into a later file.
        JsonObject data = JsonParser.parseReader(new InputStreamReader(
                OnlineTest.class.getResourceAsStream("/ticketserver/data.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        data.getAsJsonArray("users").get(0).getAsJsonObject().addProperty("password", password);
        for (String code : codes) {
            // The deep copy is what gets its code changed, so the first ticket itself stays as it
            // was. data(PASSWORD, a, b) yields the original tickets plus two with codes a and b.
            JsonObject ticket = data.getAsJsonArray("tickets").get(0).getAsJsonObject().deepCopy();
            ticket.addProperty("code", code);
            data.getAsJsonArray("tickets").add(ticket);
        }
        // Written to a temp file because TicketServer.start takes a path. Tests can restart a
        // server on the same data by reusing that path.
        Path file = Files.createTempFile("tickets", ".json");
        Files.write(file, data.toString().getBytes(StandardCharsets.UTF_8));
        return file.toString();
    }

    @Test
    public void loginRefusesAWrongPasswordLogsInAndComesBackOnTheNextStart() throws Exception {
        // The demo credentials log in without any server configured.
        LoginActivity login = toLogin();
        // The demo pair "m"/"m" logs in with no server set, and still marks the session online in
        // both the intent and the internal configuration.
        submit(login, "m", "m");
        MainActivity demo = main(login).get();
        assertEquals("m", conf().getUser());
        assertTrue(demo.getIntent().getBooleanExtra("isOnline", false));
        assertEquals(1, InternalConfDAO.getInstance(app()).getInternalConf().getIsOnline().intValue());

        try (TicketServer server = TicketServer.start(0)) {
            // Next start: the chooser goes back to the login; no account is stored for the demo.
            restart();
            // Set after restart, since restart resets singletons that may hold the server setting.
            useServer(server);
            // No chooser click here: the next start goes straight to the login, as the comment
            // above says.
            login = (LoginActivity) follow(startApp());

            submit(login, USER, "wrong");
            // A final copy for the lambda, since login is reassigned later.
            LoginActivity shown = login;
            // The button coming back enabled shows that the refused request has finished, so the
            // toast and the missing start below are checked after the outcome.
            waitFor(() -> shown.findViewById(R.id.btn_login).isEnabled());
            assertEquals(login.getString(R.string.login_error), ShadowToast.getTextOfLatestToast());
            assertFalse(startedMain(login));
            assertFalse(login.isFinishing());

            // The chosen environment is remembered; the halfway server still takes the requests.
            Spinner environments = login.findViewById(R.id.sp_login_environment);
            // Index 2 is the third listed environment. Its name is read back so the URL check
            // works whichever entry that is.
            environments.setSelection(2);
            String chosen = (String) environments.getSelectedItem();
            submit(login, USER, PASSWORD);
            MainActivity main = main(login).get();
            assertEquals(TicketingEnviroment.getEnviromentByName(chosen).getUrl(), conf().getLastLoginEnviroment());
            assertTrue(main.getIntent().getBooleanExtra("isOnline", false));
            assertNotNull(AccountUtils.getAccount(app(), USER));
            assertNotNull(conf().getToken());
            assertEquals(1, conf().getIdUser().intValue());

            // Next start: the stored account logs in by its token, without typing.
            restart();
            // No submit follows: main(login) only succeeds if the stored account's token logs in
            // by itself.
            login = (LoginActivity) follow(startApp());
            assertEquals(chosen, ((Spinner) login.findViewById(R.id.sp_login_environment)).getSelectedItem());
            main = main(login).get();
            assertTrue(main.getIntent().getBooleanExtra("isOnline", false));
            assertEquals(USER, conf().getUser());
        }
    }

    @Test
    public void loginOnADevelopmentDeviceSelectsTheLastEnvironment() throws Exception {
        // The saved environment list: a test entry, which a development device does not list,
        // shares its address with a listed one, the one of the last login.
        Files.write(new java.io.File(app().getFilesDir(), "enviroments.json").toPath(), ("["
                + "{\"name\":\"Test\",\"url\":\"https://demo.example/accessControlApi/\",\"test\":true},"
                + "{\"name\":\"Venue\",\"url\":\"https://venue.example/accessControlApi/\",\"test\":false},"
                + "{\"name\":\"Demo\",\"url\":\"https://demo.example/accessControlApi/\",\"test\":false}]")
                .getBytes(StandardCharsets.UTF_8));
        // Saved and followed by restart, so the login screen loads the configuration from storage
        // rather than from memory.
        conf().setDevelopment(true);
        conf().setLastLoginEnviroment("https://demo.example/accessControlApi/");
        ConfigurationDAO.getInstance(app()).saveConfiguration();
        restart();
        Spinner environments = toLogin().findViewById(R.id.sp_login_environment);
        // Two entries share the last URL. Only the non-test one ends up selected, so the choice is
        // not just the first URL match.
        assertEquals("Demo", environments.getSelectedItem());
    }

    @Test
    public void readsAreValidatedByTheServerAndByTheLocalRulesWhenItIsDown() throws Exception {
        Path data = Path.of(data(PASSWORD));
        // Rewrites the data file so the server links the wristband read below to a ticket.
        Files.writeString(data, Files.readString(data).replace("RFID-0001", "090A0B0C")); // TKT-1002's wristband
        try (TicketServer server = TicketServer.start(0, data.toString())) {
            ActivityController<MainActivity> controller = online(server);
            MainActivity main = controller.get();

            // A valid code gives a toast and the beep, and the server marks the ticket used.
            type(main, "TKT-1001");
            assertNotNull(ShadowToast.getLatestToast());
            assertTrue(played(R.raw.beep));
            assertEquals("used", server.getTicketStatus("TKT-1001"));

            scan(main, "TKT-1005");
            assertEquals(main.getString(R.string.result_cancelled), dialogText(R.id.error_message_dialog));
            assertTrue(played(R.raw.error));

            // The same code read again is refused as used, by the server's own state.
            scan(main, "TKT-1001");
            assertEquals(main.getString(R.string.result_used), dialogText(R.id.error_message_dialog));

            // An NFC tag the server does not know: its id is read as upper-case hex.
            controller.newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED)
                    .putExtra(NfcAdapter.EXTRA_ID, new byte[]{0x04, (byte) 0xA1, 0x0F}));
            // Waited on directly because the read comes through the NFC intent, not through type
            // or scan.
            waitFor(() -> records("04A10F") > 0);
            assertEquals(main.getString(R.string.result_invalid), dialogText(R.id.error_message_dialog));

            // With extra info on, TKT-1002's wristband is accepted and shows the ticket's holder.
            conf().setExtraInfo(true);
            // Extra info is switched on only for this read and off again afterwards, so the
            // holder-name dialog does not affect the reads after it.
            controller.newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED)
                    .putExtra(NfcAdapter.EXTRA_ID, new byte[]{0x09, 0x0A, 0x0B, 0x0C}));
            waitFor(() -> records("090A0B0C") > 0);
            assertEquals("used", server.getTicketStatus("TKT-1002"));
            assertEquals("Luis Perez", dialogText(R.id.message_dialog_name_titular));
            conf().setExtraInfo(false);

            // With the server stopped, reads are judged by the local rules, and TKT-1003 is
            // refused by format.
            server.stop();
            type(main, "TKT-1003");
            String wrongFormat = main.getString(R.string.result_wrong_format);
            // type waits only for the record; the warning dialog may appear after it, hence a
            // second wait.
            waitFor(() -> wrongFormat.equals(dialogText(R.id.warn_message_dialog)));
            // Two records for TKT-1001, one for each read above, both kept locally.
            assertEquals(2, records("TKT-1001"));

            // 16 characters whose middle part is not Base64: refused by format too.
            type(main, "TSTA=AAAAAAAAAA0");
            // The code is shown on screen even when it is refused.
            assertEquals("TSTA=AAAAAAAAAA0", text(main, R.id.scan_result_barcode));
            assertEquals(wrongFormat, dialogText(R.id.warn_message_dialog));
        }
    }

    @Test
    public void credentialsLongerThanOneBase64LineLogIn() throws Exception {
        // "demo_user:" and this password make more than 57 bytes, one line of Base64.
        String password = "a-password-long-enough-to-fill-one-whole-base64-line";
        try (TicketServer server = TicketServer.start(0, data(password))) {
            useServer(server);
            waitForStatus(loginOnline(USER, password).get(), R.string.connected);
        }
    }

    @Test
    public void connectionIndicatorFollowsTheServerAndAppliesItsSettings() throws Exception {
        // Not in try-with-resources because the test stops it midway. The port is kept so a new
        // server can come back on the same address.
        TicketServer server = TicketServer.start(0);
        int port = server.getPort();
        MainActivity main = online(server).get();
        ConnCheckerTask checker = ConnCheckerTask.getConnCheckerTask(main);
        assertEquals(main.getString(R.string.halfway_server), main.tvProgressbarLog.getText().toString());
        assertEquals(main.getString(R.string.access_gate) + " 1", main.tvAccessGate.getText().toString());

        // The reader reports its status; the server answers with a changed gate.
        server.changeReaderSettings(JsonParser.parseString("{\"gateId\": 7}").getAsJsonObject());
        // The checker is run by hand so each status change happens at a known step rather than on
        // its timer.
        checker.run();
        waitFor(() -> (main.getString(R.string.access_gate) + " 7").contentEquals(main.tvAccessGate.getText()));
        // The gate from the server's answer is both shown and saved in the configuration as the
        // string "7".
        assertEquals("7", conf().getAccessGate());

        server.stop();
        checker.run();
        waitForStatus(main, R.string.disconnected);

        // Back on the same address, but the user's password has changed there.
        try (TicketServer changed = TicketServer.start(port, data("changed"))) {
            // The app still holds the old credentials, so the new server answers with unauthorized
            // rather than disconnected.
            checker.run();
            waitForStatus(main, R.string.unauthorized);
        }
    }

    @Test
    public void readsMadeWhileTheServerIsDownAreUploadedWhenItIsBack() throws Exception {
        // first and second are added to the server's tickets; unknown is not, so its upload must
        // be refused.
        String first = wellFormed(1), second = wellFormed(2), unknown = wellFormed(3);
        String data = data(PASSWORD, first, second);
        TicketServer server = TicketServer.start(0, data);
        int port = server.getPort();
        MainActivity main = online(server).get();

        server.stop();
        // With the server down, each read is still accepted, shown and stored as not uploaded.
        for (String code : new String[]{first, second, unknown}) {
            type(main, code);
            assertEquals(code, ((TextView) main.findViewById(R.id.scan_result_barcode)).getText().toString());
        }
        assertEquals(3, BarcodeDAO.getInstance(app()).getNotUploadedBarcodes().size());

        try (TicketServer back = TicketServer.start(port, data)) {
            ConnCheckerTask.getConnCheckerTask(main).run();
            // Uploading is started only after the checker has logged in again, so the upload task
            // has a session to use.
            waitFor(() -> Boolean.TRUE.equals(((es.caldevel.controlacceso.app.Palco4Application) app()).getLogged()));
            SendPendingBarcodesTask.start(main).run();
            waitFor(() -> BarcodeDAO.getInstance(app()).getNotUploadedBarcodes().isEmpty());
            // Status 4 is the value the server recorded for the unknown code's read, as the
            // comment says.
            assertEquals(4, back.getReads(unknown).get(0).get("status").getAsInt()); // refused: unknown code
            assertEquals("used", back.getTicketStatus(first));
            assertEquals("used", back.getTicketStatus(second));
        }
    }

    @Test
    public void theLegacyClientValidatesListsUploadsAndReadsLogsOnTheSameTickets() throws Exception {
        // Builds a read at gate 1, the shape the legacy client's validate and update calls take.
        Function<String, Barcode> read = code -> {
            Barcode b = new Barcode();
            b.setBarcode(code);
            b.setAccessGate("1");
            return b;
        };
        try (TicketServer server = TicketServer.start(0)) {
            BarcodeApiClient client = BarcodeApiClient.getInstance();
            client.setUrlBaseWebServices(server.getBaseUrl() + TicketServer.LEGACY);
            assertTrue(client.login(USER, PASSWORD));
            assertTrue(client.checkAccess());
            assertEquals(Barcode.NEW, (int) client.validate(read.apply("TKT-1001")).getStatus());
            // The calls the app's wrapper does not make, with its token: by code and gate, several sessions.
            BarcodeClient direct = new BarcodeClient(client.getUrlBaseWebServices());
            direct.setToken(client.getToken());
            // The same ticket presented at gate 2 answers USED because the gate-1 validation above
            // has already used it.
            assertEquals(Barcode.USED, (int) direct.validate("TKT-1001", "2").getStatus());
            assertEquals(Barcode.USED, (int) direct.getCodeList(new Integer[]{101, 102}, null)[0].getStatus());
            // Counts the codes of session 102 changed since yesterday.
            assertEquals(3, client.getCodeList(102, DateTime.now().minusDays(1)).length);

            // A batch upload answers per code, in the order sent: the known ticket is accepted and
            // becomes used, and the unknown one is INVALID.
            Barcode[] answers = client.updateBarcodes(new Barcode[]{read.apply("TKT-1003"), read.apply("NO-SUCH-CODE")}, app());
            assertEquals(Barcode.NEW, (int) answers[0].getStatus());
            assertEquals(Barcode.INVALID, (int) answers[1].getStatus());
            assertEquals("used", server.getTicketStatus("TKT-1003"));
            // Two log entries, matching the two validations of TKT-1001 above.
            assertEquals(2, client.getBarcodeLog(read.apply("TKT-1001"))[0].getLog().length);
            assertFalse(client.checkToken("NOT-A-TOKEN"));
        }
        // With the server gone, a GET and a body call fail with the I/O error instead of an empty reply.
        BarcodeClient gone = new BarcodeClient(BarcodeApiClient.getInstance().getUrlBaseWebServices());
        // The client wraps the I/O failure in a RuntimeException instead of returning an empty
        // reply, for both a GET and a call with a body.
        assertTrue(assertThrows(RuntimeException.class, () -> gone.getCodeList(101, null)).getCause() instanceof java.io.IOException);
        assertTrue(assertThrows(RuntimeException.class, () -> gone.updateCode(new Barcode[0])).getCause() instanceof java.io.IOException);
    }

    @Test
    public void loginUploadsTheReaderSettings() throws Exception {
        // Different venues for online and offline, so the upload is shown to send each one in its
        // own field.
        conf().setOnlineConfVenue("ONLINE-VENUE");
        conf().setVenue("OFFLINE-VENUE");
        ConfigurationDAO.getInstance(app()).saveConfiguration();
        try (TicketServer server = TicketServer.start(0)) {
            online(server);
            String uuid = es.caldevel.controlacceso.util.HardwareInfoUtils.getDeviceUuid(app());
            // The settings upload runs after login without anything to wait on, so the test polls
            // the server for them.
            waitFor(() -> server.getReaderSettings(uuid) != null);
            JsonObject settings = server.getReaderSettings(uuid);
            assertEquals("ONLINE-VENUE", settings.get("onlineConfVenue").getAsString());
            assertEquals("OFFLINE-VENUE", settings.get("venue").getAsString());
            assertEquals(1, settings.get("userId").getAsInt());
            // The application records that the settings went out.
            assertTrue(((es.caldevel.controlacceso.app.Palco4Application) app()).getSettingsSended());
        }
    }

    @Test
    public void homeAsksThenQuitsOrLogsOutAndStopsTheTimers() throws Exception {
        // Quitting before the timers were ever started does not fail.
        Robolectric.buildActivity(MainActivity.class, new Intent(app(), MainActivity.class)
                .putExtra("isOnline", true)).create().get().quit(false);

        try (TicketServer server = TicketServer.start(0)) {
            useServer(server);
            LoginActivity login = toLogin();
            // Quit leaves the login screen, where the user logs in again and then logs out.
            for (int logout : new int[]{R.id.dialog_primary, R.id.dialog_logout}) {
                MainActivity main = online(login).get();
                ConnCheckerTask checker = ConnCheckerTask.getConnCheckerTask(main);
                SendPendingBarcodesTask uploads = SendPendingBarcodesTask.start(main);

                shadowOf(main).clickMenuItem(android.R.id.home);
                ShadowLooper.idleMainLooper();
                Dialog dialog = ShadowDialog.getLatestDialog();
                assertEquals(main.getString(R.string.confirm_quit),
                        ((TextView) dialog.findViewById(R.id.dialog_description)).getText().toString());
                dialog.findViewById(logout).performClick();
                ShadowLooper.idleMainLooper();

                assertTrue(main.isFinishing());
                // cancel returning false is taken as the timer having already been stopped by
                // quitting.
                assertFalse("checker stopped", checker.cancel());
                assertFalse("uploads stopped", uploads.cancel());
                // Both ways out drop the token.
                assertNull(conf().getToken());
                if (logout == R.id.dialog_primary) {
                    assertNotNull(AccountUtils.getAccount(app(), USER));
                } else {
                    // Account removal finishes later than the click, so it is polled.
                    waitFor(() -> AccountUtils.getAccount(app(), USER) == null);
                    assertNull(conf().getUser());
                }
            }
        }
    }

    @Test
    public void theExitQuestionOutlivesARotation() throws Exception {
        try (TicketServer server = TicketServer.start(0)) {
            ActivityController<MainActivity> controller = online(server);
            shadowOf(controller.get()).clickMenuItem(android.R.id.home);
            ShadowLooper.idleMainLooper();
            // Recreating after the dialog is open checks that the question is shown again by the
            // new activity instance.
            controller.recreate();
            ShadowLooper.idleMainLooper();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals(controller.get().getString(R.string.confirm_quit),
                    ((TextView) dialog.findViewById(R.id.dialog_description)).getText().toString());
            dialog.findViewById(R.id.dialog_primary).performClick();
            ShadowLooper.idleMainLooper();
            // The click acts on the recreated activity, which is the one that finishes.
            assertTrue(controller.get().isFinishing());
        }
    }

    @Test
    public void theServerLogOfACodeExpandsPerRowOrShowsItIsEmpty() throws Exception {
        try (TicketServer server = TicketServer.start(0)) {
            MainActivity main = online(server).get();

            type(main, "TKT-1004");
            main.findViewById(R.id.information_container).performClick();
            Activity logs = follow(main);
            androidx.recyclerview.widget.RecyclerView list = logs.findViewById(R.id.rc_barcode_logs);
            waitFor(() -> list.getAdapter() != null);
            // A RecyclerView creates its child rows only when laid out; without measure and
            // layout, getChildAt(0) would be null.
            list.measure(0, 0);
            list.layout(0, 0, 1000, 4000);
            // Two server log rows exist for TKT-1004.
            assertEquals(2, list.getAdapter().getItemCount());
            View row = list.getChildAt(0);
            View details = row.findViewById(R.id.rc_expandable_logs);
            assertEquals(View.GONE, details.getVisibility());
            // The same button toggles the details: shown on the first click and hidden again on
            // the second.
            row.findViewById(R.id.img_btn_more_logs).performClick();
            assertEquals(View.VISIBLE, details.getVisibility());
            assertTrue(texts(logs).contains("gate_operator"));
            row.findViewById(R.id.img_btn_more_logs).performClick();
            assertEquals(View.GONE, details.getVisibility());

            // A code the server has no log for: the screen shows its empty-log text instead of
            // rows.
            type(main, "NO-SUCH-CODE");
            main.findViewById(R.id.information_container).performClick();
            Activity empty = follow(main);
            waitFor(() -> empty.findViewById(R.id.txt_logs_null).getVisibility() == View.VISIBLE);
        }
    }
}
