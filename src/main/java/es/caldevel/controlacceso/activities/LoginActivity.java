package es.caldevel.controlacceso.activities;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import es.caldevel.controlacceso.R;
import es.caldevel.controlacceso.dao.ConfigurationDAO;
import es.caldevel.controlacceso.dao.InternalConfDAO;
import es.caldevel.controlacceso.data.Configuration;
import es.caldevel.controlacceso.data.TicketingEnviroment;
import es.caldevel.controlacceso.util.AccountUtils;
import es.caldevel.controlacceso.util.AsyncTasks.ATLoginToServer;
import es.caldevel.controlacceso.util.EncryptionUtil;
import es.caldevel.controlacceso.util.ReaderUtils;
import es.caldevel.controlacceso.util.SharedPreferencesUtil;

/**
 * Online entry. The user picks an environment and logs in with user and password. When the device
 * still holds the account of the last user, the stored credential is used to log in at once.
 * A successful login opens MainActivity in online mode.
 */
public class LoginActivity extends BaseActivity {

    private static final String LOG_TAG = "LoginActivity";

    private Spinner spEnvironment;
    private EditText etUser;
    private EditText etPassword;
    private Button btnLogin;
    private ProgressBar pbLogin;

    private Configuration configuration;
    private ConfigurationDAO configurationDAO;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // The cached Configuration is the one ATLoginToServer and WebServiceUtils.loadLogin write
        // the user and the token into, so the same object is passed to the task and saved later.
        configurationDAO = ConfigurationDAO.getInstance(this);
        configuration = configurationDAO.getConfiguration();

        // Passed to TicketingEnviroment: test environments are listed only while it is true.
        boolean isProd = !configuration.getDevelopment();

        initViews();

        toolbarBase = (Toolbar) findViewById(R.id.toolbarBase);

        //Set toolbar and title
        if (toolbarBase != null) {
            //Display toolbar
            setSupportActionBar(toolbarBase);

            if (getSupportActionBar() != null) {
                //Hide default toolbar title
                getSupportActionBar().setDisplayShowTitleEnabled(false);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);

                //Show login title
                TextView toolbarTitle = (TextView) findViewById(R.id.tv_toolbar_title);
                toolbarTitle.setVisibility(View.VISIBLE);
                toolbarTitle.setText(R.string.login_title);
            }
        }

        // The saved list, or the built-in one, with the environment of the last login selected.
        // Positions are counted over the same list the names were built from.
        spEnvironment.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item,
                TicketingEnviroment.getCachedEnviromentsName(isProd, this)));
        spEnvironment.setSelection(TicketingEnviroment.getEnviromentPosByUrl(configuration.getLastLoginEnviroment(), isProd));

        loginWithStoredAccount();
    }

    private void initViews() {
        spEnvironment = (Spinner) findViewById(R.id.sp_login_environment);
        etUser = (EditText) findViewById(R.id.et_login_user);
        etPassword = (EditText) findViewById(R.id.et_login_password);
        btnLogin = (Button) findViewById(R.id.btn_login);
        pbLogin = (ProgressBar) findViewById(R.id.pb_login);
    }

    /**
     * When the device keeps the account of the last user, its password is the encrypted
     * credential saved by ATLoginToServer. It is decrypted and sent as a token, against the URL
     * saved with that login.
     */
    private void loginWithStoredAccount() {
        if (configuration.getUser() == null) {
            return;
        }

        Account account = AccountUtils.getAccount(this, configuration.getUser());
        if (account == null) {
            return;
        }

        String token = EncryptionUtil.decrypt(AccountManager.get(this).getPassword(account),
                SharedPreferencesUtil.getSecretKey(this));
        if (token != null) {
            setLoginInProgress(true);
            new ATLoginToServer(this, token, configuration).execute();
        }
    }

    /**
     * Login button. The chosen environment becomes the URL the task logs in against, and it is
     * remembered as the last login environment.
     *
     * @param view vista pulsada
     */
    public void login(View view) {
        TicketingEnviroment enviroment = TicketingEnviroment.getEnviromentByName((String) spEnvironment.getSelectedItem());
        if (enviroment != null) {
            configuration.setUrl(enviroment.getUrl());
            configuration.setLastLoginEnviroment(enviroment.getUrl());
            configurationDAO.saveLogin();
        }

        setLoginInProgress(true);
        // ATLoginToServer reads the URL in its constructor, so it is built after setUrl.
        new ATLoginToServer(this, etUser.getText().toString().trim(), etPassword.getText().toString(), configuration).execute();
    }

    /**
     * Called by ATLoginToServer once the login ends.
     *
     * @param success       whether the login succeeded
     * @param urlWebService URL the login was sent to
     * @param configuration configuration holding the logged user and token
     * @param isDemo        true for the demo credentials, which never reach a server
     */
    public void doOnPostExecute(Boolean success, String urlWebService, Configuration configuration, boolean isDemo) {
        setLoginInProgress(false);

        if (!success) {
            Log.i(LOG_TAG, "Login failed against " + urlWebService);
            application.makeToast(getString(R.string.login_error), Toast.LENGTH_LONG);
            return;
        }

        // The demo login leaves the user untouched. "m" is the user the connection checker treats
        // as demo and never sends to a server.
        if (isDemo) {
            configuration.setUser(etUser.getText().toString().trim());
        }

        // Persists user, token, user id, URL and last login environment, which the next start and
        // the connection checker read back.
        configurationDAO.saveConfiguration();

        // The internal copy keeps the user and the credential encrypted with the app's key.
        InternalConfDAO internalConfDAO = InternalConfDAO.getInstance(getApplicationContext());
        internalConfDAO.getInternalConf().setUser(configuration.getUser());
        internalConfDAO.getInternalConf().setPass(isDemo ? null
                : EncryptionUtil.encrypt(configuration.getTempLoginToken(), SharedPreferencesUtil.getSecretKey(this)));
        internalConfDAO.saveUser();

        if (!isDemo) {
            // ATSaveSettings receives (url, token) in the order (password, user) of this method,
            // so the token goes first and the base URL second.
            ReaderUtils.sendCurrentConfiguration(configuration.getToken(), configuration.getFinalUrl(), configuration, application);
        }

        etPassword.setText("");

        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("isOnline", true);
        startActivity(intent);
    }

    private void setLoginInProgress(boolean inProgress) {
        pbLogin.setVisibility(inProgress ? View.VISIBLE : View.GONE);
        btnLogin.setEnabled(!inProgress);
    }

    /**
     * Acción para volver hacia atrás
     * @return true
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
