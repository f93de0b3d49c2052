/*
 * Fetches from the server the barcodes related to one scanned code and passes them to
 * MainActivity. The constructor copies the scanned code and its access gate into a new
 * BarcodeDataNew request and derives the base URL. doInBackground reports whether any related
 * codes came back, and onPostExecute forwards that flag, the list and the scanned code string.
 */
package es.caldevel.controlacceso.util.AsyncTasks;

import android.content.Context;
import android.os.AsyncTask;

import es.caldevel.controlacceso.activities.MainActivity;
import es.caldevel.controlacceso.data.BarcodeData;
import es.caldevel.controlacceso.data.BarcodeDataNew;
import es.caldevel.controlacceso.data.Configuration;
import es.caldevel.controlacceso.util.WebServiceUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public class ATRelatedCodesDownload  extends AsyncTask<Void, Void, Boolean> {
    private WeakReference<Context> context;
    private Configuration conf;
    private String url;
    private List<BarcodeDataNew> responsedCodes;
    private BarcodeDataNew readedBarcode;

    public ATRelatedCodesDownload(BarcodeData readCode, Context context, Configuration conf) {
        this.context = new WeakReference<>(context);
        this.conf = conf;
        this.readedBarcode = new BarcodeDataNew();
        this.readedBarcode.setAccessGate(readCode.getAccessGate());
        this.readedBarcode.setCode(readCode.getBarcode());
        String configuredUrl = conf.getWebserviceActive() ? conf.getWebserviceUrl() : conf.getUrl();
        String[] urlFormed = configuredUrl.split("/");
        url = urlFormed[0] + "//" + urlFormed[1]+urlFormed[2];
    }


    @Override
    protected Boolean doInBackground(Void... voids) {
        responsedCodes = WebServiceUtils.loadRelatedBarcodes(url,conf.getToken(), readedBarcode);
        return responsedCodes.size() > 0;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (context.get() instanceof MainActivity) {
            ((MainActivity) context.get()).updateAssociationRelatedBarcodes(result,responsedCodes,readedBarcode.getCode());
        }
    }
}
