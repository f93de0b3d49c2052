package es.caldevel.controlacceso.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import es.caldevel.controlacceso.activities.MainActivity;
import es.caldevel.controlacceso.app.Constants;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.regex.Pattern;

public class NetworkUtil {

    private static final String LOG_TAG = "NetworkUtil";

    private static final Pattern IP_ADDRESS_PATTERN = Pattern.compile(
            "^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");

    // Labels of 1 to 63 letters, digits or inner hyphens, ending in an alphabetic top-level label.
    private static final Pattern DOMAIN_PATTERN = Pattern.compile(
            "^(?=.{1,253}$)([A-Za-z0-9]([A-Za-z0-9-]{0,61}[A-Za-z0-9])?\\.)+[A-Za-z]{2,63}$");

    /**
     * True when the active network is connected, whatever its transport.
     */
    public static boolean hayInternet(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * IPv4 dotted quad, each part 0 to 255 without leading zeros.
     */
    public static boolean validateIpAddress(String ip) {
        return IP_ADDRESS_PATTERN.matcher(ip).matches();
    }

    public static boolean isValidDomain(String domain) {
        return DOMAIN_PATTERN.matcher(domain).matches();
    }

    /**
     * GET of base[:port] + checkDir. Returns the trimmed body on a 2xx answer, otherwise null, also when
     * the host cannot be reached within timeoutMs. Blocking, so it must run off the UI thread.
     */
    public static String tryConnectToURL(String base, Integer port, String checkDir, Integer timeoutMs) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(base + (port != null ? ":" + port : "") + checkDir);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(timeoutMs);
            connection.setReadTimeout(timeoutMs);

            int responseCode = connection.getResponseCode();
            if (responseCode < 200 || responseCode > 299) {
                return null;
            }

            // The helper ends every line with '\n', so the trailing one is dropped.
            return FileUtil.convertStreamToString(connection.getInputStream()).trim();
        } catch (Exception e) {
            Log.d(LOG_TAG, "[tryConnectToURL] no answer from " + base + ": " + e.getMessage());
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Schedules the shared ConnCheckerTask every CONN_WAIT_TIME_SECS ms on a new Timer, handed to
     * the task so quit() can cancel it. A task that already has its timer is scheduled and is left
     * as it is, since a TimerTask can be scheduled only once.
     */
    public static void startConnectivityCheckerTask(MainActivity activity) {
        ConnCheckerTask connCheckerTask = ConnCheckerTask.getConnCheckerTask(activity);
        if (connCheckerTask.getTimer() != null) {
            return;
        }

        Timer timer = new Timer();
        connCheckerTask.setTimer(timer);
        timer.scheduleAtFixedRate(connCheckerTask, 0, Constants.CONN_WAIT_TIME_SECS);
    }
}
