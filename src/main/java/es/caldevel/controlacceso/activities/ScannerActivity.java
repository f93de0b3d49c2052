/*
 * Scans codes with the camera, validates each newly seen code on a background task, and reports
 * the outcome with a sound and toasts. A repeat read of the same text within five seconds is
 * skipped, and only one validation runs at a time, tracked by mValidateTask. A valid code shows a
 * toast and resumes the preview so scanning goes on. A command code or an invalid code finishes
 * the activity with SCANNER_ACTIVITY_RESULT and the text as an extra, and Back finishes with
 * SCANNER_ACTIVITY_FAIL. The sound pool and its sound ids are static, so they are shared by every
 * instance and rebuilt on each onCreate.
 */
package es.caldevel.controlacceso.activities;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.Result;

import es.caldevel.controlacceso.R;
import es.caldevel.controlacceso.dao.BarcodeDAO;
import es.caldevel.controlacceso.dao.ConfigurationDAO;
import es.caldevel.controlacceso.data.BarcodeData;
import es.caldevel.controlacceso.data.Configuration;

import java.util.Date;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class ScannerActivity extends BaseActivity implements ZXingScannerView.ResultHandler {

    /**
     * Result code returned when a scan ends the activity, for both command and invalid outcomes;
     * the caller tells them apart by the extra's key, "qrcode" or "barcode".
     */
    public static final int SCANNER_ACTIVITY_RESULT = 2;
    public static final int SCANNER_ACTIVITY_FAIL = 999;

    private static final float SOUND_VOLUME = 1.0f;
    /**
     * Window in milliseconds during which the same text read again is not revalidated.
     */
    private static final long TIME_AVOID_RELOAD = 5000l;
    private String lastBarcode = null;
    private long lastBarcodeTime = 0;

    private ZXingScannerView mScannerView;

    private static SoundPool soundPool;
    private static int soundError;
    private static int soundBeep;

    private BarcodeValidateTask mValidateTask = null;

    private Configuration configuration;

    private String accessGate = null;
    private String barcode;


    public void onCreate(Bundle state) {
        super.onCreate(state);
        // The inflated layout is replaced at once by the scanner view set on the next line.
        setContentView(R.layout.activity_main);
        mScannerView = new ZXingScannerView(this);
        setContentView(mScannerView);
        // The pool of an earlier creation is released before it is replaced.
        if (soundPool != null) {
            soundPool.release();
        }
        // API 21 and later build the pool with up to 10 streams; older releases use the deprecated
        // constructor with one notification stream.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            soundPool = new SoundPool.Builder().setMaxStreams(10).build();
        } else {
            soundPool = new SoundPool(1, AudioManager.STREAM_NOTIFICATION, 100);
        }
        soundError = soundPool.load(this, R.raw.error, 1);
        soundBeep = soundPool.load(this, R.raw.beep, 2);

        // accessGate is stamped on every BarcodeData sent for validation, while configuration is
        // kept for the flash, autofocus and extra-info settings.
        ConfigurationDAO configurationDao = ConfigurationDAO.getInstance(getApplicationContext());
        accessGate = configurationDao.getConfiguration().getAccessGate();

        configurationDao = ConfigurationDAO.getInstance(getApplicationContext());
        configuration = configurationDao.getConfiguration();
    }

    public void onResume() {
        super.onResume();
        mScannerView.setResultHandler(this); // Register ourselves as a handler for scan results.
        mScannerView.startCamera(); // Start camera on resume

        // A null Boolean setting counts as off for both flash and autofocus.
        boolean flash = configuration.getFlash() != null && configuration.getFlash();
        mScannerView.setFlash(flash);
        boolean autofocus = configuration.getAutofocus() != null && configuration.getAutofocus();
        mScannerView.setAutoFocus(autofocus);
    }

    @Override
    public void onPause() {
        super.onPause();
        mScannerView.stopCamera(); // Stop camera on pause
    }

    @Override
    public void onBackPressed() {
        setResult(ScannerActivity.SCANNER_ACTIVITY_FAIL);
        finish();
    }

    @Override
    public void handleResult(Result result) {
        barcode = result.getText();
        // Example: a code accepted at t=1000 ms and read again at t=4000 ms gives 3000 < 5000, so
        // the preview simply resumes; read again at t=7000 ms it gives 6000 and is validated anew.
        // The window is measured from the last accepted read, because duplicate reads do not
        // update lastBarcodeTime.
        if (lastBarcode != null && lastBarcode.equals(barcode) && System.currentTimeMillis() - lastBarcodeTime < TIME_AVOID_RELOAD) {
            // the current barcode has already scanned!!!
            mScannerView.resumeCameraPreview(this);
        } else {
            // save the current barcode validate
            lastBarcode = barcode;
            lastBarcodeTime = System.currentTimeMillis();

            // validate new barcode
            BarcodeData barcodeData = new BarcodeData(barcode);
            barcodeData.setAccessGate(this.accessGate);
            barcodeData.setValidationDate(new Date());

            // A new code arriving while a validation is still running is dropped, but it has
            // already been recorded as lastBarcode.
            if (mValidateTask != null) {
                return;
            }

            mValidateTask = new BarcodeValidateTask(barcodeData, this);
            mValidateTask.execute((Void) null);
        }
    }

    /**
     * Plays the beep only for a valid code and the error sound for anything else, at full volume
     * on both channels, once, at normal rate.
     */
    private void playAudio(Boolean valid) {
        if (valid) {
            soundPool.play(soundBeep, SOUND_VOLUME, SOUND_VOLUME, 1, 0, 1f);
        } else {
            soundPool.play(soundError, SOUND_VOLUME, SOUND_VOLUME, 1, 0, 1f);
        }
    }

    /**
     * Runs the lookup off the UI thread and yields "true", "command" or "false", which
     * onPostExecute turns into sound, toasts and either a resumed preview or a finished activity.
     */
    private class BarcodeValidateTask extends AsyncTask<Void, Void, String> {

        private final BarcodeData barcodeData;
        private final Activity activity;

        BarcodeValidateTask(BarcodeData barcodeData, Activity activity) {
            this.barcodeData = barcodeData;
            this.activity = activity;
        }

        @Override
        protected String doInBackground(Void... params) {
            // After the online check, the outcome is read back from barcodeData, where a
            // validation result of 0 means valid.
            BarcodeDAO bDao = BarcodeDAO.getInstance(this.activity.getApplicationContext());
            bDao.checkBarcodeOnline(barcodeData);
            String res = "false";

            if (this.barcodeData != null) {
                // The checks run in order, so a code that contains the command marker but
                // validates with 0 ends up as "true", not "command".
                if (this.barcodeData.getBarcode().contains("{\"command\":")) {
                    res = "command";
                }
                if (this.barcodeData.getValidationResult().equals(0)) {
                    res = "true";
                }
            }

            return res;
        }

        @Override
        protected void onPostExecute(final String success) {
            // Clearing the field lets handleResult start the next validation.
            mValidateTask = null;
            LayoutInflater inflater = getLayoutInflater();

            // The sound setting is read fresh here, while the extra-info setting below comes from
            // the configuration loaded in onCreate.
            ConfigurationDAO confDao = ConfigurationDAO.getInstance(this.activity);
            Configuration config = confDao.getConfiguration();
            if (config.hasSound()) {
                playAudio(success.equalsIgnoreCase("true"));
            }

            // A message returned for the code is shown as a long toast whatever the outcome.
            if (this.barcodeData.getMensaje() != null && !this.barcodeData.getMensaje().equalsIgnoreCase("")) {
                View inflatedView = inflater.inflate(R.layout.toast_message_layout, (ViewGroup) findViewById(R.id.toast_message_layout_root));
                TextView txtToastMessage = inflatedView.findViewById(R.id.txt_toast_message);
                txtToastMessage.setText(this.barcodeData.getMensaje());
                Toast toastMessage = new Toast(getApplicationContext());
                toastMessage.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                toastMessage.setDuration(Toast.LENGTH_LONG);
                toastMessage.setView(inflatedView);
                toastMessage.show();
            }

            if (success.equalsIgnoreCase("command")) {
                Intent intent = new Intent();
                intent.putExtra("qrcode", this.barcodeData.getBarcode());
                this.activity.setResult(ScannerActivity.SCANNER_ACTIVITY_RESULT, intent);
                finish();
            }
            if (success.equalsIgnoreCase("true")) {
                // inflate toast layout
                View inflatedView = inflater.inflate(R.layout.toast_layout, (ViewGroup) findViewById(R.id.toast_layout_root));

                // set the text of the TextView of the toast layout
                TextView txtToast = inflatedView.findViewById(R.id.toast_text);
                // Shows the activity's barcode field, which holds the text of the most recent
                // read.
                txtToast.setText(barcode);

                if (configuration.hasExtraInfo()) {

                    if (this.barcodeData.getExtraInfo() != null && !this.barcodeData.getExtraInfo().isEmpty()) {
                        TextView txtExtraInfoToast = inflatedView.findViewById(R.id.toast_text_extra_info);
                        txtExtraInfoToast.setVisibility(View.VISIBLE);
                        txtExtraInfoToast.setText(this.barcodeData.getExtraInfo());
                    }

                }

                // create custom toast
                Toast toast = new Toast(getApplicationContext());
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setView(inflatedView);
                toast.show();

                // The scanner view delivers one result and then waits until resumeCameraPreview is
                // called before it scans again.
                mScannerView.resumeCameraPreview(ScannerActivity.this);
            }
            if (success.equalsIgnoreCase("false")) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("barcode", barcode);
                intent.putExtras(bundle);
                this.activity.setResult(ScannerActivity.SCANNER_ACTIVITY_RESULT, intent);
                finish();
            }
        }
    }
}
