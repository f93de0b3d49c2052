/*
 * Stores an offline session with its zones, products and barcodes, or refreshes the barcodes of a
 * session already stored, then updates MainActivity. The constructor parses a comma-separated link
 * and uuid and locks the scanning input. doInBackground writes through the four DAO singletons and
 * returns an empty string after a fresh add, or "update" or "failConnectWS" otherwise.
 * onPostExecute unlocks the input, then opens the offline sessions screen or shows the toast
 * matching that result. Finally, it gives focus to the barcode field when the camera is off.
 */
package es.caldevel.controlacceso.util.AsyncTasks;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import es.caldevel.controlacceso.R;
import es.caldevel.controlacceso.activities.MainActivity;
import es.caldevel.controlacceso.activities.offline.OfflineSesionesActivity;
import es.caldevel.controlacceso.app.Palco4Application;
import es.caldevel.controlacceso.dao.BarcodeDAO;
import es.caldevel.controlacceso.dao.ProductsDAO;
import es.caldevel.controlacceso.dao.SessionDAO;
import es.caldevel.controlacceso.dao.ZonesDAO;
import es.caldevel.controlacceso.data.Configuration;

import java.lang.ref.WeakReference;

public class ATSessionDownload extends AsyncTask<Void, Void, String> {
    private WeakReference<Context> context;
    private String link;
    private String uuid;
    private Configuration conf;
    /**
     * Set when the link and uuid could not be parsed. The task still runs with empty values, and
     * onPostExecute shows failMessage as an extra toast.
     */
    private boolean failToDownload = false;
    private String failMessage;

    public ATSessionDownload(String linkAndUuid, Context context, Configuration conf) {
        this.conf = conf;
        try {
            this.context = new WeakReference<>(context);
            // Expects "link,uuid". Without a comma, data[1] throws and the catch records the
            // failure, using the context that was wrapped first. The finally block then sets both
            // parts to empty strings if either is missing.
            String[] data = linkAndUuid.split(",");
            link = data[0];
            uuid = data[1];
        } catch (Exception e) {
            failToDownload = true;
            failMessage = this.context.get().getApplicationContext().getString(R.string.fail_to_add_session);
        } finally {
            if (link == null || uuid == null) {
                link = "";
                uuid = "";
            }
        }
        //Disable the input for the camera to force the download process.
        if (this.context.get() instanceof MainActivity) {
            ((MainActivity) this.context.get()).changeDownloadingSessionCodesViewStatus(true);
        }

    }

    @Override
    protected String doInBackground(Void... voids) {
        String resultValue = "";
        SessionDAO sessionDAO = SessionDAO.getInstance(context.get().getApplicationContext());
        ZonesDAO zonesDAO = ZonesDAO.getInstance(context.get().getApplicationContext());
        ProductsDAO productsDAO = ProductsDAO.getInstance(context.get().getApplicationContext());
        BarcodeDAO barcodeDAO = BarcodeDAO.getInstance(context.get().getApplicationContext());
        // Zones, products and barcodes are added, in that order, only after addSessionOffline has
        // accepted the session itself.
        if (sessionDAO.addSessionOffline(link, uuid)) {
            zonesDAO.addZones(link, uuid);
            productsDAO.addProducts(link, uuid);
            barcodeDAO.addBarcodesOffline(link, uuid, context.get().getApplicationContext());
        } else {

            //If the session could not be added, try to update its barcodes and report the outcome on the UI.
            resultValue = barcodeDAO.updateBarcodesOffline(link, uuid, context.get().getApplicationContext()) ? "update" : "failConnectWS";
        }

        return resultValue;
    }


    @Override
    protected void onPostExecute(String resultValue) {
        //Enable the input for the camera to let anyone to scan codes after finish the process.
        if (context.get() instanceof MainActivity) {
            ((MainActivity) context.get()).changeDownloadingSessionCodesViewStatus(false);
        }
        //if result is "" is because the data has been recovered from the webService
        if (resultValue.equalsIgnoreCase("")) {
            // When an offline session exists, any open offline sessions screen is finished and a
            // new one is started. It is started from the application context, which requires
            // FLAG_ACTIVITY_NEW_TASK, and MainActivity then closes.
            if (SessionDAO.getInstance(context.get().getApplicationContext()).isSessionOfflineNotEmpty()) {
                if (OfflineSesionesActivity.getInstance() != null) {
                    OfflineSesionesActivity.getInstance().finish();
                }
                Intent intent = new Intent(context.get().getApplicationContext(), OfflineSesionesActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.get().getApplicationContext().startActivity(intent);
                if (context.get() instanceof MainActivity) {
                    ((MainActivity) context.get()).finish();
                }

            } else {
                if (context.get() instanceof MainActivity) {
                    ((MainActivity) context.get()).showMessageOnScreen(context.get().getApplicationContext().getString(R.string.no_sessions), Toast.LENGTH_LONG);
                }
            }
        }
        // These checks are independent, so the parse-failure toast can appear alongside the toast
        // for the result value.
        if (failToDownload) {
            ((Palco4Application) context.get().getApplicationContext()).makeToast(failMessage, Toast.LENGTH_LONG);
        }
        if (resultValue.equalsIgnoreCase("update")) {
            ((Palco4Application) context.get().getApplicationContext()).makeToast(context.get().getApplicationContext().getString(R.string.update_offline), Toast.LENGTH_LONG);
        }
        if (resultValue.equalsIgnoreCase("failConnectWS")) {
            ((Palco4Application) context.get().getApplicationContext()).makeToast(context.get().getApplicationContext().getString(R.string.cant_connect_to_ws), Toast.LENGTH_LONG);
        }
        // If automatic camera is disabled, give the focus after the AsyncTask
        if (conf != null && conf.getCameraActive() != null) {
            // The Boolean is null-checked first because unboxing a null value would throw.
            if (!conf.getCameraActive()) {
                if (context.get() instanceof MainActivity) {
                    ((MainActivity) context.get()).requestFocusToBarcodeText();
                }
            }
        }
    }

}
