package es.caldevel.controlacceso.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;
import android.util.Log;

import es.caldevel.controlacceso.app.Palco4Application;
import es.caldevel.controlacceso.data.Configuration;

import java.util.Locale;

/**
 * Device facts reported to the web service with the reader status.
 */
public class HardwareInfoUtils {

    private static final String LOG_TAG = "HardwareInfoUtils";

    /**
     * Settings.Secure.ANDROID_ID, which stays the same for this app until a factory reset.
     */
    public static String getDeviceUuid(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Battery charge in percent, read from the sticky battery broadcast. Null when there is none.
     */
    public static Integer getBatteryLevel(Context context) {
        Intent batteryStatus = context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (batteryStatus == null) {
            return null;
        }
        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        if (level < 0 || scale <= 0) {
            return null;
        }
        return level * 100 / scale;
    }

    /**
     * Wi-Fi address as dotted text, "0.0.0.0" when not on Wi-Fi.
     */
    public static String getIpWifiAddess(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return Formatter.formatIpAddress(wifiManager.getConnectionInfo().getIpAddress());
    }

    /**
     * Wi-Fi signal on a scale of 0 to 4.
     */
    public static Integer getSignalLevel(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return WifiManager.calculateSignalLevel(wifiManager.getConnectionInfo().getRssi(), 5);
    }

    /**
     * versionName of the installed package, or null if it cannot be read.
     */
    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(LOG_TAG, "[getAppVersion] fail reading apk version. " + e.getMessage());
            return null;
        }
    }

    /**
     * Stores the user's country code (upper case, e.g. "ES") in the configuration: the mobile
     * network's country, or the device locale's when there is no network country.
     */
    public static void loadUserLocation(Configuration configuration) {
        String country = null;
        TelephonyManager telephonyManager = (TelephonyManager) Palco4Application.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            country = telephonyManager.getNetworkCountryIso();
        }
        if (country == null || country.isEmpty()) {
            country = Locale.getDefault().getCountry();
        }
        configuration.setUserCountry(country.toUpperCase(Locale.ROOT));
    }
}
