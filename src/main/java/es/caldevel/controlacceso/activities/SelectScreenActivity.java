/*
 * Lets the user choose between online and offline modes, and on start may forward straight to one
 * of them based on the stored isOnline value. Value 1 opens the login screen, and value 2 opens
 * the offline session list if any offline sessions exist, or else the main screen with the
 * qrSession flag. This forwarding is skipped once when the stored app version is not 113; the
 * current version is saved instead, so the chooser is shown. The chooser layout is set even after
 * forwarding, so it stays underneath the started screen.
 */
package es.caldevel.controlacceso.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import es.caldevel.controlacceso.R;
import es.caldevel.controlacceso.activities.offline.OfflineSesionesActivity;
import es.caldevel.controlacceso.dao.InternalConfDAO;
import es.caldevel.controlacceso.dao.SessionDAO;
import es.caldevel.controlacceso.data.InternalConf;

public class SelectScreenActivity extends BaseActivity {

    private static final String LOG_TAG = "Palco4_SelectSActivity";
    private Button button;
    private InternalConf internalConf;
    private InternalConfDAO internalConfDAO;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature has to be requested before any content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        Boolean isNewVersion = Boolean.FALSE;

        internalConfDAO = InternalConfDAO.getInstance(getApplicationContext());
        internalConf = internalConfDAO.getInternalConf();
        // the saved version differs from the current version code
        if (internalConf.getSavedAppVersion().intValue() != 113) {
            isNewVersion = Boolean.TRUE;
            internalConfDAO.saveCurrentVersion();
        }

        // Both forwarding checks use the same isNewVersion flag, so at most one of them can fire
        // on a given start.
        if (internalConf.getIsOnline() == 1 && !isNewVersion) {
            Intent loginActivity = new Intent(this, LoginActivity.class);
            startActivity(loginActivity);
        }

        if (internalConf.getIsOnline() == 2 && !isNewVersion) {
            SessionDAO sessionDao = SessionDAO.getInstance(this);
            if (sessionDao.isSessionOfflineNotEmpty())
            {
                Intent sesionActivity = new Intent(this, OfflineSesionesActivity.class);
                sesionActivity.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(sesionActivity);
            }
            else
            {
                Intent mainActivity = new Intent(this, MainActivity.class);
                mainActivity.putExtra("qrSession", true);
                startActivity(mainActivity);
            }
        }
        
        setContentView(R.layout.activity_select_screen);
    }

    /**
     * Always goes to login, whatever mode is stored.
     */
    public void onlineOption(View view)
    {
        Intent loginActivity = new Intent(this, LoginActivity.class);
        startActivity(loginActivity);
    }

    /**
     * Uses the same rule as the automatic offline forwarding: the session list if offline sessions
     * are stored, otherwise the main screen with qrSession set to true.
     */
    public void offlineOption(View view)
    {
        SessionDAO sessionDao = SessionDAO.getInstance(this);
        if (sessionDao.isSessionOfflineNotEmpty())
        {
            Intent sesionActivity = new Intent(this, OfflineSesionesActivity.class);
            sesionActivity.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(sesionActivity);
        }
        else
        {
            Intent mainActivity = new Intent(this, MainActivity.class);
            mainActivity.putExtra("qrSession", true);
            startActivity(mainActivity);
        }
    }

    public void openWebsite(View view)
    {
        // The clicked view's tag must hold the URL as a String, and it is opened with whatever app
        // handles ACTION_VIEW for it.
        String url = (String) view.getTag();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
    }

}
