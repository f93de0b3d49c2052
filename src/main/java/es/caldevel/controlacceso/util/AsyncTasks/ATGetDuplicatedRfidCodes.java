/*
 * Asks the server which of the given RFID codes are already taken in a session, and passes the
 * answer to MainActivity. doInBackground stores the returned models and derives a flag from them.
 * onPostExecute then forwards that flag, the models and the isAssociateAndValidate switch
 * unchanged, so the activity decides the next step.
 */
package es.caldevel.controlacceso.util.AsyncTasks;

import android.content.Context;
import android.os.AsyncTask;

import es.caldevel.controlacceso.activities.MainActivity;
import es.caldevel.controlacceso.data.Configuration;
import es.caldevel.controlacceso.data.DuplicatedRfidCodeModel;
import es.caldevel.controlacceso.util.WebServiceUtils;

import java.lang.ref.WeakReference;

public class ATGetDuplicatedRfidCodes extends AsyncTask<Void, Void, Boolean> {
    private WeakReference<Context> context;
    private Configuration conf;
    private String rfidCodes;
    private String url;
    private Integer sessionId;
    private boolean response;
    private boolean isAssociateAndValidate;
    private DuplicatedRfidCodeModel[] duplicatedRfidCodeModels;

    public ATGetDuplicatedRfidCodes(String rfidCodes, Integer sessionId, boolean isAssociateAndValidate, Context context, Configuration conf) {
        this.context = new WeakReference<>(context);
        this.conf = conf;
        this.rfidCodes = rfidCodes;
        this.sessionId = sessionId;
        this.isAssociateAndValidate = isAssociateAndValidate;
        this.url = conf.getFinalUrl();
    }


    @Override
    protected Boolean doInBackground(Void... voids) {
        duplicatedRfidCodeModels = WebServiceUtils.getDuplicatedRfidCodes(url,conf.getToken(), sessionId,rfidCodes);
        // True only when at least one duplicate came back. A null result and an empty array both
        // give false, and in the null case the null array is still forwarded to the activity.
        response = duplicatedRfidCodeModels != null && duplicatedRfidCodeModels.length > 0;
        return response;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (context.get() instanceof MainActivity) {
            ((MainActivity) context.get()).manageDuplicatedRfidCodesResult(response, isAssociateAndValidate, duplicatedRfidCodeModels);
        }
    }
}
