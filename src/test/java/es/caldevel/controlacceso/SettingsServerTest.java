/*
 * Checks the halfway server screen and the device screen, starting from a logged-in MainActivity.
 * The halfway test connects to a ticket server on port 8080 and runs the automatic subnet search
 * only when the sweep is small. It then restarts and logs in to check that the halfway address is
 * used as the final URL. The device test checks the Android ID shown and copied, gate and room
 * kept over a restart, the QR image file made and removed, the refusal to leave without a gate,
 * and a QR task that finishes after its screen has gone.
 */
package es.caldevel.controlacceso;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.List;

import es.caldevel.controlacceso.activities.MainActivity;
import es.caldevel.controlacceso.dao.ConfigurationDAO;
import es.caldevel.controlacceso.data.Configuration;
import ticketserver.TicketServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Halfway server and device settings, from the app's start. */
public class SettingsServerTest extends SettingsTest {

    @Test
    public void halfwayServerIsFoundSavedAndUsed() throws Exception {
        try (TicketServer server = TicketServer.start(8080)) {
            MainActivity main = online();
            Activity halfway = row(settings(main), R.id.halfway_server_config);
            check(halfway, R.id.ch_webservice_active).setChecked(true);
            EditText ip = halfway.findViewById(R.id.e_txt_webserviceip);
            // An address with a path after it is refused, and the error is set on the field.
            type(halfway, R.id.e_txt_webserviceip, "127.0.0.1:8080/x");
            halfway.findViewById(R.id.btn_connect_webservice).performClick();
            assertEquals("IP or Domain not valid", String.valueOf(ip.getError()));

            type(halfway, R.id.e_txt_webserviceip, "127.0.0.1");
            halfway.findViewById(R.id.btn_connect_webservice).performClick();
            View panel = halfway.findViewById(R.id.ll_vertical_webservice);
            // A successful connect hides the entry panel; the loop idles the looper until that
            // happens.
            waitFor(() -> panel.getVisibility() == View.GONE);
            assertEquals("Local test ticket server", text(halfway, R.id.txt_webserviceip_name));

            subnetSearch(halfway);

            // After a restart a real account logs in through the halfway server (the environment
            // list names only unreachable hosts).
            resetSingletons();
            // Fresh singletons and a login with another account. The assertions expect this login
            // to go through the halfway address and return a token.
            main = online("demo_user", "<PASSWORD>");
            Configuration configuration = ConfigurationDAO.getInstance(main).getConfiguration();
            assertEquals("http://127.0.0.1:8080", configuration.getFinalUrl());
            assertNotNull("logged in with a token from the stand-in", configuration.getToken());
            halfway = row(settings(main), R.id.halfway_server_config);
            assertTrue(check(halfway, R.id.ch_webservice_active).isChecked());
            assertEquals("Local test ticket server", text(halfway, R.id.txt_webserviceip_name));
        }
    }

    /**
     * The automatic search sweeps the subnet of the Wi-Fi address (127.0.0.1 here) with the prefix
     * of the second address of the local host's interface. It is only pressed when that stays
     * within 127.0.0.0/24 (at most 254 requests, all to loopback).
     */
    private static void subnetSearch(Activity halfway) throws Exception {
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        ReflectionHelpers.callInstanceMethod(wifi, "setInetAddress",
                ClassParameter.from(InetAddress.class, InetAddress.getByName("127.0.0.1")));
        shadowOf((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        int bits;
        try {
            // Prefix length of the second address on the interface that holds the local host's
            // address. get(1) throws when there is only one address, and getByInetAddress can give
            // null; both cases end in -1 below.
            bits = NetworkInterface.getByInetAddress(Inet4Address.getLocalHost())
                    .getInterfaceAddresses().get(1).getNetworkPrefixLength();
        } catch (Exception e) {
            bits = -1; // the code gives up before any request
        }
        System.out.println("Subnet search would sweep 127.0.0.1/" + bits);
        // Prefixes 0 to 23 are skipped: a /16, for example, would mean 65,534 hosts.
        if (bits >= 0 && bits < 24) {
            return; // a sweep wider than /24: stop before probing
        }
        // Unchecked and then checked again so the change listener fires with true even if the box
        // was already on; setChecked with an unchanged value does not notify it.
        check(halfway, R.id.ch_webservice_active).setChecked(false);
        check(halfway, R.id.ch_webservice_active).setChecked(true);
        halfway.findViewById(R.id.btn_automatic_search_ip).performClick();
        // For prefixes 24 to 30 the search is expected to find the server and hide the panel. For
        // -1, 31 or 32 the failure dialog is expected instead.
        if (bits >= 24 && bits <= 30) {
            View panel = halfway.findViewById(R.id.ll_vertical_webservice);
            waitFor(() -> panel.getVisibility() == View.GONE, 60);
        } else {
            String title = halfway.getString(R.string.fail_search_dialog_title);
            waitFor(() -> title.equals(String.valueOf(shadowOf(latestAlert()).getTitle())), 60);
        }
    }

    @Test
    public void deviceSettingsAndConfigurationQr() throws Exception {
        // A fixed Android ID, so the id on the device screen and the copy on the clipboard can be
        // compared with it.
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "4f2a9c0d11e7b356");
        Activity list = settings(online());
        clickText(list, list.getString(R.string.device));
        Activity device = follow(list);
        String id = text(device, R.id.device_id_text);
        assertEquals("4f2a9c0d11e7b356", id);
        // Tapping the id copies it to the clipboard as the first item of the primary clip.
        device.findViewById(R.id.device_id_text).performClick();
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(id, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        type(device, R.id.access_gate_device, "5");
        type(device, R.id.id_room_device, "12");

        clickText(device, device.getString(R.string.QRCode));
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_image) != null);
        // The QR image is written to a qr folder under the app's data directory, and exactly one
        // file is expected while the dialog shows.
        File[] qr = new File(app().getApplicationInfo().dataDir, "qr").listFiles();
        assertEquals(1, qr.length);
        press(ShadowDialog.getLatestDialog(), OK);
        // qr[0] was listed before OK was pressed, so this checks that the same file is now gone.
        assertFalse("QR file removed on OK", qr[0].exists());

        MainActivity main = restart();
        Configuration configuration = ConfigurationDAO.getInstance(main).getConfiguration();
        // Webservice on (as the halfway screen leaves it): leaving without a gate is refused.
        configuration.setWebserviceActive(true);
        ConfigurationDAO.getInstance(main).saveHalfwayServerConfig();
        list = settings(main);
        clickText(list, list.getString(R.string.device));
        device = follow(list);
        assertEquals("5", text(device, R.id.access_gate_device));
        assertEquals("12", text(device, R.id.id_room_device));
        // With the gate emptied, pressing up shows the gate warning instead of closing the screen.
        type(device, R.id.access_gate_device, "");
        up(device);
        assertEquals(device.getString(R.string.fail_access_gate_title),
                shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
        assertFalse(device.isFinishing());

        // A room id beyond the int range is no room, as an empty field is.
        type(device, R.id.id_room_device, "99999999999");
        // Checked on the configuration read after the restart, right after typing, while the
        // device screen is still open.
        assertEquals(Integer.valueOf(-1), configuration.getIdRoom());

        // Leaving while the QR is being made: it is not shown, and no image is left behind.
        type(device, R.id.access_gate_device, "5");
        // AsyncTasks are queued in background instead of being run, so the QR task starts only
        // after up() has finished the screen.
        List<Runnable> background = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        try {
            clickText(device, device.getString(R.string.QRCode));
            up(device);
            assertTrue(device.isFinishing());
            // Runs the queued QR task by hand, then idles so its result reaches the finished
            // screen.
            background.remove(0).run();
            shadowIdle();
        } finally {
            // Restores the default executor even if a step fails, so later tests run AsyncTasks
            // normally.
            ShadowPausedAsyncTask.overrideExecutor(null);
        }
        assertEquals(0, new File(app().getApplicationInfo().dataDir, "qr").listFiles().length);
    }
}
