/*
 * Sends reader settings to the server on a background thread, using the URL and token given by the
 * caller. The task's result is the boolean returned by WebServiceUtils.sendReaderSettings, which
 * also receives the application object.
 */
package es.caldevel.controlacceso.util.AsyncTasks;

import android.os.AsyncTask;

import es.caldevel.controlacceso.app.Palco4Application;
import es.caldevel.controlacceso.data.ReaderSettingsModel;
import es.caldevel.controlacceso.util.WebServiceUtils;

public class ATSaveSettings extends AsyncTask<Void, Void, Boolean> {
    private String url;
    private Palco4Application application;
    private String token;
    private ReaderSettingsModel readerSettingsModel;

    public ATSaveSettings(String url, String token, ReaderSettingsModel readSettings, Palco4Application application) {
        this.url = url;
        this.token = token;
        this.readerSettingsModel = readSettings;
        this.application = application;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        return WebServiceUtils.sendReaderSettings(url, token, readerSettingsModel,application);
    }


}
