package es.caldevel.controlacceso.activities.configuration;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import es.caldevel.controlacceso.R;
import es.caldevel.controlacceso.activities.BaseActivity;
import es.caldevel.controlacceso.app.Constants;
import es.caldevel.controlacceso.dao.ConfigurationDAO;
import es.caldevel.controlacceso.dao.InternalConfDAO;
import es.caldevel.controlacceso.data.Configuration;
import es.caldevel.controlacceso.data.InternalConf;

/**
 * Clase para poder setear la configuración general referente a la configuración de lector
 */
public class GeneralConfActivity extends BaseActivity {
    /**
     * Application TAG
     */
    private static final String LOG_TAG = "Configuration_Palco4";

    /**
     * Switch para asociar la opción que permite sonido
     */
    private Switch sSound;
    /**
     * Switch para asociar la opción de información extra
     */
    private Switch sExtraInfo;
    /**
     * Switch para asociar la opción que permite trabajar con autofocus
     */
    private Switch sAutofocus;
    /**
     * Switch para asociar la opción de confirmación de cierre
     */
    private Switch sHasCloseConfirmation;
    /**
     * Switch para asociar la opción que permite mostrar el icono del modo salida
     */
    private Switch sShowExitModeIcon;
    /**
     * Control para setear el tiempo de auto exit
     */
    private EditText eTAutoExitTime;
    /**
     * Control para asociar la configuración de si el usuario tiene permisos para borrar logs
     */
    private Switch canDeleteLocalLogs;

    /**
     * Configuration
     */
    private Configuration configuration;
    /**
     * Configuration DAO
     */
    private ConfigurationDAO configurationDAO;

    /**
     * Internal Configuration DAO
     */
    private InternalConfDAO internalConfDAO;

    /**
     * Internal configuration
     */
    private InternalConf internalConf;


    /**
     * Inicializa los atributos necesarios para inicializar las distintas vistas
     * @param savedInstanceState estado de la actividad
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_general_configuration);
        // Views are looked up first because the saved values are applied to them right after.
        initViews();

        configurationDAO = ConfigurationDAO.getInstance(this);
        configuration = configurationDAO.getConfiguration();

        //Get internal config
        internalConfDAO = InternalConfDAO.getInstance(getApplicationContext());
        internalConf = internalConfDAO.getInternalConf();

        sSound.setChecked(configuration.hasSound());
        sExtraInfo.setChecked(configuration.hasExtraInfo());
        sAutofocus.setChecked(configuration.getAutofocus());
        // This option comes from the internal configuration, not from Configuration, and is saved
        // through InternalConfDAO.
        sShowExitModeIcon.setChecked(internalConf.getExitModeIcon());
        canDeleteLocalLogs.setChecked(configuration.getCanDeleteLocalLogs());

        // With close confirmation on, the auto-exit time cannot be edited. The
        // sHasCloseConfirmation listener keeps the two in step after this.
        if (configuration.getHasCloseConfirmation()) {
            sHasCloseConfirmation.setChecked(true);
            eTAutoExitTime.setEnabled(false);
        }

        // A null time leaves the field empty.
        if (configuration.getAutoExitTime() != null) {
            eTAutoExitTime.setText(String.valueOf(configuration.getAutoExitTime()));
        }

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

                //Show General Configuration title
                TextView toolbarTitle = (TextView) findViewById(R.id.tv_toolbar_title);
                toolbarTitle.setVisibility(View.VISIBLE);
                toolbarTitle.setText(R.string.general);
            }

        }

        // Attached after the initial setChecked and setText calls, so restoring the saved state
        // does not save it again or mark the settings as changed.
        initListeners();
    }

    /**
     * Acción para volver a activity anterior
     * @return true
     */
    @Override
    public boolean onSupportNavigateUp(){
        onBackPressed();
        return true;
    }

    /**
     * Inicializa los controles que permitirán visualizar la información
     */
    private void initViews(){
        sSound = (Switch)findViewById(R.id.general_conf_sound);
        sExtraInfo = (Switch)findViewById(R.id.general_conf_extra_info);
        sAutofocus = (Switch)findViewById(R.id.general_conf_autofocus);
        sHasCloseConfirmation = (Switch)findViewById(R.id.general_conf_has_close_confirmation);
        sShowExitModeIcon = (Switch) findViewById(R.id.general_conf_exit_mode_icon);
        eTAutoExitTime = (EditText)findViewById(R.id.general_conf_et_auto_exit_time);
        canDeleteLocalLogs = (Switch)findViewById(R.id.general_conf_can_delete_local_logs);
    }

    /**
     * Inicializa los listeners necesario para poder asocar los controles a los campos de la configuración
     */
    private void initListeners(){
        sSound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                configuration.setSound(isChecked);
                configurationDAO.saveSoundConfig();
                application.setSettingsHasChanged(true);
            }
        });

        sExtraInfo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                configuration.setExtraInfo(isChecked);
                configurationDAO.saveExtraConfig();
                application.setSettingsHasChanged(true);
            }
        });

        sAutofocus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                configuration.setAutofocus(isChecked);
                configurationDAO.saveAutofocusConfig();
                application.setSettingsHasChanged(true);
            }
        });

        sHasCloseConfirmation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                configuration.setHasCloseConfirmation(isChecked);
                configurationDAO.saveHasCloseConfirmation();
                application.setSettingsHasChanged(true);

                // The time field stays editable only while close confirmation is off.
                eTAutoExitTime.setEnabled(!isChecked);
            }
        });

        sShowExitModeIcon.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unlike the other switches, this one does not mark the settings as changed.
                internalConf.setExitModeIcon(isChecked);
                internalConfDAO.saveExitModeIcon();
            }
        });

        canDeleteLocalLogs.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                configuration.setCanDeleteLocalLogs(isChecked);
                // Saves the whole configuration instead of a single field.
                configurationDAO.saveConfiguration();
                application.setSettingsHasChanged(true);
            }
        });
        eTAutoExitTime.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                //If the "Has Close Confirmation" is unchecked we set the auto exit time
                if(!sHasCloseConfirmation.isChecked()) {
                    try {
                        // Empty, non-numeric or out-of-int-range text makes Integer.valueOf throw,
                        // and the time falls back to 3. Clearing the field therefore saves 3, not
                        // null.
                        configuration.setAutoExitTime(Integer.valueOf(s.toString()));
                    } catch (Exception e) {
                        configuration.setAutoExitTime(Constants.AUTO_TIME_EXIT);
                        Log.e(LOG_TAG, "[GENERAL CONF ACTIVITY] Error while parsing Auto Time Exit. " + e.getMessage());
                    }
                    // Saved on every text change, including when the fallback value is used.
                    configurationDAO.saveAutoExitTime();
                    application.setSettingsHasChanged(true);
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });

    }
}
