/*
 * Lets the user switch a halfway web service on or off and find its host, either from a typed IP
 * or domain or by scanning the phone's Wi-Fi subnet. onCreate loads the stored Configuration,
 * restores the switch and name field, and only then attaches the switch listener. Button clicks go
 * through toConnect into WebserviceSearcherTask, which builds one host descriptor per target and
 * runs them through PoolHilos with IpCheckerThread. It collects the answering hosts as a map from
 * response IP to name. onPostExecute stores a match in the shared configuration, saves it and
 * pushes a derived base URL to the application, or shows a failure dialog when nothing answered.
 */
package es.caldevel.controlacceso.activities.configuration;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import es.caldevel.controlacceso.R;
import es.caldevel.controlacceso.activities.BaseActivity;
import es.caldevel.controlacceso.app.Constants;
import es.caldevel.controlacceso.dao.ConfigurationDAO;
import es.caldevel.controlacceso.data.Configuration;
import es.caldevel.controlacceso.util.NetworkUtil;
import es.caldevel.controlacceso.util.hilos.Hilo;
import es.caldevel.controlacceso.util.hilos.IpCheckerThread;
import es.caldevel.controlacceso.util.hilos.PoolHilos;
import es.caldevel.controlacceso.util.hilos.ResultadoHilo;

import java.net.Inet4Address;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.net.util.SubnetUtils;
import org.joda.time.DateTime;

/**
 * Activity for halfway server configuration
 *
 * @see BaseActivity
 */

public class HalfwayServerConfActivity extends BaseActivity {

    private ConfigurationDAO configurationDAO;
    private Switch sWebService;
    private EditText eTxtWebserviceIp;
    private EditText eTxtWebserviceName;
    private Button btnWebserviceConnect;
    private Button btnWebserviceAutomatic;
    private LinearLayout lLWebservice;
    private Configuration configuration;
    /**
     * Holds only DEFAULT_SEARCH_PORT, so each IP target yields one host entry per element here;
     * domain targets ignore these ports.
     */
    private Integer[] ports;
    /**
     * Used twice: as the "timetour" entry shared by every host check and as the pool's timeout.
     */
    private Integer wsSearchTimeout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_halfway_server_configuration);
        initViews();
        configurationDAO = ConfigurationDAO.getInstance(this);
        configuration = configurationDAO.getConfiguration();
        ports = new Integer[]{Constants.DEFAULT_SEARCH_PORT};
        wsSearchTimeout = Constants.WEBSERVICE_REACH_TIMEOUT;
        // The switch is set before initListeners runs, so the listener does not fire here and
        // cannot make the input layout visible again.
        if(configuration.getWebserviceActive()){
            sWebService.setChecked(true);
            lLWebservice.setVisibility(View.GONE);
        }
        // The stored name is shown only when the service is active and a name exists, matching the
        // state onPostExecute leaves behind.
        if(configuration.getWebserviceName() != null && configuration.getWebserviceActive()){
            eTxtWebserviceName.setText(configuration.getWebserviceName());
            eTxtWebserviceName.setVisibility(View.VISIBLE);
        }
        //Set toolbar as an activity actionbar
        toolbarBase = (Toolbar) findViewById(R.id.toolbarBase);
        if (toolbarBase != null) {
            setSupportActionBar(toolbarBase);
            if (getSupportActionBar() != null) {
                //Hide the default title
                getSupportActionBar().setDisplayShowTitleEnabled(false);
                //Show the home icon
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                //Show a return in the toolbar
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                //Allowing to change title text
                TextView tvToolbarTitle = (TextView) findViewById(R.id.tv_toolbar_title);
                tvToolbarTitle.setVisibility(View.VISIBLE);
                tvToolbarTitle.setText(R.string.halfway_server);
            }
        }
        initListeners();
    }

    /**
     * Listen for toolbar up button
     * @return the return of listener
     */

    @Override
    public boolean onSupportNavigateUp() {
        // Hides the keyboard opened from the IP field before leaving, then reuses the normal back
        // behaviour.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm != null){
            imm.hideSoftInputFromWindow(eTxtWebserviceIp.getWindowToken(),0);
        }
        onBackPressed();
        return true;
    }

    /**
     * Get the Views from the activity Layout
     */

    private void initViews(){
        sWebService = (Switch) findViewById(R.id.ch_webservice_active);
        eTxtWebserviceIp = (EditText) findViewById(R.id.e_txt_webserviceip);
        eTxtWebserviceName = (EditText) findViewById(R.id.txt_webserviceip_name);
        btnWebserviceConnect = (Button) findViewById(R.id.btn_connect_webservice);
        btnWebserviceAutomatic = (Button) findViewById(R.id.btn_automatic_search_ip);
        lLWebservice = (LinearLayout) findViewById(R.id.ll_vertical_webservice);
    }

    /**
     * Handles user input
     */

    private void initListeners(){
        sWebService.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning on only enables the controls; nothing is saved until a search succeeds.
                if(isChecked){
                    eTxtWebserviceIp.setEnabled(true);
                    btnWebserviceConnect.setEnabled(true);
                    btnWebserviceAutomatic.setEnabled(true);
                    lLWebservice.setVisibility(View.VISIBLE);
                }else{
                    // Turning off reverts the web service URL to the main configured URL, clears
                    // the name and persists at once.
                    eTxtWebserviceIp.setEnabled(false);
                    btnWebserviceConnect.setEnabled(false);
                    btnWebserviceAutomatic.setEnabled(false);
                    configuration.setWebserviceUrl(configuration.getUrl());
                    configuration.setWebserviceActive(false);
                    configuration.setWebserviceName(null);
                    configurationDAO.saveHalfwayServerConfig();
                    lLWebservice.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Called when a button is clicked
     * @param view the clicked button
     */

    public void toConnect(View view){
        // Empty input is ignored without feedback; the text is not trimmed, so a blank with spaces
        // still goes to validation and gets an error there.
        if(view.getId() == R.id.btn_connect_webservice){
            if(!eTxtWebserviceIp.getText().toString().equalsIgnoreCase("")){
                performDeeperSearchOnlyIp(eTxtWebserviceIp.getText().toString());
            }
        }
        if(view.getId() == R.id.btn_automatic_search_ip){
            // Calling execute with no arguments makes the task scan the local subnet instead of a
            // single target.
            new WebserviceSearcherTask().execute();
        }
    }

    /**
     * Run a web client that performs deeper search on the read url valid ip
     * @param ip the data from user
     */

    private void performDeeperSearchOnlyIp(String ip){
        // Both valid cases start the same task; the task itself tells IPs from domains to choose
        // http with ports or https without.
        if(NetworkUtil.validateIpAddress(ip)){
            new WebserviceSearcherTask().execute(ip);
        }else if(NetworkUtil.isValidDomain(ip)){
            new WebserviceSearcherTask().execute(ip);
        }else{
            eTxtWebserviceIp.setError("IP or Domain not valid");
        }
    }

    /**
     * Create a fail dialog to be shown in field error during search
     * @param from the place the error is triggered from
     */

    private void createFailDialog(String from){
        AlertDialog.Builder failCauseDialog = new AlertDialog.Builder(this);
        // Only "ip_fail" sets a message and title; any other value shows a dialog with just the OK
        // button.
        if(from.equalsIgnoreCase("ip_fail")){
            failCauseDialog.setMessage(R.string.fail_search_dialog_message)
                           .setTitle(R.string.fail_search_dialog_title);
        }
        failCauseDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {}
        });
        failCauseDialog.create().show();
    }

    /**
     * A async web client what perform searchs a valid web service host depending on if the
     * web client is called performing automatic search or manual search.
     *
     */

    private class WebserviceSearcherTask extends AsyncTask<String, Integer, HashMap<String, String>> {

        private static final String LOG_TAG = "WebserviceSearcherTask";
        /**
         * Created in onPreExecute on the UI thread and dismissed at the end of onPostExecute.
         */
        ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = ProgressDialog.show(HalfwayServerConfActivity.this, "", getString(R.string.loading), true);
        }

        @Override
        protected HashMap<String, String> doInBackground(String... params) {
            HashMap<String, String> validWebserviceCandidatesFound = new HashMap<>();
            if (params.length == 0) {
                try {
                    NetworkInterface networkInterface = NetworkInterface.getByInetAddress(Inet4Address.getLocalHost());
                    WifiManager wm = (WifiManager) HalfwayServerConfActivity.this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    // When the Wi-Fi service is missing, params stays empty, no hosts are built
                    // and the task returns an empty map, which leads to the fail dialog.
                    if (wm != null) {
                        String phoneAddress = Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());
                        // The prefix length comes from the second address of the interface found
                        // for the local host; if that list is shorter, the exception is caught
                        // below and an empty result is returned.
                        SubnetUtils subnetUtils = new SubnetUtils(phoneAddress+"/"+networkInterface.getInterfaceAddresses().get(1).getNetworkPrefixLength());
                        params = subnetUtils.getInfo().getAllAddresses();
                    }
                } catch (Exception e) {
                    return validWebserviceCandidatesFound;
                }
            }
            List<Map<String, Object>> hosts = new ArrayList<>();
            HashMap<String, Object> checkUrl = new HashMap<>();
            // One shared map gives every host the same check path and timeout.
            checkUrl.put("check_dir", "/accessControlApi/server/check/name");
            checkUrl.put("timetour", wsSearchTimeout);
            for (String s : params) {
                if (NetworkUtil.validateIpAddress(s)) {
                    StringBuilder parsedUrl = new StringBuilder("http://" + s);
                    for (Integer p : ports) {
                        HashMap<String, Object> hostParams = new HashMap<>();
                        // The StringBuilder itself is stored as the "ip" value, not a String.
                        hostParams.put("ip", parsedUrl);
                        hostParams.put("port", p);
                        hosts.add(hostParams);
                    }
                } else {
                    StringBuilder parsedUrl = new StringBuilder("https://").append(s);
                    HashMap<String, Object> hostParams = new HashMap<>();
                    hostParams.put("ip", parsedUrl);
                    hosts.add(hostParams);
                }
            }
            try {
                DateTime.now().getMillis();
                PoolHilos poolHilos = new PoolHilos(IpCheckerThread.class, hosts, checkUrl, Constants.MAX_CONCURRENT_THREADS, wsSearchTimeout.intValue());
                poolHilos.ejecutarHilos();
                for (Hilo hilo : poolHilos.getHilosEjecutados()) {
                    // Only checks that end OK count. Results are keyed by the returned
                    // response_ip, so two hosts reporting the same IP collapse into one entry.
                    if (hilo.getResultado().getResultado().equals(ResultadoHilo.ResultadoEjecucion.OK)) {
                        Map result = hilo.getResultado().getResult();
                        validWebserviceCandidatesFound.put((String) result.get("response_ip"), (String) result.get("response_name"));
                    }
                }
            } catch (Exception e) {
                // Candidates added before the failure stay in the map and are still returned.
                Log.d(LOG_TAG, "Thread pool execution failed");
                e.printStackTrace();
            }
            return validWebserviceCandidatesFound;
        }

        /**
         * <p>Processes the answer from webservice call</p>
         *
         * @param response valid candidates found from given ip domain
         */

        protected void onPostExecute(HashMap<String, String> response) {
            super.onPostExecute(response);
            // With several candidates the loop overwrites the same fields each time, so whichever
            // entry HashMap iterates last becomes the configured service.
            if(response.size() > 0){
                for(Map.Entry<String, String> entry : response.entrySet()){
                    configuration.setWebserviceName(entry.getValue().toString());
                    configuration.setWebserviceUrl(entry.getKey().toString());
                    eTxtWebserviceName.setText(entry.getValue().toString());
                    Log.d(LOG_TAG,entry.getValue()+" - "+entry.getKey());
                }
                configuration.setWebserviceActive(true);
                configurationDAO.saveHalfwayServerConfig();
                lLWebservice.setVisibility(View.GONE);
                eTxtWebserviceName.setVisibility(View.VISIBLE);
                String webserviceBase = configuration.getWebserviceUrl().split("/")[0]+"//"+configuration.getWebserviceUrl().split("/")[1]+configuration.getWebserviceUrl().split("/")[2];
                application.setUrl(webserviceBase);
                // Marks the settings as changed so other parts of the app that read this flag can
                // pick up the new base URL.
                application.setSettingsHasChanged(true);
            }else{
                createFailDialog("ip_fail");
            }
            // Dismissed only after the result is handled, so the user cannot act while the
            // configuration is being saved.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }
}
