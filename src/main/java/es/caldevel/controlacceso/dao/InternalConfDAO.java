package es.caldevel.controlacceso.dao;

import android.content.Context;
import android.content.SharedPreferences;

import es.caldevel.controlacceso.data.InternalConf;

/**
 * This component only manages the information about the internal configuration of the application and its data is saved or retrieved from Shared Preferences.
 */
public class InternalConfDAO {
    private static final String LOG_TAG = "InternalConfDAO_Palco4";
    private static final String TABLE_NAME_INTERNALCONF = "internalConf";
    private static final String KEY_IS_MINIMAL = "is_minimal";
    private static final String KEY_IS_ONLINE = "is_online";
    private static final String KEY_SAVED_APP_VERSION = "last_version";
    private static final String KEY_CONF_ICON = "conf_icon";
    private static final String KEY_SHUTDOWN_ICON = "shutdown_icon";
    private static final String KEY_EXIT_MODE = "exit_mode";
    private static final String KEY_USER = "user";
    private static final String KEY_PASS = "pass";

    private static final String KEY_IS_ALL_HIDDEN = "is_all_hidden";

    private static InternalConfDAO instance;
    private Context appContext;
    /**
     * Filled from preferences on the first getInternalConf call. The save methods read from it, so
     * that call must come before any of them.
     */
    private InternalConf internal = null; //Data temporal from Preferences

    /**
     * Method that allows to get an object of InternalConfDAO
     *
     * @param context
     * @return instance
     */
    public static InternalConfDAO getInstance(Context context) {
        // Later calls replace the stored context, so the most recent caller's context is used for
        // preference access.
        if (instance == null) {
            instance = new InternalConfDAO(context);
        } else {
            instance.appContext = context;
        }

        return instance;
    }

    private InternalConfDAO(Context context) {
        this.appContext = context;
    }

    /**
     * Method that allows to get an internal configuration object
     *
     * @return internal - Complete internal configuration object
     */
    public InternalConf getInternalConf() {
        // Preferences are read only once. After that the cached object is returned, and edits made
        // to it are what the save methods write.
        if (internal == null) {
            internal = getInternalConfFromPreferences();
        }
        return internal;
    }

    /**
     * Generic method that allows saving a set of data of the internal configuration object.
     */
    public void saveInternalConf() {
        //Se guarda el estado de toogle de menos o mas opciones (Configurado / Plegado)
        saveIconsConf();
        saveIsMinimal();
        saveIsAllHidden();
    }

    /**
     * Reference method to save an object into InternalConfDAO
     *
     * @param internalConf - Complete internal configuration object
     */
    public void saveInternalConfIntoDAO(InternalConf internalConf) {
        saveInternalConfDAO(internalConf);
    }

    /**
     * Method that allows saving the online state of the internal configuration
     */
    public void saveAppState() {
        //Se guarda si estaba online u offline
        SharedPreferences preferences = appContext.getSharedPreferences(TABLE_NAME_INTERNALCONF, appContext.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        // This pattern is repeated in every save method. apply() removes the key from the
        // in-memory preferences at once, so the getX read below falls back to the default, which
        // is the object's current value. The put therefore stores the object's value instead of
        // the old stored one.
        editor.remove(KEY_IS_ONLINE);
        editor.apply();

        editor.putInt(KEY_IS_ONLINE, preferences.getInt(KEY_IS_ONLINE, internal.getIsOnline()));
        editor.apply();
    }

    /**
     * Method that allows saving the configuration and exit icon state
     */
    private void saveIconsConf() {
        SharedPreferences preferences = appContext.getSharedPreferences(TABLE_NAME_INTERNALCONF, appContext.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        editor.remove(KEY_CONF_ICON);
        editor.remove(KEY_SHUTDOWN_ICON);
        editor.remove(KEY_EXIT_MODE);

        editor.apply();

        editor.putBoolean(KEY_CONF_ICON, preferences.getBoolean(KEY_CONF_ICON, internal.getConfIcon()));
        editor.putBoolean(KEY_SHUTDOWN_ICON, preferences.getBoolean(KEY_SHUTDOWN_ICON, internal.getShutdownIcon()));
        editor.putBoolean(KEY_EXIT_MODE, preferences.getBoolean(KEY_EXIT_MODE, internal.getExitModeIcon()));

        editor.apply();
    }

    /**
     * Method that allows to save the exit mode icon
     */
    public void saveExitModeIcon() {
        SharedPreferences preferences = appContext.getSharedPreferences(TABLE_NAME_INTERNALCONF, appContext.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        editor.remove(KEY_EXIT_MODE);

        editor.apply();

        editor.putBoolean(KEY_EXIT_MODE, preferences.getBoolean(KEY_EXIT_MODE, internal.getExitModeIcon()));

        editor.apply();
    }

    /**
     * Method that allows saving status of reduced configuration zone
     */
    private void saveIsMinimal() {
        SharedPreferences preferences = appContext.getSharedPreferences(TABLE_NAME_INTERNALCONF, appContext.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        editor.remove(KEY_IS_MINIMAL);

        editor.apply();

        editor.putInt(KEY_IS_MINIMAL, preferences.getInt(KEY_IS_MINIMAL, internal.getIsMinimal()));

        editor.apply();
    }

    private void saveIsAllHidden() {
        SharedPreferences preferences = appContext.getSharedPreferences(TABLE_NAME_INTERNALCONF, appContext.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(KEY_IS_ALL_HIDDEN);
        editor.apply();

        editor.putInt(KEY_IS_ALL_HIDDEN, preferences.getInt(KEY_IS_ALL_HIDDEN, internal.getIsAllHidden()));
        editor.apply();
    }

    /**
     * Method to save the current APK version
     */
    public void saveCurrentVersion() {
        SharedPreferences preferences = appContext.getSharedPreferences(TABLE_NAME_INTERNALCONF, appContext.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        editor.remove(KEY_SAVED_APP_VERSION);
        editor.apply();

        // Always writes the same fixed version number, whatever is stored.
        editor.putInt(KEY_SAVED_APP_VERSION, 113);

        editor.apply();
    }

    /**
     * Method that allows to save the user and password that will be used if automatic configuration of the token access is activated.
     */
    public void saveUser() {
        SharedPreferences preferences = appContext.getSharedPreferences(TABLE_NAME_INTERNALCONF, appContext.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        editor.remove(KEY_USER);
        editor.remove(KEY_PASS);

        editor.apply();

        editor.putString(KEY_USER, preferences.getString(KEY_USER, internal.getUser()));
        editor.putString(KEY_PASS, preferences.getString(KEY_PASS, internal.getPass()));

        editor.apply();
    }

    /**
     * Method that allows saving the object in the Preferences
     *
     * @param internalConf
     */
    private void saveInternalConfDAO(InternalConf internalConf) {
        // Writes the given object over the stored preferences through the same
        // remove-then-read-default pattern. Keys that are not removed first (is_all_hidden,
        // last_version) keep any stored value, because the read finds that value before it falls
        // back to the default.
        SharedPreferences preferences = appContext.getSharedPreferences(TABLE_NAME_INTERNALCONF, appContext.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        editor.remove(KEY_IS_MINIMAL);
        editor.remove(KEY_CONF_ICON);
        editor.remove(KEY_SHUTDOWN_ICON);
        editor.remove(KEY_IS_ONLINE);
        editor.remove(KEY_USER);
        editor.remove(KEY_PASS);
        editor.remove(KEY_EXIT_MODE);

        editor.apply();

        editor.putInt(KEY_IS_MINIMAL, preferences.getInt(KEY_IS_MINIMAL, internalConf.getIsMinimal()));
        editor.putInt(KEY_IS_ONLINE, preferences.getInt(KEY_IS_ONLINE, internalConf.getIsOnline()));
        editor.putBoolean(KEY_CONF_ICON, preferences.getBoolean(KEY_CONF_ICON, internalConf.getConfIcon()));
        editor.putBoolean(KEY_SHUTDOWN_ICON, preferences.getBoolean(KEY_SHUTDOWN_ICON, internalConf.getShutdownIcon()));
        editor.putString(KEY_USER, preferences.getString(KEY_USER, internalConf.getUser()));
        editor.putString(KEY_PASS, preferences.getString(KEY_PASS, internalConf.getPass()));
        editor.putInt(KEY_IS_ALL_HIDDEN, preferences.getInt(KEY_IS_ALL_HIDDEN, internalConf.getIsAllHidden()));
        editor.putBoolean(KEY_EXIT_MODE, preferences.getBoolean(KEY_EXIT_MODE, internalConf.getExitModeIcon()));
        editor.putInt(KEY_SAVED_APP_VERSION, preferences.getInt(KEY_SAVED_APP_VERSION, 113));

        editor.apply();
    }

    /**
     * Generic method that allows to get an object configuration internal saved in shared preferences
     *
     * @return internal
     */
    private InternalConf getInternalConfFromPreferences() {
        // A new InternalConf supplies the defaults for keys that were never stored.
        InternalConf internalConf = new InternalConf();

        SharedPreferences preferences = this.appContext.getSharedPreferences(TABLE_NAME_INTERNALCONF, Context.MODE_PRIVATE);

        internalConf.setConfIcon(preferences.getBoolean(KEY_CONF_ICON, internalConf.getConfIcon()));
        internalConf.setShutdownIcon(preferences.getBoolean(KEY_SHUTDOWN_ICON, internalConf.getShutdownIcon()));
        internalConf.setExitModeIcon(preferences.getBoolean(KEY_EXIT_MODE, internalConf.getExitModeIcon()));
        internalConf.setIsOnline(preferences.getInt(KEY_IS_ONLINE, internalConf.getIsOnline()));
        internalConf.setUser(preferences.getString(KEY_USER, internalConf.getUser()));
        internalConf.setPass(preferences.getString(KEY_PASS, internalConf.getPass()));
        internalConf.setIsMinimal(preferences.getInt(KEY_IS_MINIMAL, internalConf.getIsMinimal()));
        internalConf.setIsAllHidden(preferences.getInt(KEY_IS_ALL_HIDDEN, internalConf.getIsAllHidden()));
        // Stays -1 when no version has ever been saved.
        internalConf.setSavedAppVersion(preferences.getInt(KEY_SAVED_APP_VERSION, -1));

        return internalConf;
    }

}
