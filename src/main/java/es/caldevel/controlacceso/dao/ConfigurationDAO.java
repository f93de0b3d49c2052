/*
 * Keeps the app's settings in a Configuration object and stores them in a private
 * SharedPreferences file. A single shared instance holds the latest Context and one cached
 * Configuration, which getConfiguration loads from the file on first use. Callers change that
 * cached object through its setters and then call one of the save methods. saveConfiguration and
 * saveConfigurationForDAO clear the file and rewrite every key; the other save methods overwrite
 * only the keys they name and leave the rest as they were. Reads and writes must agree on each
 * key's type, and every save except saveConfigurationForDAO needs the cache to be non-null.
 */
package es.caldevel.controlacceso.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import es.caldevel.controlacceso.data.Configuration;

public class ConfigurationDAO {
    private static final String TAG = "ConfigurationDAO";

    static final String COLUMN_KEY = "key_name";
    static final String COLUMN_VALUE = "value";
    /**
     * Used as the SharedPreferences file name by every read and write below. Changing it points
     * the class at a different, empty store, so every value would fall back to the Configuration
     * constructor's defaults.
     */
    static final String TABLE_NAME_CONFIGURATION = "configuration";

    /**
     * Each key is written with one type (string, int or boolean) and read back with the matching
     * getter. SharedPreferences throws ClassCastException when a stored value's type differs from
     * the getter used, so a key's type cannot change without also changing the stored data.
     */
    private static final String KEY_USER = "user";
    private static final String KEY_PASSWORD = "passwd";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_ID_USER = "id_user";
    private static final String KEY_MINUTES_BEFORE_SESSION = "min_before_session";
    private static final String KEY_MINUTES_AFTER_SESSION = "min_after_session";
    private static final String KEY_VENUE = "venue";
    private static final String KEY_ACCESS_GATE = "access_gate";
    private static final String KEY_SOUND = "sound";
    private static final String KEY_EXTRA_INFO = "extra_info";
    private static final String KEY_EXIT = "exit";
    private static final String KEY_URL = "url";
    private static final String KEY_DAYS_KEEP_LOCAL_DATA = "days_local_data";
    private static final String KEY_ONLINE_VALIDATION = "online_validation";
    private static final String KEY_DEVELOPMENT = "development";
    private static final String KEY_VALIDATE_TICKETS = "validate_tickets";
    private static final String KEY_VALIDATE_VOUCHERS = "validate_vouchers";
    private static final String KEY_CAMERA_ACTIVE = "camera_active";
    private static final String KEY_AUTOFOCUS = "autofocus";
    private static final String KEY_FLASH = "flash";
    private static final String KEY_MANUAL_INPUT = "manual_input";
    private static final String KEY_WEBSERVICE_ACTIVE = "sec_ws_active";
    private static final String KEY_WEBSERVICE_URL = "webservice_url";
    private static final String KEY_WEBSERVICE_NAME = "webservice_name";
    private static final String KEY_ID_ROOM = "id_room";
    private static final String KEY_AUTOEXIT_TIME = "autoexit_time";
    private static final String KEY_HAS_CLOSE_CONFIRMATION = "has_close_confirmation";
    /**
     * The online_conf_ keys sit beside the plain venue, validate and minutes keys but are stored
     * under their own names. Saving one group therefore never changes the other.
     */
    private static final String KEY_ONLINE_CONF_VENUE = "online_conf_venue";
    private static final String KEY_ONLINE_CONF_VALIDATE_TICKETS = "online_conf_validate_tickets";
    private static final String KEY_ONLINE_CONF_VALIDATE_VOUCHERS = "online_conf_validate_vouchers";
    private static final String KEY_ONLINE_CONF_DAYS_KEEP_LOCAL_DATA = "online_conf_days_keep_local_data";
    private static final String KEY_ONLINE_CONF_MINUTES_BEFORE_SESSION = "online_conf_minutes_before_session";
    private static final String KEY_ONLINE_CONF_MINUTES_AFTER_SESSION = "online_conf_minutes_after_session";
    private static final String KEY_ONLINE_CONF_ALLOW_RFID_SCAN = "online_conf_allow_rfid_scan";
    private static final String KEY_ONLINE_CONF_ALLOW_RFID_ASSOCIATION = "online_conf_allow_rfid_association";
    private static final String KEY_ONLINE_CONF_RFID_ALLOW_PROCESS_MULTIPLES_CODES = "online_conf_rfid_allow_process_multiples_codes";
    private static final String KEY_ONLINE_CONF_RFID_ALLOW_OVERWRITE_CODES = "online_conf_rfid_allow_overwrite_codes";
    private static final String KEY_ONLINE_CONF_RFID_OVERWRITE_ALL_CODES = "online_conf_rfid_overwrite_all_codes";
    private static final String KEY_CAN_DELETE_LOCAL_LOGS = "general_conf_can_delete_local_logs";
    private static final String KEY_TOTEM_MODE = "totem_conf_totem_mode";
    private static final String KEY_LAST_LOGIN_ENVIROMENT = "last_login_enviroment";

    /**
     * Shared across callers; created on the first getInstance call and never reset, so the cached
     * configuration below lives as long as the process.
     */
    private static ConfigurationDAO instance = null;
    /**
     * Replaced on every getInstance call, so reads and writes always use the Context from the most
     * recent caller.
     */
    private Context context;
    /**
     * Null until getConfiguration loads it or setConfiguration assigns it. Every save method
     * except saveConfigurationForDAO reads its values from here, so calling one of them while this
     * is null throws NullPointerException.
     */
    private Configuration configuration = null;

    /**
     * Private so instances come only from getInstance.
     */
    private ConfigurationDAO(Context context) {
        this.context = context;
    }

    /**
     * Returns the one shared instance, creating it on first use. Later calls keep the existing
     * instance and cache and only swap in the new context. For example, a second screen calling
     * this gets the same cached Configuration the first screen loaded, but later file access goes
     * through the second screen's Context.
     */
    public static ConfigurationDAO getInstance(Context context) {
        if (instance == null)
            instance = new ConfigurationDAO(context);
        else
            instance.context = context;

        return instance;
    }

    /**
     * Loads from the preferences file only while the cache is null, then returns the same object
     * every time. Setter changes a caller makes on the returned object are seen by later save
     * calls without re-reading. Changes made to the file by saveConfigurationForDAO are not picked
     * up here unless the cache is replaced.
     */
    public Configuration getConfiguration() {
        if (configuration == null)
            configuration = getConfigurationFromPreferences();

        return configuration;
    }

    /**
     * Only swaps the cache and writes nothing to disk; a save method must follow to persist it.
     * Passing null makes the next getConfiguration re-read the file.
     */
    public void setConfiguration(Configuration configuration) {
        this.configuration = configuration;
    }

    /**
     * Builds a fresh object on every call and leaves the cache untouched. A missing key keeps
     * whatever value the Configuration constructor gave that field.
     */
    Configuration getConfigurationFromPreferences() {
        Log.i(TAG, "[getConfigurationFromPreferences] Reading configuration from SharedPreferences");

        // Its constructor values act as the defaults: each getter below supplies the fallback for
        // the key being read, so a first run with an empty file yields a plain new Configuration.
        Configuration configuration = new Configuration();

        // MODE_PRIVATE keeps the file readable only by this app. The same name and mode are used
        // by every save method, so they all share one in-memory SharedPreferences instance.
        SharedPreferences preferences = context.getSharedPreferences(TABLE_NAME_CONFIGURATION, Context.MODE_PRIVATE);
        // Example: if the file has no "user" key, getString returns configuration.getUser(), so
        // setUser writes back the constructor's own value and nothing changes.
        configuration.setUser(preferences.getString(KEY_USER, configuration.getUser()));
        configuration.setPassword(preferences.getString(KEY_PASSWORD, configuration.getPassword()));
        configuration.setToken(preferences.getString(KEY_TOKEN, configuration.getToken()));
        // The int keys are read with getInt and must have been stored with putInt, as the save
        // methods do. A key stored as another type throws here instead of falling back.
        configuration.setIdUser(preferences.getInt(KEY_ID_USER, configuration.getIdUser()));
        configuration.setMinutesBeforeSession(preferences.getInt(KEY_MINUTES_BEFORE_SESSION, configuration.getMinutesBeforeSession()));
        configuration.setMinutesAfterSession(preferences.getInt(KEY_MINUTES_AFTER_SESSION, configuration.getMinutesAfterSession()));
        configuration.setVenue(preferences.getString(KEY_VENUE, configuration.getVenue()));
        configuration.setAccessGate(preferences.getString(KEY_ACCESS_GATE, configuration.getAccessGate()));
        // hasSound and hasExtraInfo supply the defaults for these two booleans, matching the
        // getters the save methods use for the same keys.
        configuration.setSound(preferences.getBoolean(KEY_SOUND, configuration.hasSound()));
        configuration.setExtraInfo(preferences.getBoolean(KEY_EXTRA_INFO, configuration.hasExtraInfo()));
        configuration.setExit(preferences.getBoolean(KEY_EXIT, configuration.getExit()));
        configuration.setUrl(preferences.getString(KEY_URL, configuration.getUrl()));
        configuration.setDaysKeepLocalData(preferences.getInt(KEY_DAYS_KEEP_LOCAL_DATA, configuration.getDaysKeepLocalData()));
        configuration.setOnlineValidation(preferences.getBoolean(KEY_ONLINE_VALIDATION, configuration.getOnlineValidation()));
        configuration.setDevelopment(preferences.getBoolean(KEY_DEVELOPMENT, configuration.getDevelopment()));
        configuration.setValidateTickets(preferences.getBoolean(KEY_VALIDATE_TICKETS, configuration.getValidateTickets()));
        configuration.setValidateVouchers(preferences.getBoolean(KEY_VALIDATE_VOUCHERS, configuration.getValidateVouchers()));
        configuration.setCameraActive(preferences.getBoolean(KEY_CAMERA_ACTIVE, configuration.getCameraActive()));
        configuration.setAutofocus(preferences.getBoolean(KEY_AUTOFOCUS, configuration.getAutofocus()));
        configuration.setFlash(preferences.getBoolean(KEY_FLASH, configuration.getFlash()));
        configuration.setManualInput(preferences.getBoolean(KEY_MANUAL_INPUT, configuration.getManualInput()));
        configuration.setWebserviceActive(preferences.getBoolean(KEY_WEBSERVICE_ACTIVE, configuration.getWebserviceActive()));
        configuration.setWebserviceUrl(preferences.getString(KEY_WEBSERVICE_URL, configuration.getWebserviceUrl()));
        configuration.setWebserviceName(preferences.getString(KEY_WEBSERVICE_NAME, configuration.getWebserviceName()));
        configuration.setIdRoom(preferences.getInt(KEY_ID_ROOM, configuration.getIdRoom()));
        configuration.setAutoExitTime(preferences.getInt(KEY_AUTOEXIT_TIME, configuration.getAutoExitTime()));
        configuration.setHasCloseConfirmation(preferences.getBoolean(KEY_HAS_CLOSE_CONFIRMATION, configuration.getHasCloseConfirmation()));
        // The online_conf_ values load independently of their plain counterparts; for example, a
        // stored "venue" does not fill onlineConfVenue when "online_conf_venue" is missing.
        configuration.setOnlineConfVenue(preferences.getString(KEY_ONLINE_CONF_VENUE, configuration.getOnlineConfVenue()));

        configuration.setOnlineConfValidateTickets(preferences.getBoolean(KEY_ONLINE_CONF_VALIDATE_TICKETS, configuration.getOnlineConfValidateTickets()));
        configuration.setOnlineConfValidateVouchers(preferences.getBoolean(KEY_ONLINE_CONF_VALIDATE_VOUCHERS, configuration.getOnlineConfValidateVouchers()));
        configuration.setOnlineConfMinutesBeforeSession(preferences.getInt(KEY_ONLINE_CONF_MINUTES_BEFORE_SESSION, configuration.getOnlineConfMinutesBeforeSession()));
        configuration.setOnlineConfMinutesAfterSession(preferences.getInt(KEY_ONLINE_CONF_MINUTES_AFTER_SESSION, configuration.getOnlineConfMinutesAfterSession()));
        // The five RFID flags are loaded together here and saved together by
        // saveRfidAssociationOnlineConf or by the full saves.
        configuration.setOnlineConfAllowRfidScan(preferences.getBoolean(KEY_ONLINE_CONF_ALLOW_RFID_SCAN, configuration.getOnlineConfAllowRfidScan()));
        configuration.setOnlineConfAllowRfidAssociation(preferences.getBoolean(KEY_ONLINE_CONF_ALLOW_RFID_ASSOCIATION, configuration.getOnlineConfAllowRfidAssociation()));
        configuration.setOnlineConfRfidAllowProcessMultipleCodes(preferences.getBoolean(KEY_ONLINE_CONF_RFID_ALLOW_PROCESS_MULTIPLES_CODES, configuration.getOnlineConfRfidAllowProcessMultipleCodes()));
        configuration.setOnlineConfRfidAllowOverwriteCodes(preferences.getBoolean(KEY_ONLINE_CONF_RFID_ALLOW_OVERWRITE_CODES, configuration.getOnlineConfRfidAllowOverwriteCodes()));
        configuration.setOnlineConfRfidOverwriteAllCodes(preferences.getBoolean(KEY_ONLINE_CONF_RFID_OVERWRITE_ALL_CODES, configuration.getOnlineConfRfidOverwriteAllCodes()));
        configuration.setCanDeleteLocalLogs(preferences.getBoolean(KEY_CAN_DELETE_LOCAL_LOGS, configuration.getCanDeleteLocalLogs()));
        configuration.setTotemMode(preferences.getBoolean(KEY_TOTEM_MODE, configuration.getTotemMode()));

        // The last key read; it is also the only key saveLogin writes.
        configuration.setLastLoginEnviroment(preferences.getString(KEY_LAST_LOGIN_ENVIROMENT, configuration.getLastLoginEnviroment()));

        // The caller decides whether to cache the result; getConfiguration is the path that does.
        return configuration;
    }

    /**
     * Persists the given object, not the cached one, so the cache stays as it was. If the cache
     * was already loaded, getConfiguration keeps returning its older values after this call until
     * setConfiguration replaces them.
     */
    public void saveConfigurationForDAO(Configuration configuration) {
        Log.i(TAG, "[saveConfiguration] Saving configuration");

        // clear() is queued before the puts, and the editor commits both together, so every key
        // not written below is removed.
        SharedPreferences.Editor editor = context.getSharedPreferences(TABLE_NAME_CONFIGURATION, Context.MODE_PRIVATE).edit().clear();
        // A null string passed to putString removes that key. The next load then falls back to the
        // Configuration default for that field instead of reading null back.
        editor.putString(KEY_USER, configuration.getUser());
        editor.putString(KEY_PASSWORD, configuration.getPassword());
        editor.putString(KEY_TOKEN, configuration.getToken());
        editor.putInt(KEY_ID_USER, configuration.getIdUser());
        editor.putInt(KEY_MINUTES_BEFORE_SESSION, configuration.getMinutesBeforeSession());
        editor.putInt(KEY_MINUTES_AFTER_SESSION, configuration.getMinutesAfterSession());
        editor.putString(KEY_VENUE, configuration.getVenue());
        editor.putString(KEY_ACCESS_GATE, configuration.getAccessGate());
        // The boolean keys are written with the same getters that supplied their read defaults, so
        // a save followed by a fresh load returns equal values.
        editor.putBoolean(KEY_SOUND, configuration.hasSound());
        editor.putBoolean(KEY_EXTRA_INFO, configuration.hasExtraInfo());
        editor.putBoolean(KEY_EXIT, configuration.getExit());
        editor.putString(KEY_URL, configuration.getUrl());
        editor.putInt(KEY_DAYS_KEEP_LOCAL_DATA, configuration.getDaysKeepLocalData());
        editor.putBoolean(KEY_ONLINE_VALIDATION, configuration.getOnlineValidation());
        editor.putBoolean(KEY_DEVELOPMENT, configuration.getDevelopment());
        editor.putBoolean(KEY_VALIDATE_TICKETS, configuration.getValidateTickets());
        editor.putBoolean(KEY_VALIDATE_VOUCHERS, configuration.getValidateVouchers());
        editor.putBoolean(KEY_CAMERA_ACTIVE, configuration.getCameraActive());
        editor.putBoolean(KEY_AUTOFOCUS, configuration.getAutofocus());
        editor.putBoolean(KEY_FLASH, configuration.getFlash());
        editor.putBoolean(KEY_MANUAL_INPUT, configuration.getManualInput());
        editor.putBoolean(KEY_WEBSERVICE_ACTIVE, configuration.getWebserviceActive());
        editor.putString(KEY_WEBSERVICE_URL, configuration.getWebserviceUrl());
        editor.putString(KEY_WEBSERVICE_NAME, configuration.getWebserviceName());
        editor.putInt(KEY_ID_ROOM, configuration.getIdRoom());
        editor.putInt(KEY_AUTOEXIT_TIME, configuration.getAutoExitTime());
        editor.putBoolean(KEY_HAS_CLOSE_CONFIRMATION, configuration.getHasCloseConfirmation());
        // Plain and online_conf_ values are written side by side under separate keys, keeping the
        // two groups apart on disk.
        editor.putString(KEY_ONLINE_CONF_VENUE, configuration.getOnlineConfVenue());
        editor.putBoolean(KEY_ONLINE_CONF_VALIDATE_TICKETS, configuration.getOnlineConfValidateTickets());
        editor.putBoolean(KEY_ONLINE_CONF_VALIDATE_VOUCHERS, configuration.getOnlineConfValidateVouchers());
        editor.putInt(KEY_ONLINE_CONF_MINUTES_BEFORE_SESSION, configuration.getOnlineConfMinutesBeforeSession());
        editor.putInt(KEY_ONLINE_CONF_MINUTES_AFTER_SESSION, configuration.getOnlineConfMinutesAfterSession());
        editor.putBoolean(KEY_ONLINE_CONF_ALLOW_RFID_SCAN, configuration.getOnlineConfAllowRfidScan());
        editor.putBoolean(KEY_ONLINE_CONF_ALLOW_RFID_ASSOCIATION, configuration.getOnlineConfAllowRfidAssociation());
        editor.putBoolean(KEY_ONLINE_CONF_RFID_ALLOW_PROCESS_MULTIPLES_CODES, configuration.getOnlineConfRfidAllowProcessMultipleCodes());
        editor.putBoolean(KEY_ONLINE_CONF_RFID_ALLOW_OVERWRITE_CODES, configuration.getOnlineConfRfidAllowOverwriteCodes());
        editor.putBoolean(KEY_ONLINE_CONF_RFID_OVERWRITE_ALL_CODES, configuration.getOnlineConfRfidOverwriteAllCodes());
        editor.putBoolean(KEY_CAN_DELETE_LOCAL_LOGS, configuration.getCanDeleteLocalLogs());
        editor.putBoolean(KEY_TOTEM_MODE, configuration.getTotemMode());
        editor.putString(KEY_LAST_LOGIN_ENVIROMENT, configuration.getLastLoginEnviroment());
        // apply updates the in-memory preferences at once and writes to disk in the background. A
        // getConfigurationFromPreferences call made right after sees the new values even before
        // the file is written.
        editor.apply();
    }

    /**
     * Writes the cached configuration, so it must be loaded or set first. This is the method that
     * keeps the file matched to what getConfiguration returns.
     */
    public void saveConfiguration() {
        Log.i(TAG, "[saveConfiguration] Saving configuration");

        // Same clear-then-rewrite as saveConfigurationForDAO, but from the cached configuration,
        // so the stored file mirrors that object key for key.
        SharedPreferences.Editor editor = context.getSharedPreferences(TABLE_NAME_CONFIGURATION, Context.MODE_PRIVATE).edit().clear();
        // The same key-and-type pairs as saveConfigurationForDAO. Keeping the two lists identical
        // keeps the two full saves from dropping or retyping a key.
        editor.putString(KEY_USER, configuration.getUser());
        editor.putString(KEY_PASSWORD, configuration.getPassword());
        editor.putString(KEY_TOKEN, configuration.getToken());
        editor.putInt(KEY_ID_USER, configuration.getIdUser());
        editor.putInt(KEY_MINUTES_BEFORE_SESSION, configuration.getMinutesBeforeSession());
        editor.putInt(KEY_MINUTES_AFTER_SESSION, configuration.getMinutesAfterSession());
        editor.putString(KEY_VENUE, configuration.getVenue());
        editor.putString(KEY_ACCESS_GATE, configuration.getAccessGate());
        editor.putBoolean(KEY_SOUND, configuration.hasSound());
        editor.putBoolean(KEY_EXTRA_INFO, configuration.hasExtraInfo());
        editor.putBoolean(KEY_EXIT, configuration.getExit());
        editor.putString(KEY_URL, configuration.getUrl());
        editor.putInt(KEY_DAYS_KEEP_LOCAL_DATA, configuration.getDaysKeepLocalData());
        editor.putBoolean(KEY_ONLINE_VALIDATION, configuration.getOnlineValidation());
        editor.putBoolean(KEY_DEVELOPMENT, configuration.getDevelopment());
        editor.putBoolean(KEY_VALIDATE_TICKETS, configuration.getValidateTickets());
        editor.putBoolean(KEY_VALIDATE_VOUCHERS, configuration.getValidateVouchers());
        editor.putBoolean(KEY_CAMERA_ACTIVE, configuration.getCameraActive());
        editor.putBoolean(KEY_AUTOFOCUS, configuration.getAutofocus());
        editor.putBoolean(KEY_FLASH, configuration.getFlash());
        editor.putBoolean(KEY_MANUAL_INPUT, configuration.getManualInput());
        editor.putBoolean(KEY_WEBSERVICE_ACTIVE, configuration.getWebserviceActive());
        editor.putString(KEY_WEBSERVICE_URL, configuration.getWebserviceUrl());
        editor.putString(KEY_WEBSERVICE_NAME, configuration.getWebserviceName());
        editor.putInt(KEY_ID_ROOM, configuration.getIdRoom());
        editor.putInt(KEY_AUTOEXIT_TIME, configuration.getAutoExitTime());
        editor.putBoolean(KEY_HAS_CLOSE_CONFIRMATION, configuration.getHasCloseConfirmation());
        editor.putString(KEY_ONLINE_CONF_VENUE, configuration.getOnlineConfVenue());
        editor.putBoolean(KEY_ONLINE_CONF_VALIDATE_TICKETS, configuration.getOnlineConfValidateTickets());
        editor.putBoolean(KEY_ONLINE_CONF_VALIDATE_VOUCHERS, configuration.getOnlineConfValidateVouchers());
        editor.putInt(KEY_ONLINE_CONF_MINUTES_BEFORE_SESSION, configuration.getOnlineConfMinutesBeforeSession());
        editor.putInt(KEY_ONLINE_CONF_MINUTES_AFTER_SESSION, configuration.getOnlineConfMinutesAfterSession());
        editor.putBoolean(KEY_ONLINE_CONF_ALLOW_RFID_SCAN, configuration.getOnlineConfAllowRfidScan());
        editor.putBoolean(KEY_ONLINE_CONF_ALLOW_RFID_ASSOCIATION, configuration.getOnlineConfAllowRfidAssociation());
        editor.putBoolean(KEY_ONLINE_CONF_RFID_ALLOW_PROCESS_MULTIPLES_CODES, configuration.getOnlineConfRfidAllowProcessMultipleCodes());
        editor.putBoolean(KEY_ONLINE_CONF_RFID_ALLOW_OVERWRITE_CODES, configuration.getOnlineConfRfidAllowOverwriteCodes());
        editor.putBoolean(KEY_ONLINE_CONF_RFID_OVERWRITE_ALL_CODES, configuration.getOnlineConfRfidOverwriteAllCodes());
        editor.putBoolean(KEY_CAN_DELETE_LOCAL_LOGS, configuration.getCanDeleteLocalLogs());
        editor.putBoolean(KEY_TOTEM_MODE, configuration.getTotemMode());
        editor.putString(KEY_LAST_LOGIN_ENVIROMENT, configuration.getLastLoginEnviroment());
        // Because clear was queued on this editor, keys not put above are gone once this applies.
        editor.apply();
    }

    /**
     * Updates one key and keeps everything else, since no clear is queued. For example, after a
     * login sets lastLoginEnviroment on the cached object, this call stores only that value.
     */
    public void saveLogin() {
        Log.i(TAG, "[saveConfiguration] Login configuration saving");

        // No clear here or in any of the single-setting saves below; each overwrites only its own
        // keys.
        SharedPreferences.Editor editor = context.getSharedPreferences(TABLE_NAME_CONFIGURATION, Context.MODE_PRIVATE).edit();
        editor.putString(KEY_LAST_LOGIN_ENVIROMENT, configuration.getLastLoginEnviroment());
        editor.apply();
    }

    /**
     * Writes the online_validation flag together with five online_conf_ values (venue, ticket and
     * voucher flags, minutes before and after). The RFID flags are not included; they are saved by
     * saveRfidAssociationOnlineConf.
     */
    public void saveOnlineValidationConfig() {
        Log.i(TAG, "[saveConfiguration] Online validation configuration");
        SharedPreferences.Editor editor = context.getSharedPreferences(TABLE_NAME_CONFIGURATION, Context.MODE_PRIVATE).edit();
        editor.putBoolean(KEY_ONLINE_VALIDATION, configuration.getOnlineValidation());
        editor.putString(KEY_ONLINE_CONF_VENUE, configuration.getOnlineConfVenue());
        editor.putBoolean(KEY_ONLINE_CONF_VALIDATE_TICKETS, configuration.getOnlineConfValidateTickets());
        editor.putBoolean(KEY_ONLINE_CONF_VALIDATE_VOUCHERS, configuration.getOnlineConfValidateVouchers());
        editor.putInt(KEY_ONLINE_CONF_MINUTES_BEFORE_SESSION, configuration.getOnlineConfMinutesBeforeSession());
        editor.putInt(KEY_ONLINE_CONF_MINUTES_AFTER_SESSION, configuration.getOnlineConfMinutesAfterSession());
        editor.apply();
    }

    /**
     * Stores only the days-to-keep count from the cached configuration as an int.
     */
    public void saveDaysKeepLocaDataConfig() {
        Log.i(TAG, "[saveConfiguration] Days keep local data configuration");
        SharedPreferences.Editor editor = context.getSharedPreferences(TABLE_NAME_CONFIGURATION, Context.MODE_PRIVATE).edit();
        editor.putInt(KEY_DAYS_KEEP_LOCAL_DATA, configuration.getDaysKeepLocalData());
        editor.apply();
    }

    /**
     * Despite the name, this stores the int minutes-after-session value, not a date.
     */
    public void saveDateAfterConfig() {
        Log.i(TAG, "[saveConfiguration] Minutes after session configuration");
        SharedPreferences.Editor editor = context.getSharedPreferences(TABLE_NAME_CONFIGURATION, Context.MODE_PRIVATE).edit();
        editor.putInt(KEY_MINUTES_AFTER_SESSION, configuration.getMinutesAfterSession());
        editor.apply();
    }

    /**
     * Stores the int minutes-before-session value; paired with saveDateAfterConfig for the other
     * end of the window.
     */
    public void saveDateBeforeConfig() {
        Log.i(TAG, "[saveConfiguration] Minutes before session configuration");
        SharedPreferences.Editor editor = context.getSharedPreferences(TABLE_NAME_CONFIGURATION, Context.MODE_PRIVATE).edit();
        editor.putInt(KEY_MINUTES_BEFORE_SESSION, configuration.getMinutesBeforeSession());
        editor.apply();
    }

    /**
     * Stores the access gate string. A null value removes the key, so the next load uses the
     * constructor default.
     */
    public void saveAccessGate() {
        Log.i(TAG, "[saveConfiguration] AccessGate configuration");
        SharedPreferences.Editor editor = context.getSharedPreferences(TABLE_NAME_CONFIGURATION, Context.MODE_PRIVATE).edit();
        editor.putString(KEY_ACCESS_GATE, configuration.getAccessGate());
        editor.apply();
    }

    /**
     * Writes the validate_vouchers flag, read back by setValidateVouchers on load.
     */
    public void saveProductsConfig() {
        Log.i(TAG, "[saveConfiguration] Vouchers configuration");
        SharedPreferences.Editor editor = context.getSharedPreferences(TABLE_NAME_CONFIGURATION, Context.MODE_PRIVATE).edit();
        editor.putBoolean(KEY_VALIDATE_VOUCHERS, configuration.getValidateVouchers());
        editor.apply();
    }

    /**
     * Writes the validate_tickets flag only; the online_conf_ ticket flag is saved separately by
     * saveTicketsOnlineConf.
     */
    public void saveTicketsConfig() {
        Log.i(TAG, "[saveConfiguration] Tickets configuration");
        SharedPreferences.Editor editor = context.getSharedPreferences(TABLE_NAME_CONFIGURATION, Context.MODE_PRIVATE).edit();
        editor.putBoolean(KEY_VALIDATE_TICKETS, configuration.getValidateTickets());
        editor.apply();
    }

    /**
     * Stores the plain venue string; the online_conf_ venue is saved by saveVenueOnlineConf.
     */
    public void saveVenueConfig() {
        Log.i(TAG, "[saveConfiguration] Venue configuration");
        SharedPreferences.Editor editor = context.getSharedPreferences(TABLE_NAME_CONFIGURATION, Context.MODE_PRIVATE).edit();
        editor.putString(KEY_VENUE, configuration.getVenue());
        editor.apply();
    }

    /**
     * Stores whether the camera is active; flash and autofocus have their own save methods.
     */
    public void saveCameraConfig() {
        Log.i(TAG, "[saveConfiguration] Camera configuration");
        SharedPreferences.Editor editor = context.getSharedPreferences(TABLE_NAME_CONFIGURATION, Context.MODE_PRIVATE).edit();
        editor.putBoolean(KEY_CAMERA_ACTIVE, configuration.getCameraActive());
        editor.apply();
    }

    /**
     * Writes only the flash flag.
     */
    public void saveFlashConfig() {
        Log.i(TAG, "[saveConfiguration] Flash configuration");
        SharedPreferences.Editor editor = context.getSharedPreferences(TABLE_NAME_CONFIGURATION, Context.MODE_PRIVATE).edit();
        editor.putBoolean(KEY_FLASH, configuration.getFlash());
        editor.apply();
    }

    /**
     * Stores the value from hasSound, the same accessor used as the read default.
     */
    public void saveSoundConfig() {
        Log.i(TAG, "[saveConfiguration] Sound configuration");
        SharedPreferences.Editor editor = context.getSharedPreferences(TABLE_NAME_CONFIGURATION, Context.MODE_PRIVATE).edit();
        editor.putBoolean(KEY_SOUND, configuration.hasSound());
        editor.apply();
    }

    /**
     * Stores the value from hasExtraInfo under the extra_info key.
     */
    public void saveExtraConfig() {
        Log.i(TAG, "[saveConfiguration] Extra configuration");
        SharedPreferences.Editor editor = context.getSharedPreferences(TABLE_NAME_CONFIGURATION, Context.MODE_PRIVATE).edit();
        editor.putBoolean(KEY_EXTRA_INFO, configuration.hasExtraInfo());
        editor.apply();
    }

    /**
     * Writes the boolean from getExit under the exit key.
     */
    public void saveOutputConfig() {
        Log.i(TAG, "[saveConfiguration] Output configuration");
        SharedPreferences.Editor editor = context.getSharedPreferences(TABLE_NAME_CONFIGURATION, Context.MODE_PRIVATE).edit();
        editor.putBoolean(KEY_EXIT, configuration.getExit());
        editor.apply();
    }

    /**
     * Stores the int room id; read back with getInt, so it must stay an int.
     */
    public void saveIdRoomConfig() {
        Log.i(TAG, "[saveConfiguration] IdRoom configuration");
        SharedPreferences.Editor editor = context.getSharedPreferences(TABLE_NAME_CONFIGURATION, Context.MODE_PRIVATE).edit();
        editor.putInt(KEY_ID_ROOM, configuration.getIdRoom());
        editor.apply();
    }

    /**
     * Writes only the autofocus flag from the cached configuration.
     */
    public void saveAutofocusConfig() {
        Log.i(TAG, "[saveConfiguration] Autofocus configuration");
        SharedPreferences.Editor editor = context.getSharedPreferences(TABLE_NAME_CONFIGURATION, Context.MODE_PRIVATE).edit();
        editor.putBoolean(KEY_AUTOFOCUS, configuration.getAutofocus());
        editor.apply();
    }

    /**
     * Writes the three webservice values (active flag, name and URL) in one editor, so they reach
     * the in-memory store together rather than one by one.
     */
    public void saveHalfwayServerConfig() {
        Log.i(TAG, "[saveConfiguration] HalfwayServer configuration");
        SharedPreferences.Editor editor = context.getSharedPreferences(TABLE_NAME_CONFIGURATION, Context.MODE_PRIVATE).edit();
        editor.putBoolean(KEY_WEBSERVICE_ACTIVE, configuration.getWebserviceActive());
        editor.putString(KEY_WEBSERVICE_NAME, configuration.getWebserviceName());
        editor.putString(KEY_WEBSERVICE_URL, configuration.getWebserviceUrl());
        editor.apply();
    }

    /**
     * Stores the auto-exit time as an int under autoexit_time.
     */
    public void saveAutoExitTime() {
        Log.i(TAG, "[saveConfiguration] AutoExitTime configuration");
        SharedPreferences.Editor editor = context.getSharedPreferences(TABLE_NAME_CONFIGURATION, Context.MODE_PRIVATE).edit();
        editor.putInt(KEY_AUTOEXIT_TIME, configuration.getAutoExitTime());
        editor.apply();
    }

    /**
     * Writes the close-confirmation flag read by getHasCloseConfirmation.
     */
    public void saveHasCloseConfirmation() {
        Log.i(TAG, "[saveConfiguration] HasCloseConfirmation configuration");
        SharedPreferences.Editor editor = context.getSharedPreferences(TABLE_NAME_CONFIGURATION, Context.MODE_PRIVATE).edit();
        editor.putBoolean(KEY_HAS_CLOSE_CONFIRMATION, configuration.getHasCloseConfirmation());
        editor.apply();
    }

    /**
     * Stores onlineConfVenue; leaves the plain venue key untouched.
     */
    public void saveVenueOnlineConf() {
        Log.i(TAG, "[saveOnlineConfVenue] Venue configuration");
        SharedPreferences.Editor editor = context.getSharedPreferences(TABLE_NAME_CONFIGURATION, Context.MODE_PRIVATE).edit();
        editor.putString(KEY_ONLINE_CONF_VENUE, configuration.getOnlineConfVenue());
        editor.apply();
    }

    /**
     * Online counterpart of saveDateBeforeConfig, stored under its own online_conf_ key.
     */
    public void saveDateBeforeOnlineConf() {
        Log.i(TAG, "[saveDateBeforeOnlineConf] Minutes before session configuration");
        SharedPreferences.Editor editor = context.getSharedPreferences(TABLE_NAME_CONFIGURATION, Context.MODE_PRIVATE).edit();
        editor.putInt(KEY_ONLINE_CONF_MINUTES_BEFORE_SESSION, configuration.getOnlineConfMinutesBeforeSession());
        editor.apply();
    }

    /**
     * Online counterpart of saveDateAfterConfig, stored under its own online_conf_ key.
     */
    public void saveDateAfterOnlineConf() {
        Log.i(TAG, "[saveDateAfterOnlineConf] Minutes after session configuration");
        SharedPreferences.Editor editor = context.getSharedPreferences(TABLE_NAME_CONFIGURATION, Context.MODE_PRIVATE).edit();
        editor.putInt(KEY_ONLINE_CONF_MINUTES_AFTER_SESSION, configuration.getOnlineConfMinutesAfterSession());
        editor.apply();
    }

    /**
     * Writes only the online_conf_ ticket-validation flag.
     */
    public void saveTicketsOnlineConf() {
        Log.i(TAG, "[saveTicketsOnlineConf] Tickets configuration");
        SharedPreferences.Editor editor = context.getSharedPreferences(TABLE_NAME_CONFIGURATION, Context.MODE_PRIVATE).edit();
        editor.putBoolean(KEY_ONLINE_CONF_VALIDATE_TICKETS, configuration.getOnlineConfValidateTickets());
        editor.apply();
    }

    /**
     * Writes only the online_conf_ voucher-validation flag.
     */
    public void saveProductsOnlineConf() {
        Log.i(TAG, "[saveProductsOnlineConf] Vouchers configuration");
        SharedPreferences.Editor editor = context.getSharedPreferences(TABLE_NAME_CONFIGURATION, Context.MODE_PRIVATE).edit();
        editor.putBoolean(KEY_ONLINE_CONF_VALIDATE_VOUCHERS, configuration.getOnlineConfValidateVouchers());
        editor.apply();
    }

    /**
     * Saves all five RFID flags together in one editor, covering scan, association, multiple codes
     * and both overwrite options.
     */
    public void saveRfidAssociationOnlineConf() {
        Log.i(TAG, "[saveRfidAssociationOnlineConf] Rfid association configuration");
        SharedPreferences.Editor editor = context.getSharedPreferences(TABLE_NAME_CONFIGURATION, Context.MODE_PRIVATE).edit();
        editor.putBoolean(KEY_ONLINE_CONF_ALLOW_RFID_SCAN, configuration.getOnlineConfAllowRfidScan());
        editor.putBoolean(KEY_ONLINE_CONF_ALLOW_RFID_ASSOCIATION, configuration.getOnlineConfAllowRfidAssociation());
        editor.putBoolean(KEY_ONLINE_CONF_RFID_ALLOW_PROCESS_MULTIPLES_CODES, configuration.getOnlineConfRfidAllowProcessMultipleCodes());
        editor.putBoolean(KEY_ONLINE_CONF_RFID_ALLOW_OVERWRITE_CODES, configuration.getOnlineConfRfidAllowOverwriteCodes());
        editor.putBoolean(KEY_ONLINE_CONF_RFID_OVERWRITE_ALL_CODES, configuration.getOnlineConfRfidOverwriteAllCodes());
        editor.apply();
    }

    /**
     * Writes only the totem-mode flag from the cached configuration. Unlike the other save methods
     * it logs nothing.
     */
    public void saveTotemConfig(){
        SharedPreferences.Editor editor = context.getSharedPreferences(TABLE_NAME_CONFIGURATION, Context.MODE_PRIVATE).edit();
        editor.putBoolean(KEY_TOTEM_MODE, configuration.getTotemMode());
        editor.apply();
    }
}
