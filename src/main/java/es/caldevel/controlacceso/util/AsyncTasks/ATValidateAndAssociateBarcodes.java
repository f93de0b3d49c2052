/*
 * Validates a batch of barcodes online, then requests their association on the server and reports
 * both outcomes to MainActivity. The constructor turns the input array into a map keyed by code
 * and derives the base URL. doInBackground fills the map through BarcodeDAO and compares the count
 * of correct codes from RfidAssociationUtil with the map size. It then calls associateBarcodes
 * with the codes held by that util. onPostExecute passes the map and both flags inverted, meaning
 * validation failed and association failed.
 */
package es.caldevel.controlacceso.util.AsyncTasks;

import android.content.Context;
import android.os.AsyncTask;

import es.caldevel.controlacceso.activities.MainActivity;
import es.caldevel.controlacceso.dao.BarcodeDAO;
import es.caldevel.controlacceso.data.BarcodeData;
import es.caldevel.controlacceso.data.BarcodeDataNew;
import es.caldevel.controlacceso.data.Configuration;
import es.caldevel.controlacceso.util.RfidAssociationUtil;
import es.caldevel.controlacceso.util.WebServiceUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class ATValidateAndAssociateBarcodes extends AsyncTask<Void, Void, Boolean> {
    private WeakReference<Context> context;
    private HashMap<String, BarcodeData> codes;
    private Configuration conf;
    /**
     * Becomes true only when every mapped code is counted as correct. For example, 3 of 3 sets it,
     * while 2 of 3 leaves it false.
     */
    private Boolean allBarcodesValidatedOk = false;
    private Boolean associationResult;
    private final String url;
    private RfidAssociationUtil associationUtil;


    public ATValidateAndAssociateBarcodes(BarcodeDataNew[] barcodesToCheck, Context context, Configuration conf, RfidAssociationUtil util) {
        this.context = new WeakReference<>(context);
        this.conf = conf;
        this.associationUtil = util;
        this.codes = convertToBarcodeDataMap(barcodesToCheck);
        String configuredUrl = conf.getWebserviceActive() ? conf.getWebserviceUrl() : conf.getUrl();
        String[] urlFormed = configuredUrl.split("/");
        url = urlFormed[0] + "//" + urlFormed[1] + urlFormed[2];
    }


    @Override
    protected Boolean doInBackground(Void... voids) {
        boolean response = true;
       //comprobamos online los códigos de barra
        BarcodeDAO.getInstance(context.get()).checkMultipleBarcodesOnline(codes, conf);
        //la validación ha sido correcta.
        if (associationUtil.getCorrectBarcodes(codes).length == codes.size()) {
            allBarcodesValidatedOk = true;
        }
        //se hace llamada de asociación.
        associationResult = WebServiceUtils.associateBarcodes(url, conf.getToken(), associationUtil.getCodes());

        return response;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (context.get() instanceof MainActivity) {
            ((MainActivity) context.get()).showValidationAndAssociationResult(codes, !allBarcodesValidatedOk, !associationResult);
        }
    }

    private HashMap<String, BarcodeData> convertToBarcodeDataMap(BarcodeDataNew[] barcodes) {
        HashMap<String, BarcodeData> barcodeDatas = new HashMap<>();
        for (BarcodeDataNew bd : barcodes) {
                // Duplicate codes collapse into one entry, with the later record winning, so the
                // map size can be smaller than the array length.
                barcodeDatas.put(bd.getCode(), bd.toValidationBarcodeData(conf));
            }
            return barcodeDatas;
        }

}
