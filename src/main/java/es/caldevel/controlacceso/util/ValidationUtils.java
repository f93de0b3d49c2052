/*
 * Handles one scanned string as soon as the object is constructed. A QR payload holding a DNI is
 * reduced to it, strings with the command JSON prefix go to Commands, and anything else becomes a
 * BarcodeData handled by AppMode. Online validation, session download and related-code download
 * run as AsyncTasks on the serial executor, while offline validation checks the local DAO
 * synchronously and draws the result on MainActivity.
 */
package es.caldevel.controlacceso.util;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import es.caldevel.controlacceso.activities.MainActivity;
import es.caldevel.controlacceso.app.Commands;
import es.caldevel.controlacceso.dao.BarcodeDAO;
import es.caldevel.controlacceso.data.BarcodeData;
import es.caldevel.controlacceso.data.Configuration;
import es.caldevel.controlacceso.enums.AppMode;
import es.caldevel.controlacceso.util.AsyncTasks.ATRelatedCodesDownload;
import es.caldevel.controlacceso.util.AsyncTasks.ATSessionDownload;
import es.caldevel.controlacceso.util.AsyncTasks.ATValidateBarcode;

import java.util.Date;

public class ValidationUtils {

    private Commands commands;
    private static final String LOG_TAG = "ValidationUtils";

    public ValidationUtils(Context context, String barcodeString, AppMode appMode, Configuration configuration) {

        // Commands receives the application context, not the context that was passed in.
        commands = new Commands(context.getApplicationContext());

        String dniExtracted = DniExtractor.extractDniFromQr(barcodeString);

        // Falls back to the raw scan when no DNI is extracted.
        handleString(dniExtracted == null ? barcodeString : dniExtracted, appMode, context, configuration);
    }

    private void handleString(String barcodeString, AppMode appMode, Context context, Configuration configuration) {
        // This is an exact prefix test, so leading whitespace or a different first key sends the
        // string down the barcode path.
        if (barcodeString.startsWith("{\"command\":")) {
            containsCommands(barcodeString);
        } else {
            containsBarcode(barcodeString, appMode, context, configuration);
        }
    }

    private void containsCommands(String barcodeString) {
        commands.readCommands(barcodeString);
    }

    private void containsBarcode(String barcodeString, AppMode appMode, Context context, Configuration configuration) {

        // In DOWNLOADING_SESSION_CODES this empty object stays unused, because the download task
        // receives the raw string instead.
        BarcodeData barcodeData = new BarcodeData();

        if(appMode != AppMode.DOWNLOADING_SESSION_CODES) {
            barcodeData = new BarcodeData(barcodeString);
            barcodeData.setAccessGate(configuration.getAccessGate());
            // A room id of -1 in the configuration means no room and is sent as null.
            barcodeData.setRoomId(configuration.getIdRoom() == -1 ? null : configuration.getIdRoom());
            barcodeData.setValidationDate(new Date());
        }

        // Errors thrown while starting a task or checking offline are only logged. Modes not
        // listed in the switch do nothing.
        try {
            switch (appMode) {
                case CONTROL_ACCESS_ONLINE:
                    // SERIAL_EXECUTOR runs queued tasks one at a time in submission order, so
                    // rapid scans are processed sequentially.
                    new ATValidateBarcode(barcodeData, context, configuration).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                    break;
                case CONTROL_ACCESS_OFFLINE:
                    validateBarcodeOffline(barcodeData, context);
                    break;
                case DOWNLOADING_SESSION_CODES:
                    new ATSessionDownload(barcodeString, context, configuration).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                    break;
                case RFID_ASSOCIATION_DOWNLOAD:
                    new ATRelatedCodesDownload(barcodeData, context, configuration).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                    break;
            }
        } catch (Throwable t) {
            Log.e(LOG_TAG, "[containsBarcode] Fail trying to validate the barcode");
        }
    }

    private void validateBarcodeOffline(BarcodeData barcodeData, Context context) {
        // Offline checks need MainActivity's session id and drawing method. With any other
        // context, or with idSession -1, the scan shows no result.
        if (context instanceof MainActivity) {

            int idSession = ((MainActivity) context).idSession;

            if (idSession != -1) {
                BarcodeDAO barcodeDAO = BarcodeDAO.getInstance(context.getApplicationContext());
                BarcodeData validationResult = barcodeDAO.checkBarcodeOffline(barcodeData, idSession);
                ((MainActivity) context).drawValidationResultOffline(validationResult);
            }
        }
    }
}
