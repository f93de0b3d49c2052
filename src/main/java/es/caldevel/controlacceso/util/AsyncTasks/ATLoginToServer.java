package es.caldevel.controlacceso.util.AsyncTasks;

import android.content.Context;
import android.os.AsyncTask;

import es.caldevel.controlacceso.activities.LoginActivity;
import es.caldevel.controlacceso.data.Configuration;
import es.caldevel.controlacceso.util.AccountUtils;
import es.caldevel.controlacceso.util.EncryptionUtil;
import es.caldevel.controlacceso.util.MathUtils;
import es.caldevel.controlacceso.util.SharedPreferencesUtil;
import es.caldevel.controlacceso.util.WebServiceUtils;

import java.lang.ref.WeakReference;

/**
 * Logs in either with user and password or with a stored token. On success it keeps the user and
 * the Base64 credential in the Configuration. For manual logins it also saves an encrypted
 * account.
 */
public class ATLoginToServer extends AsyncTask<Void, Void, Boolean> {
    private final static String[] DEMO_CREDENTRIALS = {"m:m"};
    private final WeakReference<Context> context;
    private final Configuration configuration;
    private String urlWebService;
    private boolean isDemo;
    private String user;
    private String password;
    private String token;
    private String userBase64;


    //Constructor, necesaria para obtener los datos del login desde la Interfaz de usuario
    public ATLoginToServer(Context context, String user, String password, Configuration configuration) {
        this.user = user;
        this.password = password;
        this.context = new WeakReference<>(context);
        this.configuration = configuration;
        this.urlWebService = configuration.getWebserviceActive() ? configuration.getWebserviceUrl() : configuration.getUrl();

    }


    //Constructor usado para loguearse con tokens
    public ATLoginToServer(Context context, String token, Configuration configuration) {

        this.context = new WeakReference<>(context);
        this.configuration = configuration;
        this.token = token;
        this.urlWebService = configuration.getWebserviceActive() ? configuration.getWebserviceUrl() : configuration.getUrl();

    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        boolean doInBackgroundResult = false;
        // Reset here so that a failed login or a token login never reports demo mode.
        isDemo = false;
        //login with the webservice
        for (int i = 0; !this.isCancelled() && i == 0; i++) {
            //Verificamos las credenciales contra el servidor
            if (i == 0) {
                // The demo credentials are checked only for manual login, and they skip the server
                // call entirely.
                if (token == null) {
                    if ("m".equals(user) && "m".equals(password)) {//comprobar que estan introducidas las credenciales de demo
                        doInBackgroundResult = true;
                        isDemo = true;
                    }
                }
                //Si es el primer intento verificamos a traves de token o credenciales
                if (!doInBackgroundResult) {
                    if (token != null) {
                        // A token is sent as it is. Otherwise user and password are combined by
                        // MathUtils.getBaseString.
                        userBase64 = token;
                    } else {
                        userBase64 = MathUtils.getBaseString(user, password);
                    }
                    String[] webServiceCompose = null;
                    if (urlWebService != null) {
                        webServiceCompose = urlWebService.split("/");
                    }
                    // With no URL configured, an empty URL is passed to loadLogin.
                    String url = "";
                    if (webServiceCompose != null) {
                        url += webServiceCompose[0] + "//" + webServiceCompose[1] + webServiceCompose[2];
                    }
                    //verificamos las credenciales con el servicio para ver si son correctas
                    doInBackgroundResult = WebServiceUtils.loadLogin(context.get().getApplicationContext(), url, userBase64);
                    //Si las credenciales son correctas se guarda la informacion
                    if (doInBackgroundResult) {
                        //Si el Usuario guardado es diferente al usuario introducido eliminamos el anterior para poner el nuevo
                        if (null != configuration.getUser() && null != user && !user.equals(configuration.getUser())) {
                            // Only when the stored user and the entered user are both known and
                            // differ. A token login has no user, so it never deletes an account.
                            AccountUtils.deleteAccount(context.get(), configuration.getUser());
                        }
                        // A token login keeps the stored user.
                        configuration.setUser(this.user == null ? configuration.getUser() : this.user);
                        configuration.setTempLoginToken(userBase64);
                    }
                }
            }

        }
        // Stays false when the task is cancelled before its single attempt runs.
        return doInBackgroundResult;
    }


    @Override
    protected void onPostExecute(final Boolean success) {
        if (context.get() instanceof LoginActivity) {
            // Called before the LoginActivity callback.
            saveAccount(success);
            ((LoginActivity) context.get()).doOnPostExecute(success, urlWebService, configuration, isDemo);
        }

    }

    //guarda el usuario y las credenciales cifradas para futuros intentos de acceso
    private void saveAccount(boolean doInBackgroundResult) {
        //Si el resultado es correcto, no es el login de demo y no hay token es que es manual el proceso
        if (doInBackgroundResult && !isDemo && token == null) {
            // Only successful manual, non-demo logins reach here. The stored value is the Base64
            // credential encrypted with the key from SharedPreferencesUtil.
            String encryptedPassword = EncryptionUtil.encrypt(userBase64, SharedPreferencesUtil.getSecretKey(context.get()));
            AccountUtils.createOrUpdateAccount(context.get(), user, encryptedPassword);
        }
    }


}
