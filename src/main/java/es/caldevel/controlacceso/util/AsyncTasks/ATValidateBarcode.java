/*
 * Checks one barcode against the server through BarcodeDAO on a background thread and has
 * MainActivity draw the result. onPostExecute first returns focus to the barcode text field when
 * the configured camera flag is false, then passes the result on. Both steps run only if the
 * context is still a MainActivity.
 */
package es.caldevel.controlacceso.util.AsyncTasks;

import android.content.Context;
import android.os.AsyncTask;

import es.caldevel.controlacceso.activities.MainActivity;
import es.caldevel.controlacceso.dao.BarcodeDAO;
import es.caldevel.controlacceso.data.BarcodeData;
import es.caldevel.controlacceso.data.Configuration;

import java.lang.ref.WeakReference;

public class ATValidateBarcode extends AsyncTask<Void, Void, BarcodeData> {
    private WeakReference<Context> context;
    private final BarcodeData barcodeData;
    private Configuration conf;

    public ATValidateBarcode(BarcodeData barcodeData, Context context, Configuration conf) {
        this.barcodeData = barcodeData;
        this.context=new WeakReference<>(context);
        this.conf = conf;
    }


    @Override
    protected BarcodeData doInBackground(Void... voids) {
         // Whatever checkBarcodeOnline returns becomes the task result and is handed unchanged to
         // drawValidationResultOnline.
         return BarcodeDAO.getInstance(context.get().getApplicationContext()).checkBarcodeOnline(barcodeData);
    }

    @Override
    protected void onPostExecute(final BarcodeData bdreturned) {
        // If automatic camera is disabled, give the focus after the AsyncTask
        if (conf != null && conf.getCameraActive() != null) {
            if (!conf.getCameraActive() && context.get() instanceof MainActivity) {
                ((MainActivity) context.get()).requestFocusToBarcodeText();
            }
        }
        if(context.get() instanceof MainActivity){
            ((MainActivity)context.get()).drawValidationResultOnline(bdreturned);
        }
    }
}
