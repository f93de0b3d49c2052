/*
 * Reads and writes settings in a private SharedPreferences file named at construction, behind the
 * ConfigurationParser interface. Each getter returns the stored value or the given default. Each
 * setter opens a fresh editor, writes one key and calls apply, so later reads see the value at
 * once while the disk write runs in the background.
 */
package es.caldevel.controlacceso.util.appUtil;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Configuration parser for Android app.
 */
public class AndroidConfigurationParser implements ConfigurationParser{
    private Context context;
    private SharedPreferences appSettings;


    /**
     * Only a Context is accepted. Any other object leaves appSettings null, and every later get or
     * set then throws NullPointerException.
     */
    public AndroidConfigurationParser(Object applicationObject, String preferenceName) {
        if (applicationObject instanceof Context) {
            context = (Context) applicationObject;
            appSettings = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        }
    }

    public String getProperty(String key, String defaultValue){
        return appSettings.getString(key, defaultValue);
    }

    /**
     * A null defaultValue is unboxed for getInt and throws NullPointerException. A key stored
     * under another type makes SharedPreferences throw ClassCastException.
     */
    public Integer getProperty(String key, Integer defaultValue){
        return appSettings.getInt(key, defaultValue);
    }

    public Boolean getProperty(String key, Boolean defaultValue){
        return appSettings.getBoolean(key, defaultValue);
    }

    public void setProperty(String key, String value){
        appSettings.edit().putString(key, value).apply();
    }

    public void setProperty(String key, Integer value){
        appSettings.edit().putInt(key, value).apply();
    }

    public void setProperty(String key, Boolean value){
        appSettings.edit().putBoolean(key, value).apply();
    }
}
