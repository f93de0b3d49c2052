/*
 * Listens for connectivity-change broadcasts and copies the current internet availability, as
 * reported by NetworkUtil.hayInternet, into a flag on the application object.
 */
package es.caldevel.controlacceso.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;

import es.caldevel.controlacceso.app.Palco4Application;

@SuppressWarnings("EmptyMethod")
public class NetworkChangeReceiver extends BroadcastReceiver {

    //Global
    private Palco4Application application;

    public NetworkChangeReceiver() {
        super();
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {

        // The application is fetched on the first broadcast and cached for later ones; the cast
        // requires the app's application class to be Palco4Application.
        if (application == null) application = (Palco4Application) context.getApplicationContext();

        // Broadcasts with any other action leave the flag untouched.
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {

            if (NetworkUtil.hayInternet(context)){
                application.setConnected(true);
                Log.d("Palco4_NetworkChange", "Connected - State_change");
            } else {
                application.setConnected(false);
                Log.d("Palco4_NetworkChange", "Disconnected - State_change");
            }
        }
    }
}
