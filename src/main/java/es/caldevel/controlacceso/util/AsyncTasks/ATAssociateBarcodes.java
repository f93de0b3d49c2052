/*
 * Sends a batch of barcode records to the web service for association on a background thread, then
 * hands the boolean outcome to MainActivity. The outcome is reported only if the weakly held
 * context still exists and is a MainActivity.
 */
package es.caldevel.controlacceso.util.AsyncTasks;

import android.content.Context;
import android.os.AsyncTask;

import es.caldevel.controlacceso.activities.MainActivity;
import es.caldevel.controlacceso.data.BarcodeDataNew;
import es.caldevel.controlacceso.data.Configuration;
import es.caldevel.controlacceso.util.WebServiceUtils;

import java.lang.ref.WeakReference;

public class ATAssociateBarcodes extends AsyncTask<Void, Void, Boolean> {
    private WeakReference<Context> context;
    private Configuration conf;
    private BarcodeDataNew[] codes;
    private String url;
    boolean response;

    public ATAssociateBarcodes(BarcodeDataNew[] codes, Context context, Configuration conf) {
        this.context = new WeakReference<>(context);
        this.conf = conf;
        this.codes = codes;
        String configuredUrl = conf.getWebserviceActive() ? conf.getWebserviceUrl() : conf.getUrl();
        String[] urlFormed = configuredUrl.split("/");
        url = urlFormed[0] + "//" + urlFormed[1]+urlFormed[2];
    }


    @Override
    protected Boolean doInBackground(Void... voids) {
        response = WebServiceUtils.associateBarcodes(url,conf.getToken(), codes);
        return response;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (context.get() instanceof MainActivity) {
            ((MainActivity) context.get()).showRfidAssociationResult(result);
        }
    }
}
