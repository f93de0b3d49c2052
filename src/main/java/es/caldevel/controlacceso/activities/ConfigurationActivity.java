package es.caldevel.controlacceso.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import es.caldevel.controlacceso.R;
import es.caldevel.controlacceso.activities.configuration.AboutConfig;
import es.caldevel.controlacceso.activities.configuration.DeviceConfActivity;
import es.caldevel.controlacceso.activities.configuration.GeneralConfActivity;
import es.caldevel.controlacceso.activities.configuration.HalfwayServerConfActivity;
import es.caldevel.controlacceso.activities.configuration.OfflineConfActivity;
import es.caldevel.controlacceso.activities.configuration.OnlineConfActivity;
import es.caldevel.controlacceso.dao.ConfigurationDAO;
import es.caldevel.controlacceso.data.Configuration;
import es.caldevel.controlacceso.util.LvConfigurationAdapter;

/**
 * Clase que muestra la lista de apartados de configuración. Cada fila abre su pantalla, salvo la
 * del modo tótem, que lo activa o desactiva. La fila del dispositivo, fuera de la lista, abre la
 * configuración del dispositivo.
 */
public class ConfigurationActivity extends BaseActivity {
    /**
     * Lista de apartados de configuración
     */
    private ListView lvConfiguration;

    /**
     * Configuration
     */
    private Configuration configuration;
    /**
     * Configuration DAO
     */
    private ConfigurationDAO configurationDAO;

    /**
     * Inicializa la lista de apartados y la barra de menú
     * @param savedInstanceState estado de la actividad
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configuration);
        initViews();

        configurationDAO = ConfigurationDAO.getInstance(this);
        configuration = configurationDAO.getConfiguration();

        lvConfiguration.setAdapter(new LvConfigurationAdapter(this));

        toolbarBase = (Toolbar) findViewById(R.id.toolbarBase);

        //Set toolbar and title
        if (toolbarBase != null) {
            //Display toolbar
            setSupportActionBar(toolbarBase);

            if(getSupportActionBar() != null) {
                //Hide default toolbar title
                getSupportActionBar().setDisplayShowTitleEnabled(false);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);

                //Show configuration title
                TextView toolbarTitle = (TextView) findViewById(R.id.tv_toolbar_title);
                toolbarTitle.setVisibility(View.VISIBLE);
                toolbarTitle.setText(R.string.configuration_title);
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
     * Inicializa los elementos de la vista
     */
    private void initViews(){
        lvConfiguration = (ListView) findViewById(R.id.lv_configuration);
    }

    /**
     * Each row carries the id LvConfigurationAdapter gave it, which tells the section apart.
     */
    private void initListeners(){
        lvConfiguration.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (view.getId()) {
                    case R.id.general_config:
                        startActivity(new Intent(ConfigurationActivity.this, GeneralConfActivity.class));
                        break;
                    case R.id.offline_config:
                        startActivity(new Intent(ConfigurationActivity.this, OfflineConfActivity.class));
                        break;
                    case R.id.online_config:
                        startActivity(new Intent(ConfigurationActivity.this, OnlineConfActivity.class));
                        break;
                    case R.id.totem_config:
                        toggleTotemMode();
                        break;
                    case R.id.halfway_server_config:
                        startActivity(new Intent(ConfigurationActivity.this, HalfwayServerConfActivity.class));
                        break;
                    case R.id.about_config:
                        startActivity(new Intent(ConfigurationActivity.this, AboutConfig.class));
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Activa o desactiva el modo tótem y lo guarda
     */
    private void toggleTotemMode(){
        configuration.setTotemMode(!configuration.getTotemMode());
        configurationDAO.saveTotemConfig();
        application.setSettingsHasChanged(true);
        application.makeToast(getString(configuration.getTotemMode() ? R.string.totem_mode_enabled : R.string.totem_mode_disabled), Toast.LENGTH_SHORT);
    }

    /**
     * Abre la configuración del dispositivo (puerta de acceso, sala e identificador)
     * @param view vista pulsada
     */
    public void deviceConfiguration(View view) {
        startActivity(new Intent(this, DeviceConfActivity.class));
    }
}
