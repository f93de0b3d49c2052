/*
 * Shows a splash layout for two seconds, then opens the mode chooser with a fade transition. The
 * wait uses a Timer, so the database setup, configuration load and location lookup in the task run
 * on the timer's thread rather than the UI thread. Finishing the splash removes it from the back
 * stack.
 */
package es.caldevel.controlacceso.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import es.caldevel.controlacceso.R;
import es.caldevel.controlacceso.dao.ConfigurationDAO;
import es.caldevel.controlacceso.dao.DatabaseManager;
import es.caldevel.controlacceso.data.Configuration;
import es.caldevel.controlacceso.util.HardwareInfoUtils;

import java.util.Timer;
import java.util.TimerTask;

public class SplashScreenActivity extends BaseActivity {

    /**
     * Delay in milliseconds before the timer task runs.
     */
    private final static int SPLASH_SCREEN_DURATION = 2000;

    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash_screen);

        timer = new Timer();
        timer.schedule( new TimerTask()
       {
            public void run()
            {
                // Called for its effect of creating the shared database manager before any DAO is
                // used.
                DatabaseManager.getInstance();

                ConfigurationDAO configurationDao = ConfigurationDAO.getInstance(getApplicationContext());
                Configuration configuration = configurationDao.getConfiguration();

                // Get location user
                HardwareInfoUtils.loadUserLocation(configuration);

                Intent intent = new Intent().setClass(SplashScreenActivity.this, SelectScreenActivity.class);
                startActivity(intent);
                finish();
                // The task runs only once, so the timer is cancelled and purged here to end its
                // thread.
                timer.cancel();
                timer.purge();
                overridePendingTransition(R.anim.transition_fade_in, R.anim.transition_fade_out);
            }
        }
        , SPLASH_SCREEN_DURATION);
    }

    /**
     * Leaving during the delay (Back) cancels the timer, so the chooser is not opened afterwards.
     */
    @Override
    protected void onDestroy() {
        timer.cancel();
        super.onDestroy();
    }

}
