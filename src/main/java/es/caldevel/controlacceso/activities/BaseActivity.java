package es.caldevel.controlacceso.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import es.caldevel.controlacceso.app.Palco4Application;

/**
 * Common parent of every activity. It keeps the application object at hand and the toolbar that
 * each screen looks up from its own layout.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * The running application. Set at the start of onCreate, so subclasses can use it as soon as
     * their call to super.onCreate returns.
     */
    protected Palco4Application application;

    /**
     * Toolbar of the screen. Each subclass assigns it from R.id.toolbarBase and passes it to
     * setSupportActionBar.
     */
    protected Toolbar toolbarBase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // getApplication() is already valid here, so the field is filled before anything that
        // super.onCreate may trigger.
        application = (Palco4Application) getApplication();
        super.onCreate(savedInstanceState);
    }
}
