/*
 * Uploads scanned barcodes that have not yet been sent to the server, on a timer. The first run
 * comes one to five minutes after creation, and later runs repeat every seven to eleven minutes.
 * start keeps a single instance whose constructor schedules itself on its own Timer. Each firing
 * runs an AsyncTask that reads pending barcodes and configuration from the DAOs and stops early
 * when there are none or the app is not connected and logged in. Otherwise it posts them through
 * WebServiceUtils while the main activity's progress bar animates, and stop cancels both task and
 * timer and clears the instance so a later start builds a new one.
 */
package es.caldevel.controlacceso.util.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import es.caldevel.controlacceso.activities.MainActivity;
import es.caldevel.controlacceso.app.Palco4Application;
import es.caldevel.controlacceso.dao.BarcodeDAO;
import es.caldevel.controlacceso.dao.ConfigurationDAO;
import es.caldevel.controlacceso.data.BarcodeData;
import es.caldevel.controlacceso.data.BarcodeDataNew;
import es.caldevel.controlacceso.data.Configuration;
import es.caldevel.controlacceso.util.WebServiceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.joda.time.DateTime;

public class SendPendingBarcodesTask extends TimerTask {


    private static final String LOG_TAG = "Palco4_TPenBarcodes";
    /**
     * Width of both random ranges: nextInt(5) yields 0 to 4.
     */
    private static final int WAIT_MINUTES = 5;

    private static SendPendingBarcodesTask instance;

    /**
     * Repeat period in milliseconds, 7 plus 0 to 4 minutes, so 7 to 11; for example nextInt
     * returning 2 gives 9 * 60 * 1000 = 540000. It is drawn once, in the constructor, so the
     * period stays fixed for the instance's life.
     */
    private static int getWaitTime(){
        return (7 + new Random().nextInt(WAIT_MINUTES)) * 60 * 1000;
    }

    /**
     * Delay before the first run, 1 to 5 minutes in milliseconds; nextInt returning 0 gives 60000.
     */
    private static int getRandomDelay(){
        return ( new Random().nextInt(WAIT_MINUTES) + 1) * 60 * 1000;
    }



    private Context context;
    private boolean isRunning;
    private Timer timer;


    /**
     * Returns the existing instance when there is one, so a context passed on later calls is
     * ignored and no second timer is created.
     */
    public static SendPendingBarcodesTask start(Context context){
        if(null == instance){
            instance = new SendPendingBarcodesTask(context);
        }

        return  instance;
    }

    @Override
    public void run() {
        // Set on the first firing; nothing in this class clears it again.
        isRunning = true;
        // The upload goes to an AsyncTask so the timer thread returns at once; the worker reads
        // the outer context field rather than the parameter passed here.
        new PendingBarcodesTask().execute(this.context);
    }

    public static void stop(){
        // Nothing to stop when start() never ran.
        if(instance == null) return;

        // A cancelled TimerTask cannot be scheduled again, which is why the instance is dropped
        // below instead of being reused.
        instance.cancel();
        instance.getTimer().cancel();
        // purge removes the cancelled task from the timer's queue.
        instance.getTimer().purge();
        instance = null;

    }

    private SendPendingBarcodesTask (Context context){
        this.context = context;
        this.timer = new Timer();
        // Scheduling happens inside the constructor, and a TimerTask can be scheduled only once,
        // so each instance is tied to exactly one timer.
        this.timer.schedule(this, getRandomDelay(), getWaitTime());
    }


    public Timer getTimer() {
        return timer;
    }

    public boolean isRunning() {
        return isRunning;
    }

    private class PendingBarcodesTask extends AsyncTask<Context,Void,Void> {

        @Override
        protected Void doInBackground(Context... params) {
            Configuration config = ConfigurationDAO.getInstance(context).getConfiguration();
            final Palco4Application app = (Palco4Application) context.getApplicationContext();
            ArrayList<BarcodeData> barcodesData = BarcodeDAO.getInstance(context).getNotUploadedBarcodes();
            // Checked before connectivity, so an empty queue logs only the nothing-to-send
            // message.
            if(barcodesData == null || barcodesData.isEmpty()){
                Log.i(LOG_TAG, "Don't have barcodes to send");
                return null;
            }
            if(!app.getConnected() || !app.getLogged()){
                Log.i(LOG_TAG, "Not connected to server, canceled send barcodes");
                return null;
            }
            final Context mainActivityContext = app.getMainAcitivtyContext();
            boolean isMainActivity = mainActivityContext instanceof MainActivity;
            // instanceof is false for null or any other context type, so the progress bar is
            // touched only for a MainActivity, and runOnUiThread is used because doInBackground
            // runs off the UI thread.
            if(isMainActivity){
                ((MainActivity)mainActivityContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((MainActivity)mainActivityContext).startProgressBarAnimation();
                    }
                });
            }

            Log.d(LOG_TAG, "Sending barcode list. Size: " + barcodesData.size());
            BarcodeDataNew[] codes = WebServiceUtils.loadUpdateBarcodeJSON(context, config.getFinalUrl(), config.getToken(), getBarcodes(config, barcodesData));
            // The server's answer is only logged; a null response skips this loop and is reported
            // as size -1 below.
            if(codes != null){
                for(BarcodeDataNew code : codes){
                    Log.d(LOG_TAG,"Response_barcode:"+ code.getCode()+" Status:"+code.getStatusId());
                }
            }

            if(isMainActivity){
                ((MainActivity)mainActivityContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((MainActivity)mainActivityContext).stopProgressBarAnimation();
                    }
                });
            }
            Log.i(LOG_TAG, "Conectado al servidor intermedio");
            Log.d(LOG_TAG, "Response size: " + ((codes == null) ? -1 : codes.length));
            Log.i(LOG_TAG, "Barcodes updated");
            return null;
        }
        /**
         * Builds one request item per pending barcode, in the same order, copying code, exit flag
         * and validation date, and filling gate and room from the configuration shared by every
         * item.
         */
        private List<BarcodeDataNew> getBarcodes(Configuration config, ArrayList<BarcodeData> barcodesData){
            List<BarcodeDataNew> barcodes = new ArrayList<BarcodeDataNew>();
            for(BarcodeData barcode : barcodesData){
                // Clears the offline flag on the source object as it is turned into a request
                // item.
                barcode.setOffline(false);
                BarcodeDataNew bdn = new BarcodeDataNew();
                // Joda's DateTime toString gives ISO-8601 text carrying the default time zone's
                // offset.
                bdn.setAccessDate(new DateTime(barcode.getValidationDate()).toString());
                bdn.setAccessGate(config.getAccessGate());
                // -1 means no room is configured
                if(config.getIdRoom().intValue() != -1){
                   bdn.setRoomId(config.getIdRoom());
                }else{
                   bdn.setRoomId(null);
                }
                bdn.setIsReadingExit(barcode.getExit());
                bdn.setCode(barcode.getBarcode());
                Log.d(LOG_TAG, "BarcodeDataNew: " + barcode.getBarcode());
                barcodes.add(bdn);
            }
            return barcodes;
        }

    }
}
