package es.caldevel.controlacceso.util;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import androidx.core.content.ContextCompat;

import es.caldevel.controlacceso.R;
import es.caldevel.controlacceso.activities.MainActivity;
import es.caldevel.controlacceso.app.Palco4Application;
import es.caldevel.controlacceso.dao.ConfigurationDAO;
import es.caldevel.controlacceso.dao.InternalConfDAO;
import es.caldevel.controlacceso.data.Configuration;
import es.caldevel.controlacceso.data.InternalConf;
import es.caldevel.controlacceso.data.ReaderSettingsModel;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Warning: No usar otro Timer aparte de este ya que es singleton, no se podría desactivar otro si estuviera corriendo con el singleton
 */
public class ConnCheckerTask extends TimerTask {

    //Etiqueta para usar en el logcat
    private static final String LOG_TAG="Palco4_Connec_Checker";
    //Instancia de la clase Singleton
    private static ConnCheckerTask instance;
    //Context
    private Context context;
    //Timer de ejecución del ConnCheckerTask
    private Timer timer;
    //Flag de estado de ejecución del task
    private Boolean isRunning=false;
    //Configuración de la app
    private Configuration configuration;
    //Acceso a DAO a la configuración de la app
    private ConfigurationDAO configurationDAO;
    //Configuración interna de la App
    private InternalConf internalConf;
    //DAO Acceso a la configuración interna de la App
    private InternalConfDAO internalConfDAO;

    /**
     * Keeps the context from the first call. Configuration and InternalConf are read once here;
     * internalConf is never reloaded, so sendStatus always gets this snapshot.
     */
    private ConnCheckerTask(final Context context) {
        this.context=context;
        configurationDAO = ConfigurationDAO.getInstance(context.getApplicationContext());
        configuration = configurationDAO.getConfiguration();
        internalConfDAO = InternalConfDAO.getInstance(context.getApplicationContext());
        internalConf = internalConfDAO.getInternalConf();
    }

    /**
     * Recupera la instancia del ConnCherckerTask para patrón Singleton
     * @param context
     * @return la instancia del task
     */
    public static ConnCheckerTask getConnCheckerTask(final Context context){
        // Later calls return the existing instance and ignore their context. A TimerTask cannot be
        // scheduled again once cancelled; setInstance allows swapping in a new one.
        if(instance==null){
            instance=new ConnCheckerTask(context);
        }
        return instance;
    }

    @Override
    public void run() {
        // Runs on the Timer thread each period and starts a new CheckTask without waiting for the
        // previous one. isRunning is set true here and only cleared through setIsRunning.
        Log.d(LOG_TAG, "Created");
        isRunning=true;
        CheckTask checkTask=new CheckTask();
        checkTask.execute(this.context);
    }

    /**
     * Establece la instancia para el patrón Singleton
     * @param instance
     */
    public static void setInstance(ConnCheckerTask instance) {
        ConnCheckerTask.instance = instance;
    }

    /**
     * Recupera el timer asociado a la ejecución del task
     * @return timer
     */
    public Timer getTimer() {
        return timer;
    }

    /**
     * Establece el timer asociado a la ejecución del task
     * @param timer
     */
    public void setTimer(Timer timer) {
        this.timer = timer;
    }

    /**
     * Indica si el task se está ejecutado o no
     * @return si se está ejecutado o no
     */
    public Boolean getIsRunning() {
        return isRunning;
    }

    /**
     * Establece la propiedad que indica si el task se está ejecutando o no
     * @param running
     */
    public void setIsRunning(Boolean running) {
        isRunning = running;
    }

    /**
     * Indica si existe la instancia del Singleton
     * @return si existe la instancia o no
     */
    public static boolean getInstance() {
        // Returns whether the singleton exists, not the instance itself.
        return instance != null;
    }


    /**
     * Tarea asíncrona que comprueba la conexión y el login con el servidor y actualiza la pantalla principal
     */
    private class CheckTask extends AsyncTask<Context, Integer, Boolean> {
        //Boolean que indica si se realiza la conexión con el servicio Web con éxito o no
        private Boolean connected=false;
        //Flag que indica si el login del usuario se ha hecho efectivo o no
        private Boolean logged=false;
        //Puntero a la aplicación
        private Palco4Application app;

        @Override
        protected Boolean doInBackground(Context... contextos) {
            Boolean resultado = false;
            // run always passes one context. With none, nothing runs and app stays null for
            // onPostExecute.
            if(contextos.length>0) {
                //Obtenemos la configuración de la app guardada en la BBDD
                Configuration configuration = ConfigurationDAO.getInstance(ConnCheckerTask.this.context).getConfiguration();
                app = ((Palco4Application) context.getApplicationContext());
                // A null user or user "m" skips checking and leaves connected true and logged
                // false.
                if (configuration.getUser() != null && !"m".equals(configuration.getUser())) {
                    final String delims = "/";
                    String baseUrl = "";
                    try {
                        //Si tenemos habilitado el uso de servicio web
                        String[] urlTokens = null;
                        if (configuration.getWebserviceActive()) {
                            //Spliteamos la url del servicio web
                            urlTokens = configuration.getWebserviceUrl().split(delims);
                            //Nos unimos solo con el http y el nombre de dominio
                            baseUrl = urlTokens[0] + "//" + urlTokens[1] + urlTokens[2];
                        } else {
                            //Tokenizo la url para obtener la url base secure
                            urlTokens = configuration.getUrl().split(delims);
                            //Nos unimos solo con el http y el nombre de dominio
                            baseUrl = urlTokens[0] + "//" + urlTokens[1] + urlTokens[2];
                        }
                        Log.i(LOG_TAG, "Testing connection to... " + baseUrl);
                        // The app URL is updated before checking, so it changes even when the
                        // server is unreachable.
                        app.setUrl(baseUrl);
                        //Comprobamos disponibilidad de conexión del servicio web
                        connected = WebServiceUtils.loadCheck(baseUrl);
                        //Comprobamos si efectivamente el usuario se ha logado con éxito
                        logged=WebServiceUtils.loadLogin(context.getApplicationContext(),baseUrl,configuration.getTempLoginToken());
                    } catch (Exception e) {
                        Log.e(LOG_TAG, "[CheckTask.doInBackground] error while trying to connect or to login " + e.getMessage());
                        connected = false;
                        logged = false;
                        // A failure also clears the app's settingsSended flag.
                        app.setSettingsSended(false);
                    }

                    // Both flags are published to the app on every run, whichever branch was
                    // taken.
                    app.setConnected(connected);
                    app.setLoggged(logged);
                    if (!connected) {
                        Log.i(LOG_TAG, "No connection. Waiting");
                    } else if(logged){

                        // This is the baseUrl stored a few lines above.
                        String urlPrevia=app.getUrl();
                        ReaderSettingsModel readerSettingsModel=null;

                        //Si tenemos habilitado el uso del servicio web
                        if(configuration.getWebserviceActive()){
                            //Enviamos nuestro estado actual al servicio web y por consecuencia recibimos los últimos valores de Configuration
                            readerSettingsModel=ReaderUtils.sendStatus(ConnCheckerTask.this.context,configuration.getToken(),urlPrevia,internalConf);
                            //Si hay nuevos ajustes de Configuración que salvar lo ejecutamos
                            if(readerSettingsModel!=null && readerSettingsModel.getMustUpdateSettings()!=null && readerSettingsModel.getMustUpdateSettings()){
                                // New settings are applied to the configuration just read from the
                                // database, then saved through the DAO created in the constructor.
                                ReaderUtils.saveNewConfiguration(configurationDAO, configuration, readerSettingsModel);
                                configurationDAO.saveConfigurationForDAO(configuration);
                            }
                        }


                        Log.d(LOG_TAG, "Task finished");
                    }
                    else{
                        Log.d(LOG_TAG, "Usuario no válido");
                    }
                }
                else {
                    connected = true;
                }
            }

            // Always false; onPostExecute reads the connected and logged fields instead.
            return resultado;
        }


        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // UI is updated only if the registered main context is a MainActivity; otherwise the
            // result is dropped.
            Context ctxt=app.getMainAcitivtyContext();
            if(ctxt instanceof MainActivity) {

                Configuration configuration = ConfigurationDAO.getInstance(ctxt.getApplicationContext()).getConfiguration();

                // A gate of "-1" hides the label: it is first shown, then set GONE just below.
                if (configuration.getAccessGate() != null) {
                    //Actualizamos el acess gate en pantalla
                    String gateText=ctxt.getString(R.string.access_gate)+" "+configuration.getAccessGate();
                    ((MainActivity) ctxt).tvAccessGate.setVisibility(View.VISIBLE);
                    ((MainActivity) ctxt).tvAccessGate.setText(gateText);
                    ((MainActivity) ctxt).lLOnlineIndicatorContainer.invalidate();
                    if(configuration.getAccessGate().equalsIgnoreCase("-1")){
                        ((MainActivity) ctxt).tvAccessGate.setVisibility(View.GONE);
                        ((MainActivity) ctxt).lLOnlineIndicatorContainer.invalidate();
                    }
                }
                else{
                    ((MainActivity) ctxt).tvAccessGate.setVisibility(View.GONE);
                    ((MainActivity) ctxt).lLOnlineIndicatorContainer.invalidate();
                }

                // The progress text depends only on whether the web service is enabled, not on the
                // check result.
                if(configuration.getWebserviceActive()){
                    ((MainActivity)ctxt).tvProgressbarLog.setText(context.getString(R.string.halfway_server));
                }
                else{
                    ((MainActivity)ctxt).tvProgressbarLog.setText(context.getString(R.string.online));
                }

                // The four tests cover every combination of connected and logged, so exactly one
                // sets the status text and indicator.
                if (connected && logged) {
                    ((MainActivity) ctxt).tvEstadoConexion.setText(R.string.connected);
                    ((MainActivity) ctxt).imgOnlineIndicator.setImageDrawable(ContextCompat.getDrawable(ConnCheckerTask.this.context, android.R.drawable.presence_online));

                }
                if (connected && !logged) {
                    ((MainActivity) ctxt).tvEstadoConexion.setText(R.string.unauthorized);
                    ((MainActivity) ctxt).imgOnlineIndicator.setImageDrawable(ContextCompat.getDrawable(ConnCheckerTask.this.context, android.R.drawable.presence_busy));

                }
                if (!connected && logged) {
                    ((MainActivity) ctxt).tvEstadoConexion.setText(R.string.deeper_search_dialog_title);
                    ((MainActivity) ctxt).imgOnlineIndicator.setImageDrawable(ContextCompat.getDrawable(ConnCheckerTask.this.context, android.R.drawable.presence_busy));
                }
                if (!connected && !logged) {
                    ((MainActivity) ctxt).tvEstadoConexion.setText(R.string.disconnected);
                    ((MainActivity) ctxt).imgOnlineIndicator.setImageDrawable(ContextCompat.getDrawable(ConnCheckerTask.this.context, android.R.drawable.presence_offline));
                }


            }

        }

    }
}
