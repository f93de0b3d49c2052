/*
 * Application subclass that holds process-wide state. It keeps a static context set in onCreate,
 * references to the main activity and an offline visitor session, and session values for
 * connection, login, URL, token and settings flags. Other classes reach it by casting the
 * application context, as Commands does.
 */
package es.caldevel.controlacceso.app;

import android.app.Application;
import android.content.Context;
import android.widget.Toast;

public class Palco4Application extends Application {
    /**
     * Stays null until setContextMainActivity is called; Commands reads it once in its
     * constructor.
     */
    private Context mainAcitivtyContext;
    private Context offlineVisitorSession;
    /**
     * The boxed flags start as false and the strings as empty, so the getters return non-null
     * values until a setter stores null.
     */
    private Boolean connected = false;
    private Boolean logged = false;
    private String url = "";
    private String token = "";
    private Boolean settingsSended = false;
    private Boolean settingsHasChanged = false;

    /**
     * Null until onCreate runs; getAppContext returns it to code that has no Context at hand.
     */
    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
    }

    public void makeToast(String message, int length) {
        // Uses the application context, so the toast does not depend on any activity still being
        // alive.
        Toast.makeText(getApplicationContext(), message, length).show();
    }

    public Boolean getConnected() {
        return connected;
    }

    public void setConnected(Boolean value) {
        connected = value;
    }

    public Boolean getLogged() {
        return logged;
    }

    public void setLoggged(Boolean value) {
        logged = value;
    }

    public void setContextMainActivity(Context context) {
        mainAcitivtyContext = context;
    }

    public Context getMainAcitivtyContext() {
        return mainAcitivtyContext;
    }

    public Context getOfflineVisitorSession() {
        return offlineVisitorSession;
    }

    public void setOfflineVisitorSession(Context offlineVisitorSession) {
        this.offlineVisitorSession = offlineVisitorSession;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public Boolean getSettingsSended() {
        return settingsSended;
    }

    public void setSettingsSended(Boolean settingsSended) {
        this.settingsSended = settingsSended;
    }

    public Boolean getSettingsHasChanged() {
        return settingsHasChanged;
    }

    public void setSettingsHasChanged(Boolean settingsHasChanged) {
        this.settingsHasChanged = settingsHasChanged;
    }

    public static Context getAppContext() {
        return appContext;
    }
}
