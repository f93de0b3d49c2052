package es.caldevel.controlacceso.activities.configuration;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import es.caldevel.controlacceso.R;
import es.caldevel.controlacceso.activities.BaseActivity;

/**
 * Clase que contiene la información relacionada con la versión de la aplicación
 */
public class AboutConfig extends BaseActivity {

    /**
     * Application TAG
     */
    private static final String LOG_TAG = "Palco4_AboutConf";

    /**
     * Control para visualizar la versión de la aplicación y el código correspondiente
     */
    private TextView tvVersionApp;

    /**
     * Inicializa los elementos y setea la información con respecto a la versión de la App y código de la App.<br/>
     * Inicializa la barra de menú
     * @param savedInstanceState estado de la actividad
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_config);
        // Views must be looked up before the version text is set below, otherwise tvVersionApp is
        // still null.
        initViews();

        toolbarBase = (Toolbar) findViewById(R.id.toolbarBase);

        // Stays empty if the package lookup fails, so the version field is shown blank.
        String formattedVersion = "";

        try {
            PackageInfo pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            int verCode = pInfo.versionCode;
            // Quoted name and code joined by an underscore; versionName "2.1" with versionCode 15
            // gives '2.1_15'.
            formattedVersion = "'" + version + "_" + verCode + "'";
        } catch (PackageManager.NameNotFoundException e) {
            // The error is only logged and the screen still opens, with the empty text.
            Log.e(LOG_TAG, "[AboutConfig.onCreate] fail showing apk version. " + e.getMessage());
        }
        tvVersionApp.setText(formattedVersion);

        //Set toolbar and title
        if (toolbarBase != null) {
            //Display toolbar
            setSupportActionBar(toolbarBase);

            if(getSupportActionBar() != null) {
                //Hide default toolbar title
                getSupportActionBar().setDisplayShowTitleEnabled(false);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);

                //Show about version title
                TextView toolbarTitle = (TextView) findViewById(R.id.tv_toolbar_title);
                toolbarTitle.setVisibility(View.VISIBLE);
                toolbarTitle.setText(R.string.about_version);
            }

        }

        initListeners();
    }

    /**
     * Acción para volver hacia atrás
     * @return true
     */
    @Override
    public boolean onSupportNavigateUp(){
        onBackPressed();
        return true;
    }

    /**
     * Inicializa los elementos necesarios para postprocesar la información
     */
    private void initViews(){
        tvVersionApp = (TextView) findViewById(R.id.tv_version_app);
    }

    /**
     * Inicializa los listeners necesarios para postprocesar la información
     */
    private void initListeners(){}
}
