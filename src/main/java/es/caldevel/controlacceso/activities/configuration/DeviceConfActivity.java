package es.caldevel.controlacceso.activities.configuration;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import es.caldevel.controlacceso.R;
import es.caldevel.controlacceso.activities.BaseActivity;
import es.caldevel.controlacceso.app.Commands;
import es.caldevel.controlacceso.dao.ConfigurationDAO;
import es.caldevel.controlacceso.data.Configuration;
import es.caldevel.controlacceso.util.FileUtil;
import es.caldevel.controlacceso.util.HardwareInfoUtils;
import es.caldevel.controlacceso.util.QRCreator;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * Clase que genera un View con los campos de identificación del dispositivo
 */
public class DeviceConfActivity extends BaseActivity {
    /**
     * Application TAG
     */
    private static final String LOG_TAG = "Configuration_Palco4";
    /**
     * Control para poder setear el campo de Access Gate y asociarlo a la configuración
     */
    private EditText etAccessGate;
    /**
     * Control para mostrar el Device Id y poder copiarlo al portapapeles al pulsar sobre el campo
     */
    private TextView deviceId;
    /**
     * Control para poder setear el idRoom y asociarlo a la configuración
     */
    private EditText etIdRoom;
    /**
     * Atributo para poder acceder a las propiedades de configuración del dispositivo
     */
    private Configuration configuration;
    /**
     * Atributo necesario para acceder a los campos de la base de datos relacionados con la configuración del dispositivo
     */
    private ConfigurationDAO configurationDAO;
    /**
     * Contexto de la actividad
     */
    Context context;

    /**
     * Inicializa los atributos necesarios para poder set/get las propiedades de la configuración
     * @param savedInstanceState estado de la actividad
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_configuration);
        context = this;

        //Get app configuration (access gate and idRoom)
        configurationDAO = ConfigurationDAO.getInstance(this);
        configuration = configurationDAO.getConfiguration();
        initViews();

        deviceId.setText(HardwareInfoUtils.getDeviceUuid(application.getApplicationContext()));

        // With the webservice active, the access gate can only be typed as digits.
        if (configuration.getWebserviceActive()) {
            etAccessGate.setInputType(InputType.TYPE_CLASS_NUMBER);
        }

        // "-1" marks an unset access gate, the same as null; in both cases the field is left
        // empty.
        if (configuration.getAccessGate() != null && !configuration.getAccessGate().equalsIgnoreCase("-1")) {
            etAccessGate.setText(configuration.getAccessGate());
        }

        // -1 marks an unset room id, so the field starts empty instead of showing it.
        if (configuration.getIdRoom() != null && configuration.getIdRoom() != -1) {
            etIdRoom.setText(String.valueOf(configuration.getIdRoom()));
        }
        // Listeners are attached only after the saved values are filled in, so the setText calls
        // above do not write back through the DAO or mark the settings as changed.
        initListeners();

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

                //Show device title
                TextView toolbarTitle = (TextView) findViewById(R.id.tv_toolbar_title);
                toolbarTitle.setVisibility(View.VISIBLE);
                toolbarTitle.setText(R.string.device);
            }

        }
    }

    /**
     * Inicializa los controles necesarios para poder rellenar los campos del idRoom, accessGate y el deviceId
     */
    private void initViews(){
        etAccessGate = (EditText) findViewById(R.id.access_gate_device);
        etIdRoom = (EditText) findViewById(R.id.id_room_device);
        deviceId = (TextView) findViewById(R.id.device_id_text);

    }

    /**
     * Inicializa los listener necesarios. El listener de acceso a los controles para asociarlos a la configuración,
     * así como el listener para poder copiar el deviceId al pulsar sobre el control relacionado
     */
    private void initListeners(){
        this.etAccessGate.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // An emptied field stores null rather than "", which onCreate and
                // onSupportNavigateUp both treat as unset.
                if (s.toString().equalsIgnoreCase("")) {
                    configuration.setAccessGate(null);
                    // Every text change is saved at once and marks the settings as changed.
                    configurationDAO.saveAccessGate();
                    application.setSettingsHasChanged(true);
                } else {
                    configuration.setAccessGate(s.toString());
                    configurationDAO.saveAccessGate();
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
        deviceId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager clipboard = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
                // The copied text is whatever the field shows, which is the UUID set in onCreate.
                ClipData clip = ClipData.newPlainText("Device Id", deviceId.getText());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(context, "Copied to clipboard", Toast.LENGTH_SHORT).show();
            }
        });

        this.etIdRoom.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // An emptied field stores the -1 value that onCreate treats as "no room".
                if (s.toString().equalsIgnoreCase("")) {
                    configuration.setIdRoom(-1);
                    configurationDAO.saveIdRoomConfig();
                    application.setSettingsHasChanged(true);
                } else {
                    // Text that is no int (beyond its range, or a lone sign) is no room either.
                    try {
                        configuration.setIdRoom(Integer.valueOf(s.toString()));
                    } catch (NumberFormatException e) {
                        configuration.setIdRoom(-1);
                    }
                    configurationDAO.saveIdRoomConfig();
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

    /**
     * Gestión de la lógica una vez el usuario cierra la pestaña de diálogo
     * <br><br> En caso de que el dispositivo tenga el Access Gate vacío mostrará un Alert
     * @return true
     */
    @Override
    public boolean onSupportNavigateUp(){
        // The keyboard is hidden first so it is not left open over the alert or the previous
        // screen.
        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(etAccessGate.getWindowToken(), 0);
        }
        //If the activated webservice option is true then we check if we have an access gate filled.
        //If not we show an alert.
        if (configuration.getWebserviceActive()) {
            if (configuration.getAccessGate() == null || configuration.getAccessGate().equalsIgnoreCase("-1")) {
                createFailDialog();
            } else {
                onBackPressed();
            }
        } else {
            onBackPressed();
        }
        return true;
    }


    /**
     * Generación del codigo QR asociado al identificativo del dispositivo
     * @param view vista pulsada
     */
    public void generateQRCode(View view) {
        // A new task is created on each press because an AsyncTask instance can only be executed
        // once.
        final QRTask qrTask = new QRTask(this);
        qrTask.execute();
    }

    /**
     * Crea el dialogo para lanzar el QR una vez que haya sido generado
     * <p>
     * Al pulsar OK se borra la imagen guardada del QR
     *
     * @param qrToShow QR a mostrar
     * @param activity This activity
     */
    private static void createQRDialog(Bitmap qrToShow, DeviceConfActivity activity) {
        // Static and given the activity explicitly so the static QRTask can call it.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final ImageView imageView = new ImageView(activity);
        imageView.setId(R.id.dialog_image);
        builder.setTitle(activity.getString(R.string.QRCode));
        imageView.setImageBitmap(qrToShow);

        // The QR bitmap is also written to storage. The file is removed only when OK is pressed,
        // and a null path leaves nothing to delete.
        final String path = FileUtil.saveImage(qrToShow, activity.getApplication());
        Log.i(LOG_TAG, "Path of the image: " + path);

        builder.setView(imageView);

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (path != null) {
                    File imgFile = new File(path);
                    // delete() is only attempted on a file that exists. The log line is written
                    // only when the delete succeeds.
                    if (imgFile.exists() && imgFile.delete()) {
                        Log.i(LOG_TAG, "Image deleted");
                    }
                }
            }
        });
        builder.create().show();
    }

    /**
     * Creación del cuadro de diálogo en caso de falta el accessGate
     */
    private void createFailDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.fail_access_gate).setTitle(R.string.fail_access_gate_title);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();
    }

    /**
     * QRTAsk de la generación del código codificado con la configuración del dispositivo
     */
    private static class QRTask extends AsyncTask<Void, Void, Void> {
        /**
         * Ventana de diálogo que muestra el progreso
         */
        private ProgressDialog dialog;
        /**
         * QRCreator
         */
        private QRCreator qrCreator;
        /**
         * Referencia débil a la actividad
         */
        private final WeakReference<DeviceConfActivity> context;

        /**
         * Creación de la tarea de generación del QR
         * @param context Context
         */
        QRTask(DeviceConfActivity context) {
            // Only a weak reference is held, so the running task does not keep the activity alive.
            this.context = new WeakReference<>(context);
        }

        /**
         * Pre ejecución
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = ProgressDialog.show(context.get(), "",
                    context.get().getString(R.string.loading), true);
            // The progress dialog can be cancelled by the user, so it may already be gone when the
            // task ends.
            dialog.setCancelable(true);
        }

        /**
         * Crea el QRCreator y registra la configuración en JSON
         *
         * @param params parametros de ejecución
         * @return null
         */
        @Override
        protected Void doInBackground(Void... params) {
            DeviceConfActivity activity = context.get();
            // A screen already collected needs no QR; onPostExecute then shows nothing.
            if (activity == null) {
                return null;
            }
            // qrCreator is created here and read in onPostExecute. AsyncTask runs onPostExecute
            // only after doInBackground returns, so the field is set by then.
            qrCreator = new QRCreator(activity.getApplicationContext());
            Commands commands = new Commands(activity.getApplicationContext());

            // The JSON built here is only logged. The QR is built from a second call in
            // onPostExecute.
            Log.i(LOG_TAG, commands.createJSONConfig());

            return null;
        }

        /**
         * Muestra el QR generado y cierra el diálogo de progreso
         * @param result resultados
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            DeviceConfActivity activity = context.get();
            // The screen was closed or rotated meanwhile: its window (and the progress dialog's)
            // is gone, so neither the QR is shown nor its image saved.
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            Commands commands = new Commands(activity.getApplicationContext());

            // The QR is generated and the image saved on the main thread, from the configuration
            // as it stands at this point.
            createQRDialog(qrCreator.generateQr(commands.createJSONConfig()), activity);
            // Dismiss only if the user has not already cancelled the progress dialog.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }
}
