/*
 * Loads the access log history of one barcode from the server and shows it in a RecyclerView
 * inside a ScrollView, with a non-cancelable progress dialog covering the wait. onPreExecute shows
 * the dialog, and doInBackground collects the log entries and a session label from the first
 * returned record. onPostExecute then either installs an RvLogAdapter or reveals the empty-log
 * text view. The dialog is dismissed after the list has been laid out, or at once when there is
 * nothing to show. The context and views are held through weak references, so they can be
 * collected while the task runs.
 */
package es.caldevel.controlacceso.util.AsyncTasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import es.caldevel.controlacceso.R;
import es.caldevel.controlacceso.activities.ShowBarcodeLogs;
import es.caldevel.controlacceso.app.Palco4Application;
import es.caldevel.controlacceso.data.CodeLogData;
import es.caldevel.controlacceso.data.LogData;
import es.caldevel.controlacceso.util.RvLogAdapter;
import es.caldevel.controlacceso.util.WebServiceUtils;
import es.caldevel.data.Barcode;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ATHalfwayServerLogs extends AsyncTask<Void,Void, List<LogData>> {
    private static final String LOG_TAG = "Palco4_SBLogs";
    /**
     * Session label handed to the adapter. It is set only when the first record has log entries:
     * to the event value, or to an empty string when the event is null.
     */
    private String sesion;
    private   final WeakReference<Context> context;
    private Barcode barcode;
    private   final WeakReference<RecyclerView> recyclerViewWeakReference;
    private   final WeakReference<ScrollView> svRecyclerLogs;
    private Palco4Application application;
    private ProgressDialog progDailog;

    public ATHalfwayServerLogs(Barcode barcode, Context context, Palco4Application application, RecyclerView recyclerView, ScrollView svRecyclerLogs) {
        this.context = new WeakReference<>(context);
        this.application = application;
        this.barcode = barcode;
        this.recyclerViewWeakReference = new WeakReference<>(recyclerView);
        this.svRecyclerLogs = new WeakReference<>(svRecyclerLogs);
        this.progDailog = new ProgressDialog(context);
    }

    @Override
    protected void onPreExecute(){
        super.onPreExecute();
        progDailog.setMessage(context.get().getApplicationContext().getString(R.string.loading));
        progDailog.setCancelable(false);
        progDailog.show();
    }

    @Override
    protected List<LogData> doInBackground(Void... voids) {
        List<LogData> logs = new ArrayList<>();
        List<CodeLogData> codeLogData = WebServiceUtils.loadCodeLog(application.getUrl(), barcode.getBarcode());
        // Any failure in this block leaves logs empty, so the screen shows the no-logs view. This
        // includes a null or empty list from loadCodeLog, which throws on get(0) and is caught
        // below.
        try {
            List<LogData> log = codeLogData.get(0).getLog();
            if (log != null) {
                if (log.size() > 0) {
                    if (codeLogData.get(0).getEvent() != null) {
                        sesion = String.valueOf(codeLogData.get(0).getEvent());
                    } else {
                        sesion = "";
                    }
                    logs.addAll(log);
                }
            }

        } catch (Throwable t) {
            Log.e(LOG_TAG, "Logs is empty or error trying to retrieve the logs of this barcode: " + barcode.getBarcode() +" | "+t.getMessage());
        }
        return logs;
    }

    @Override
    protected void onPostExecute(List<LogData> logData) {
        super.onPostExecute(logData);
        if (logData.size() != 0) {
            RvLogAdapter adapter = new RvLogAdapter(logData, sesion,context.get().getApplicationContext());
            recyclerViewWeakReference.get().setAdapter(adapter);
            // Waits for the next layout pass so the rows exist before the ScrollView is scrolled
            // to the bottom and the dialog is dismissed. The listener removes itself first, so it
            // runs only once.
            recyclerViewWeakReference.get().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    recyclerViewWeakReference.get().removeOnLayoutChangeListener(this);
                    if (progDailog.isShowing()) {
                        progDailog.dismiss();
                    }
                    svRecyclerLogs.get().fullScroll(View.FOCUS_DOWN);
                }
            });

        } else {
            // With no entries, only a ShowBarcodeLogs host has the empty-logs text view to reveal.
            // The dialog is closed either way.
            if (context.get() instanceof ShowBarcodeLogs) {
                ((TextView) ((ShowBarcodeLogs) context.get()).findViewById(R.id.txt_logs_null)).setVisibility(View.VISIBLE);
            }
            if (progDailog.isShowing()) {
                progDailog.dismiss();
            }
        }
    }

    public ProgressDialog getProgDailog() {
        return progDailog;
    }
}
