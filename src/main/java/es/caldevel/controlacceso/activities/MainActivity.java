/*
 * Runs the scanning screen: codes from the ZXing camera view, from the keyboard or USB-reader text
 * field, or from an NFC tag UID are each mapped to an AppMode. They then pass through
 * validateBarcode, which drops the same code repeated within two seconds before ValidationUtils
 * gets it. Public draw methods log each result through RecordDAO and turn its validation code into
 * text, icon and sound. The same screen drives an RFID association wizard whose step is held in
 * RfidAssociationUtil. Camera, NFC, exit and association flags live in the shared Configuration
 * object, which menu actions flip and most methods read; menu item fields stay null until
 * onPrepareOptionsMenu.
 */
package es.caldevel.controlacceso.activities;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.zxing.Result;

import es.caldevel.controlacceso.R;
import es.caldevel.controlacceso.activities.offline.OfflineInfoVisitorSession;
import es.caldevel.controlacceso.activities.offline.OfflineVisitorSession;
import es.caldevel.controlacceso.activities.offline.ShowGeneralLogs;
import es.caldevel.controlacceso.app.CustomViewFinderView;
import es.caldevel.controlacceso.dao.BarcodeDAO;
import es.caldevel.controlacceso.dao.ConfigurationDAO;
import es.caldevel.controlacceso.dao.InternalConfDAO;
import es.caldevel.controlacceso.dao.ProductsDAO;
import es.caldevel.controlacceso.dao.RecordDAO;
import es.caldevel.controlacceso.dao.SessionDAO;
import es.caldevel.controlacceso.dao.ZonesDAO;
import es.caldevel.controlacceso.data.BarcodeData;
import es.caldevel.controlacceso.data.BarcodeDataNew;
import es.caldevel.controlacceso.data.Configuration;
import es.caldevel.controlacceso.data.DuplicatedRfidCodeModel;
import es.caldevel.controlacceso.data.InternalConf;
import es.caldevel.controlacceso.data.SessionData;
import es.caldevel.controlacceso.enums.AppMode;
import es.caldevel.controlacceso.enums.AssociationMode;
import es.caldevel.controlacceso.enums.AssociationStep;
import es.caldevel.controlacceso.util.AccountUtils;
import es.caldevel.controlacceso.util.AsyncTasks.ATAssociateBarcodes;
import es.caldevel.controlacceso.util.AsyncTasks.ATGetDuplicatedRfidCodes;
import es.caldevel.controlacceso.util.AsyncTasks.ATValidateAndAssociateBarcodes;
import es.caldevel.controlacceso.util.CameraUtil;
import es.caldevel.controlacceso.util.ConnCheckerTask;
import es.caldevel.controlacceso.util.NetworkChangeReceiver;
import es.caldevel.controlacceso.util.NetworkUtil;
import es.caldevel.controlacceso.util.RfidAssociationUtil;
import es.caldevel.controlacceso.util.ScreenUtils;
import es.caldevel.controlacceso.util.ValidationUtils;
import es.caldevel.controlacceso.util.dialog.ConfirmExitDialog;
import es.caldevel.controlacceso.util.dialog.ConfirmOverwriteRfidDialog;
import es.caldevel.controlacceso.util.dialog.DuplicatedRfidCodesDialog;
import es.caldevel.controlacceso.util.task.SendPendingBarcodesTask;

import java.util.HashMap;
import java.util.List;

import me.dm7.barcodescanner.core.CameraUtils;
import me.dm7.barcodescanner.core.IViewFinder;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.joda.time.LocalDateTime;

/**
 * Clase principal que muestra la lectura de QRs o NFCs.
 * <p>
 * Contiene los dos modos de acceso a la aplicacion: Online y Offline.
 * <p>
 * Muestra el log de entradas de cada sesion validadas (online/offline), un visor QR para lectura
 * de codigos, un campo de texto para escribir manualmente un barcode, y un lector
 * NFC para leer cualquier tipo de soporte (pulseras).
 */
public class MainActivity extends BaseActivity implements ZXingScannerView.ResultHandler {

    /**
     * Request codes that tag the runtime permission requests made by initCamera and initNfc.
     */
    private static final int PERMISSION_REQUEST_CAMERA = 1;
    private static final int PERMISSION_REQUEST_NFC = 2;
    private static final String LOG_TAG = "Palco4_MainActivity";
    /**
     * Window used by validateBarcode to ignore a repeated read. Example: a code accepted at
     * 10:00:00 and read again at 10:00:01 is dropped because 10:00:02 is still after now; the same
     * read at 10:00:02.5 goes through.
     */
    private final static int WAIT_SECONDS_SAME_CODE = 2;
    /**
     * Static, so the pool outlives a single activity instance; changeSoundProperties releases the
     * previous pool before building a new one, and the three sound ids below belong to whichever
     * pool loaded them last.
     */
    private static SoundPool soundPool;
    private static final float SOUND_VOLUME = 1.0f;
    /**
     * Ids returned by SoundPool.load, passed to play in playAudio; they are only meaningful for
     * the pool that produced them.
     */
    private static int soundError, soundBeep, soundExit;
    public ProgressBar progressBarDownloadSessionCodes;
    /**
     * Taken from the "isOnline" intent extra (false when absent) and unboxed in many conditions,
     * so it must be set before any of the setup methods in onCreate run.
     */
    public Boolean isOnline;
    /**
     * Session id from the "idSession" extra, -1 when the extra is missing; used for capacity
     * counts, record logging and the log screens.
     */
    public int idSession;
    public ProgressBar progressbarLog;
    /**
     * Icon count seen by the last correctPositionOfGateInfo run; null until the first run, and an
     * equal count makes the next run return early unless it is forced.
     */
    public Integer lastCountOfIcons;
    /**
     * Becomes true once any result is drawn; when the association screen is hidden it decides
     * whether the "no barcodes" text or the information container is shown.
     */
    public Boolean logsHaveBarcodes = false;
    /**
     * Set by changeDownloadingSessionCodesViewStatus; while true, camera reads and NFC reads in
     * DOWNLOADING_SESSION_CODES mode are dropped instead of validated.
     */
    public Boolean isDownloadingCodes = false;
    /**
     * Session capacity read from BarcodeDAO in setOnlineMode for offline mode; hasMoreInfo uses it
     * as the denominator of the progress text.
     */
    private int capacity;
    public ImageView imgOnlineIndicator, imgCameraBox, imgExitCameraBox, imgExitBanner, imgProgressBarLog;
    public TextView tvAccessGate, tvProgressbarLog, tvEstadoConexion;
    public ImageButton mValidateButton;
    /**
     * Margins of the gate information card as declared in the layout, captured on the first
     * correctPositionOfGateInfo call so the left-top position can be restored after the card has
     * been centred.
     */
    public Integer baseGateInformationTopMargin;
    public Integer baseGateInformationHorizontalMargin;
    public MaterialCardView lLOnlineIndicatorContainer;
    public MaterialCardView scanSessionTip, downloadingCodesTip;
    /**
     * Acceso a datos y configuracion
     */
    private BarcodeDAO barcodeDAO;
    private RecordDAO recordDAO;
    private InternalConfDAO internalConfDAO;
    private ProductsDAO productsDAO;
    /**
     * Internal flags compared as integers: isMinimal and isAllHidden use 1 for on, and
     * setOnlineMode stores 1 for online and 2 for offline before saving the app state.
     */
    private InternalConf internalConf;
    private ZonesDAO zonesDAO;
    /**
     * Configuration object shared by nearly every method; this activity changes its camera, NFC,
     * exit and association flags in memory and persists some of them through ConfigurationDAO save
     * calls.
     */
    private Configuration configuration;
    /**
     * Datos del escaineo del codigo
     */
    private BarcodeData barcodeData;
    private EditText mBarcode;
    /**
     * Kept in fields so showConfirmOverwriteRfidDialog can avoid stacking a second overwrite
     * dialog and onDestroy can dismiss one that is still visible.
     */
    private DialogFragment duplicatedRfidCodesDialog, confirmOverwriteRfidDialog;
    private TextView mScanResultBarcode;
    private TextView mScanResultExtraInfo;
    private TextView mScanResultStatus;
    private TextView tvExit;
    private TextView tvNoBarcodes, tvMessage, tvTxtLocator, tvLocator;
    private TextView tvSessionName;
    private TextView tvZoneName;
    private ImageView imScanIcon;
    private LinearLayout lLBarcodeManual, lLInformationContainer, lLModeInformationBarcode, lLErrorBarcode;
    private LinearLayout connectingToServerLayout;
    private LinearLayout lLAllCameraInfo;
    /**
     * Informacion titular para sesiones que lo tiene
     */
    private LinearLayout lLtitular;
    private TextView tvTitularNie;
    private TextView tvTitularName;
    private RelativeLayout rlProgressBar;
    /**
     * Camara / ZXingScanner
     */
    private ZXingScannerView mScannerView;
    /**
     * Assigned in onPrepareOptionsMenu; methods that can run from onCreate check them for null,
     * while methods reached only from the menu use them directly.
     */
    private MenuItem actionConf, actionQuit, actionCamera, actionFlash, actionNfcScan,
            actionRfidAssociation;
    private ViewGroup contentFrame;
    private LinearLayout sectionScanText;
    /**
     * Network checker
     */
    private NetworkChangeReceiver networkChangeReceiver;
    /**
     * Variables para la lectura de NFCs
     */
    private NfcAdapter nfcAdapter;
    /**
     * Created in initNfc only when the device has an adapter and the screen is not reading a
     * session QR; foreground dispatch delivers tags through it as a new intent to this same
     * activity.
     */
    private PendingIntent nfcPendingIntent;
    // ASOCIACION RFIDS
    private RelativeLayout associationContainer;
    private MaterialCardView associationFirstStepCard, associationSecondStepCard, associationFirstStepInfoCard,
            associationSecondStepInfoCard;
    private View associationSecondStepCardGrayOverlay;
    private LinearLayout associationFirstStepBarcodeInfoContainer, associationFirstStepButtonsContainer;
    private TextView associationFirstStepReadedBarcodeInfo, associationFirstStepBookingNumberInfo, associationFirstStepQuantityAssociationTickets,
            associationSecondStepTicketsReadedQuantity;
    private ImageView associationFirstStepTick, associationSecondStepTick;
    private MaterialButton associationFirstStepSelectTicketButton, associationFirstStepSelectAllTicketsButton,
            cancelAssociationButton, associateAndScanButton, associateButton;
    private RelativeLayout associationButtonsContainer;
    private RecyclerView associationSecondStepTable;
    /**
     * Holds the association wizard state: current step, the read code, its tickets, their RFID
     * codes and the position being filled.
     */
    private RfidAssociationUtil rfidAssociationUtil;
    private View animatedConnectingToServerView;
    /** The strip's sliding bar, which stopProgressBarAnimation cancels (clearAnimation does not). */
    private ObjectAnimator connectingToServerAnimator;
    /**
     * True when the screen was opened to read a session QR; it forces the
     * DOWNLOADING_SESSION_CODES mode, turns NFC off in initNfc and hides the connection indicator
     * and camera information.
     */
    private Boolean isQRForSession;
    private int sucessColor;
    private int sucessBorderColor;
    /**
     * True while the connecting strip is shown; correctPositionOfGateInfo pushes the gate card
     * further down while it is set.
     */
    private Boolean isTriyingConnectServer = false;

    /**
     * Metodo de inicio.
     * <p>
     * Lanza la vista principal y sus compontes.
     *
     * @param savedInstanceState Objeto con informacion relevante salvada si la actividad termina por algun motivo.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The receiver is registered once per onCreate and must be unregistered exactly once.
        // Offline mode does it in setOnlineMode, and online mode in quit() or Back. A second
        // unregisterReceiver call for the same receiver throws IllegalArgumentException.
        networkChangeReceiver = new NetworkChangeReceiver();
        registerReceiver(networkChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // Ocultar el teclado al entrar en la actividad
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_camera_layout);

        // Modo online u offline recibido desde la actividad previa
        isOnline = (getIntent().getBooleanExtra("isOnline", false));

        // Indica si la actividad se usa para leer el QR de una sesion
        isQRForSession = getIntent().getBooleanExtra("qrSession", false);

        // Id de la sesion actual (Se usa para todas las opercaiones relacionadas con la sesion)
        idSession = getIntent().getIntExtra("idSession", -1);

        // Must precede initInstances, which builds RfidAssociationUtil from
        // application.getMainAcitivtyContext().
        application.setContextMainActivity(this);

        // Inicializar instancias de las DAO
        initInstances();

        // Inicializar componentes del layout
        initViews();

        // Inicializar listeners.
        initListeners();

        // Optimizar resolcion de entrada de video
        CameraUtil.setCameraResolution(CameraUtils.getCameraInstance(CameraUtils.getDefaultCameraId()));

        // The association flag survives from earlier runs; it is cleared unless the screen is
        // online and reading a session QR, so setRfidAssociationConf below normally hides the
        // association screen.
        if (!isOnline || !isQRForSession) {
            // Desactivar por defecto la asocioacion de codigos RFID al escanear los QR
            configuration.setAsociationModeStatus(false);
        }

        // The visibility setters run in this order on purpose: setAllHiddenScreen sets the
        // indicator and progress bar, setMinimalScreen may hide them again, setDownloadSessionMode
        // hides them for session QR reads and setOnlineMode hides the indicator offline, so the
        // last call that touches a view wins.
        setAllHiddenScreen();

        // Camera setup comes first because it creates mScannerView, which cameraDisabled needs;
        // NFC setup must precede setRfidAssociationConf because initNfc sets the deviceCanUseNfc
        // flag that it reads.
        setCameraConf();

        setNfcScanConf();

        setRfidAssociationConf();

        requestFocusToNonCamera();

        changeSoundProperties();

        changeGateText();

        changeOnlineIndicator();

        setMinimalScreen();

        setDownloadSessionMode();

        // Runs last among the setup steps; offline it unregisters the network receiver that was
        // registered at the start of onCreate.
        setOnlineMode();

        // Definir Action bar
        setSupportActionBar(toolbarBase);
        // toolbarBase is assigned in initViews, so the action bar can only be set up after the
        // views are bound.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Shows the connecting strip and slides the bar across it forever until
     * stopProgressBarAnimation cancels it.
     */
    public void startProgressBarAnimation() {
        connectingToServerLayout.setVisibility(View.VISIBLE);

        // Posted so that the widths are read after layout; before layout both widths would be zero
        // and the animation would not move.
        animatedConnectingToServerView.post(new Runnable() {
            @Override
            public void run() {
                int parentWidth = ((View) animatedConnectingToServerView.getParent()).getWidth();
                int viewWidth = animatedConnectingToServerView.getWidth();

                // The bar starts fully off the left edge and ends past the right edge. Example:
                // parent 1080 px and bar 200 px animate translationX from -200 to 1080 in 4000 ms,
                // then repeat.
                ObjectAnimator animator = ObjectAnimator.ofFloat(animatedConnectingToServerView, "translationX",
                        -viewWidth, parentWidth);
                connectingToServerAnimator = animator;
                animator.setDuration(4000);
                animator.setInterpolator(new LinearInterpolator());
                animator.setRepeatCount(ValueAnimator.INFINITE);
                animator.start();
            }
        });

        // The flag is set before the forced correction so the gate card gets the larger top margin
        // even when the icon count has not changed.
        isTriyingConnectServer = true;
        correctPositionOfGateInfo(false, true);
    }

    public void stopProgressBarAnimation() {
        isTriyingConnectServer = false;
        connectingToServerLayout.setVisibility(View.GONE);

        animatedConnectingToServerView.clearAnimation();
        if (connectingToServerAnimator != null) {
            connectingToServerAnimator.cancel();
        }
        // Forced, because only the connecting flag changed and an unforced call would return early
        // on an unchanged icon count.
        correctPositionOfGateInfo(false, true);
    }

    /**
     * The scanner view is always built, even when the stored setting keeps the camera off, so
     * later toggles in cameraState find it ready; a null camera flag leaves the camera state
     * untouched.
     */
    private void setCameraConf() {
        initCamera();

        if (configuration != null && configuration.getCameraActive() != null) {
            if (!configuration.getCameraActive()) {
                cameraDisabled();
                requestFocusToNonCamera();
            }
        }
    }

    private void setNfcScanConf() {
        if (configuration != null) {
            initNfc();
        }
    }

    /**
     * Runs from onCreate and from every onResume, so the association screen is redrawn at the
     * wizard's current step whenever the activity comes back.
     */
    private void setRfidAssociationConf() {
        if (configuration != null && configuration.getDeviceCanUseNfc() &&
                configuration.getAsociationModeStatus()) {
            initAssociationScreen();
            associationContainer.setVisibility(View.VISIBLE);
        } else {
            hideAssociationOnInit();
            associationContainer.setVisibility(View.GONE);
        }
    }

    private void setDownloadSessionMode() {
        if (isQRForSession) {
            lLOnlineIndicatorContainer.setVisibility(View.GONE);
            lLAllCameraInfo.setVisibility(View.GONE);
        }
    }

    /**
     * Minimal or totem mode hides the indicator and progress bar; otherwise they are restored only
     * when isAllHidden is 0, so any other value keeps whatever setAllHiddenScreen decided.
     */
    private void setMinimalScreen() {
        if (internalConf.getIsMinimal() == 1 || configuration.getTotemMode()) {
            lLOnlineIndicatorContainer.setVisibility(View.GONE);
            rlProgressBar.setVisibility(View.GONE);
        } else {
            if (internalConf.getIsAllHidden() == 0) {
                lLOnlineIndicatorContainer.setVisibility(isOnline ? View.VISIBLE : View.GONE);
                rlProgressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setAllHiddenScreen() {
        if (internalConf.getIsAllHidden() == 1 || configuration.getTotemMode()) {
            lLOnlineIndicatorContainer.setVisibility(View.GONE);
            rlProgressBar.setVisibility(View.GONE);
        } else {
            lLOnlineIndicatorContainer.setVisibility(isOnline ? View.VISIBLE : View.GONE);
            rlProgressBar.setVisibility(View.VISIBLE);
        }

        // The session scan tip is shown only while reading a session QR.
        scanSessionTip.setVisibility(isQRForSession ? View.VISIBLE : View.GONE);
    }

    /**
     * Offline mode fills the progress bar from the local database. Example: capacity 500 with 120
     * validated shows "120 / 500" with the bar at 120 of 500. The mode is then saved as 2 offline
     * or 1 online.
     */
    private void setOnlineMode() {
        if (!isOnline) {
            capacity = barcodeDAO.getCapacity(idSession);
            final int validated = barcodeDAO.getValidatedBarcodes(idSession);
            lLOnlineIndicatorContainer.setVisibility(View.GONE);
            tvProgressbarLog.setText(validated + " / " + capacity);
            progressbarLog.setMax(capacity);
            progressbarLog.setProgress(validated);
            // The same progress is applied again from the view's message queue, after onCreate has
            // returned.
            progressbarLog.post(new Runnable() {
                @Override
                public void run() {
                    progressbarLog.setProgress(validated);
                }
            });
            internalConf.setIsOnline(2);
            internalConfDAO.saveAppState();
            unregisterReceiver(networkChangeReceiver);
        } else {
            internalConf.setIsOnline(1);
            internalConfDAO.saveAppState();
        }
    }

    /**
     * DAO singletons and the two configuration objects are fetched once here and reused for the
     * life of the activity.
     */
    private void initInstances() {
        recordDAO = RecordDAO.getInstance(this);
        barcodeDAO = BarcodeDAO.getInstance(this);
        zonesDAO = ZonesDAO.getInstance(this);
        productsDAO = ProductsDAO.getInstance(this);
        internalConfDAO = InternalConfDAO.getInstance(getApplicationContext());
        internalConf = internalConfDAO.getInternalConf();
        rfidAssociationUtil = RfidAssociationUtil.getInstance(application.getMainAcitivtyContext());
        configuration = ConfigurationDAO.getInstance(getApplicationContext()).getConfiguration();
        // Success colours cached for the association card marking and its colour animation.
        sucessColor = ContextCompat.getColor(this, R.color.card_success);
        sucessBorderColor = ContextCompat.getColor(this, R.color.border_card_success);
    }

    /**
     * Crear el SoundPool y cargar los sonidos de lectura
     * (error, correcto y salida) desde res/raw.
     */
    private void changeSoundProperties() {
        // The pool of an earlier creation is released before it is replaced.
        if (soundPool != null) {
            soundPool.release();
        }
        // Lollipop and later get a builder-made pool with up to 10 streams; older devices use the
        // constructor with a single notification stream.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            soundPool = new SoundPool.Builder()
                    .setMaxStreams(10)
                    .build();
        } else {
            soundPool = new SoundPool(1, AudioManager.STREAM_NOTIFICATION, 100);
        }
        // SoundPool.load is asynchronous, so a play call made before loading completes produces no
        // sound.
        soundError = soundPool.load(this, R.raw.error, 1);
        soundBeep = soundPool.load(this, R.raw.beep, 2);
        soundExit = soundPool.load(this, R.raw.exit, 3);
    }

    /**
     * Camara.
     * Inicializar escaneo QR.
     */
    private void initCamera() {
        // CAMERA PERMISSION
        int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        // The permission request is not awaited; the scanner view is created whatever the current
        // grant state.
        if (permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                    PERMISSION_REQUEST_CAMERA);
        }

        // Subclassed only to supply CustomViewFinderView as the viewfinder drawn over the camera
        // preview.
        mScannerView = new ZXingScannerView(this) {
            @Override
            protected IViewFinder createViewFinderView(Context context) {
                return new CustomViewFinderView(context);
            }
        };

        // Ocultar el campo de input manual mientras se usa la camara.
        lLBarcodeManual.setVisibility(View.GONE);

        // The round reticle is hidden while the association screen is active.
        imgCameraBox.setVisibility(configuration.getAsociationModeStatus() ? View.GONE : View.VISIBLE);
        // Each call adds another scanner view to the frame; cameraState calls initCamera again
        // only when mScannerView is null.
        contentFrame.addView(mScannerView);
    }

    /**
     * Iniciar el escaneo NFC
     */
    private void initNfc() {
        int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.NFC);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.NFC},
                    PERMISSION_REQUEST_NFC);
        }
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        // verify that the device has NFC
        boolean canUseNfc = nfcAdapter != null && !isQRForSession;
        if (canUseNfc) {
            configuration.setDeviceCanUseNfc(true);
            Intent nfcIntent = new Intent(this, getClass());
            nfcIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            int requestCode = 0; // requestCode is not used
            // The pending intent must be mutable so the system can add the tag extras, including
            // EXTRA_ID read in onNewIntent, when it dispatches a tag.
            int flags = PendingIntent.FLAG_MUTABLE;
            nfcPendingIntent = PendingIntent.getActivity(this, requestCode, nfcIntent, flags);
        } else {
            configuration.setDeviceCanUseNfc(false);
            application.setSettingsHasChanged(true);
        }
    }

    /**
     * Draws the wizard for the step held in rfidAssociationUtil and hides the scan log; the
     * association flag is set after the containers are redrawn.
     */
    private void initAssociationScreen() {
        resetAssociationRfidContainers();
        tvNoBarcodes.setVisibility(View.GONE);
        lLInformationContainer.setVisibility(View.GONE);
        cancelAssociationButton.setVisibility(View.VISIBLE);
        associationContainer.setVisibility(View.VISIBLE);
        imgCameraBox.setVisibility(View.GONE);
        configuration.setAsociationModeStatus(true);
    }

    /**
     * Used by setRfidAssociationConf when association is off; unlike hideAssociationScreen it
     * neither clears the association flag nor touches menu items, so it is usable before the menu
     * exists.
     */
    private void hideAssociationOnInit() {
        // NFC is switched off unless the online configuration allows RFID scanning outside the
        // association wizard.
        if (!configuration.getOnlineConfAllowRfidScan()) {
            tryDisableNfc();
        }
        tvNoBarcodes.setVisibility(logsHaveBarcodes ? View.GONE : View.VISIBLE);
        lLInformationContainer.setVisibility(logsHaveBarcodes ? View.VISIBLE : View.GONE);

        cancelAssociationButton.setVisibility(View.GONE);
        associationContainer.setVisibility(View.GONE);
        associationButtonsContainer.setVisibility(View.GONE);
    }

    /**
     * ActionBar activity main
     *
     * @param menu
     * @return
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflar el menu; con esto agrega los items a la action bar si esta presente.
        getMenuInflater().inflate(R.menu.menu_activity_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * ActionBar +
     * Manejar eventos sobre los items del menu de la actionbar.
     *
     * @param item
     * @return
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Manejar click en el elemento ActionBar
        switch (item.getItemId()) {
            case R.id.action_search_list:
                showVisitors();
                return true;
            case R.id.action_configure:
                changeConfiguration();
                return true;
            case R.id.action_flash:
                flashState();
                application.setSettingsHasChanged(true);
                return true;
            case R.id.action_quit:
                exitState();
                application.setSettingsHasChanged(true);
                return true;
            case R.id.action_camera:
                cameraState();
                application.setSettingsHasChanged(true);
                return true;
            case R.id.action_nfc_scan:
                toggleNfcScannerState();
                application.setSettingsHasChanged(true);
                return true;
            case R.id.action_rfid_association:
                toggleAssociationScreen();
                application.setSettingsHasChanged(true);
                return true;
            // Home goes back when reading a session QR, closes directly offline and asks for
            // confirmation online, because online leaving also stops background tasks in quit.
            case android.R.id.home:
                if (isQRForSession) {
                    onBackPressed();
                } else {
                    if (!isOnline) {
                        finish();
                    } else {
                        confirmQuit();
                    }
                }
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Activar NFC cuando éste se encuentra desactivado.
     * Se guarda el estado en la configuracion.
     * Se modifica el icono para reflejar la información.
     */
    private void enableNfcScan() {
        try {
            if (configuration.getCameraActive()) {
                cameraDisabled();
            }

            nfcAdapter.enableForegroundDispatch(this, nfcPendingIntent, null, null);
            configuration.setNfcScannerStatus(true);
            if (actionNfcScan != null) {
                actionNfcScan.setIcon(R.drawable.ic_rfid_on);
            }
        } catch (IllegalStateException e) {
            Log.e(LOG_TAG, "No se ha podido activar el NFC: " + e.getMessage());
        }
    }

    /**
     * Desactiva el lector NFC cuando éste se encuentra activo.
     * <p>
     * Modifica su estado y modifica su icono.
     */
    private void disableNfcScan() {
        // Returns at once when the flag says NFC is already off; the adapter itself must be
        // non-null here, which tryDisableNfc checks before calling.
        if (!configuration.getNfcScannerStatus())
            return;

        // Reader mode is disabled as well as foreground dispatch so neither delivery path stays
        // active.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            nfcAdapter.disableReaderMode(this);
        }
        nfcAdapter.disableForegroundDispatch(this);
        configuration.setNfcScannerStatus(false);
        // Null before onPrepareOptionsMenu (hideAssociationOnInit runs in onCreate), which then
        // sets the icon from the flag.
        if (actionNfcScan != null) {
            actionNfcScan.setIcon(R.drawable.ic_rfid_off);
        }
    }

    /**
     * Activa la cámara mostrando el escaner y ocultando el teclado manual.
     * Se guarda el estado en la configuracion.
     * Se modifica el icono para reflejar la información.
     */
    private void cameraActivated() {

    /*
      La funcion de esta comprobacion es que no se puede llegar a activar la camara si el modulo NFC esta activo.
      Al pulsar sobre el icono de la camara con el modo NFC activo -> se desactiva modo NFC.
     */
        if (configuration.getNfcScannerStatus()) {
            disableNfcScan();
        }

        // The flag is persisted before the camera starts, so onResume and onPrepareOptionsMenu see
        // the camera as active.
        configuration.setCameraActive(true);
        ConfigurationDAO.getInstance(this).saveCameraConfig();

        mScannerView.startCamera();
        mScannerView.invalidate();
        lLBarcodeManual.setVisibility(View.GONE);
        contentFrame.setVisibility(View.VISIBLE);

        // Outside association mode, normal mode shows the round reticle and exit mode shows the
        // red exit reticle; in association mode neither reticle is changed.
        if (!configuration.getExit() && !configuration.getAsociationModeStatus()) {
            imgCameraBox.setVisibility(View.VISIBLE);
        } else if (!configuration.getAsociationModeStatus()) {
            imgCameraBox.setVisibility(View.GONE);
            imgExitCameraBox.setVisibility(View.VISIBLE);
        }

        // Only reached through cameraState from a menu action, so the menu item fields are set
        // here.
        actionCamera.setIcon(R.drawable.ic_camera_on);
        contentFrame.invalidate();

        actionFlash.setEnabled(true);
        // Flash is usable while the camera runs but shown only when the screen is not all hidden
        // and not in totem mode.
        actionFlash.setVisible(internalConf.getIsAllHidden() != 1 && !configuration.getTotemMode());

        if (configuration.getFlash()) {
            actionFlash.setIcon(R.drawable.ic_flash_on);
        } else {
            actionFlash.setIcon(R.drawable.ic_flash_off);
        }
    }

    /**
     * Desactiva la cámara mostrando el teclado manual.
     * Se guarda el estado en la configuracion.
     * Se modifica el icono para reflejar la información.
     */
    private void cameraDisabled() {
        configuration.setCameraActive(false);
        ConfigurationDAO.getInstance(this).saveCameraConfig();

        mScannerView.stopCamera();
        mScannerView.invalidate();
        lLBarcodeManual.setVisibility(View.VISIBLE);
        contentFrame.setVisibility(View.GONE);

        imgCameraBox.setVisibility(View.GONE);
        imgExitCameraBox.setVisibility(View.GONE);

        // The exit banner is left visible while exit mode is on.
        if (!configuration.getExit()) {
            imgExitBanner.setVisibility(View.GONE);
        }

        contentFrame.invalidate();
        if (actionCamera != null)
            actionCamera.setIcon(R.drawable.ic_camera_off);

        if (actionFlash != null) {
            actionFlash.setIcon(R.drawable.ic_flash_off);
            actionFlash.setEnabled(false);
            actionFlash.setVisible(false);
        }

        // With the camera off, input comes from a keyboard or USB reader into the text field, so
        // it gets the focus.
        requestFocusToBarcodeText();
    }

    /**
     * When the scanner view has been released it is rebuilt and the camera turned on.
     */
    private void cameraState() {
        // Si la interfaz es válida
        if (mScannerView != null) {
            // Si la cámara está activa, desactivar cámara y viceversa
            if (configuration.getCameraActive()) {
                cameraDisabled();
            } else {
                cameraActivated();
            }
        } else {
            initCamera();
            cameraActivated();
        }

        // Toggling the camera can change the flash item's visibility and so the icon count, so the
        // gate card position is re-evaluated.
        correctPositionOfGateInfo(false, false);
    }

    private void toggleAssociationScreen() {
        if (configuration.getAsociationModeStatus()) {
            hideAssociationScreen();
        } else {
            showAssociationScreen();
        }

        correctPositionOfGateInfo(false, false);
    }

    private void showAssociationScreen() {
        initAssociationScreen();
        actionRfidAssociation.setIcon(R.drawable.ic_band_on);
    }

    /**
     * The association flag is cleared before canShowNfc, canShowCamera and canShowExitIcon run,
     * because each of them answers differently once association is off.
     */
    private void hideAssociationScreen() {
        if (!configuration.getOnlineConfAllowRfidScan()) {
            tryDisableNfc();
        }
        associationButtonsContainer.setVisibility(View.GONE);
        cancelAssociationButton.setVisibility(View.GONE);
        associationContainer.setVisibility(View.GONE);
        tvNoBarcodes.setVisibility(logsHaveBarcodes ? View.GONE : View.VISIBLE);
        lLInformationContainer.setVisibility(logsHaveBarcodes ? View.VISIBLE : View.GONE);
        configuration.setAsociationModeStatus(false);
        tryChangeNfcVisibility(canShowNfc());
        tryChangeCameraVisibility(canShowCamera());
        tryChangeExitModeStatus(canShowExitIcon());
        // The round reticle returns only when the camera is active.
        imgCameraBox.setVisibility(configuration.getCameraActive() ? View.VISIBLE : View.GONE);
        actionRfidAssociation.setIcon(R.drawable.ic_band_off);
    }

    /**
     * Método que gestiona el estado del lector NFC. Si está activo se desactiva y viceversa.
     */
    private void toggleNfcScannerState() {
        // Si el dispositivo no tiene lector NFC no se hace nada
        if (!configuration.getDeviceCanUseNfc())
            return;

        // Si el NFC está activo, desactivar NFC y viceversa.
        if (configuration.getNfcScannerStatus()) {
            disableNfcScan();
        } else {
            enableNfcScan();
        }

        correctPositionOfGateInfo(false, false);
    }

    /**
     * Método que gestiona el estado del flash de la cámara. Si está activo se desactiva y viceversa.
     * Se guarda el estado en la configuracion.
     * Se modifica el icono para reflejar la información.
     */
    private void flashState() {
        // Si la interfaz es válida
        if (mScannerView != null) {
            // Si la cámara está activa
            if (configuration.getCameraActive()) {
                actionFlash.setEnabled(true);
                actionFlash.setVisible(internalConf.getIsAllHidden() != 1 && !configuration.getTotemMode());
                // Si el flash está activo, desactivarlo y viceversa
                if (configuration.getFlash()) {
                    mScannerView.setFlash(false);
                    configuration.setFlash(false);
                    ConfigurationDAO.getInstance(this).saveFlashConfig();
                    actionFlash.setIcon(R.drawable.ic_flash_off);
                } else {
                    mScannerView.setFlash(true);
                    configuration.setFlash(true);
                    ConfigurationDAO.getInstance(this).saveFlashConfig();
                    actionFlash.setIcon(R.drawable.ic_flash_on);
                }
            } else {
                actionFlash.setVisible(false);
                actionFlash.setEnabled(false);
            }
        }
    }

    /**
     * Método que gestiona el estado del modo de salida del sistema. Si está activa se desactiva y viceversa.
     * Se guarda el estado en la configuracion.
     * Se modifica el icono para reflejar la información.
     */
    private void exitState() {
        if (internalConf.getExitModeIcon()) {
            if (configuration.getExit() != null) {
                if (configuration.getExit()) {
                    actionQuit.setIcon(R.drawable.ic_exit_mode_off);
                    configuration.setExit(false);
                    ConfigurationDAO.getInstance(this).saveOutputConfig();
                    tvExit.setVisibility(View.GONE);
                    if (configuration.getCameraActive()) {
                        imgCameraBox.setVisibility(View.VISIBLE);
                    }
                    imgExitCameraBox.setVisibility(View.GONE);
                    imgExitBanner.setVisibility(View.GONE);

                    // Offline mode keeps the connection indicator hidden in either direction.
                    if (!isOnline) {
                        lLOnlineIndicatorContainer.setVisibility(View.GONE);
                    }
                } else {
                    actionQuit.setIcon(R.drawable.ic_exit_mode_on);
                    configuration.setExit(true);

                    tvExit.setVisibility(View.VISIBLE);
                    imgCameraBox.setVisibility(View.GONE);

                    if (configuration.getCameraActive()) {
                        imgExitCameraBox.setVisibility(View.VISIBLE);
                    }
                    imgExitBanner.setVisibility(View.VISIBLE);
                    ConfigurationDAO.getInstance(this).saveOutputConfig();

                    if (!isOnline) {
                        lLOnlineIndicatorContainer.setVisibility(View.GONE);
                        imgOnlineIndicator.setVisibility(View.GONE);
                        tvEstadoConexion.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            // With the exit-mode icon disabled the menu item is hidden and the exit flag is left
            // as it is.
            actionQuit.setVisible(false);
        }
    }

    /**
     * Mostrar los visitantes de la sesion actual.
     */
    private void showVisitors() {

        Intent intent = new Intent(this, OfflineVisitorSession.class);
        intent.putExtra("idSession", idSession);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        startActivity(intent);
    }

    /**
     * Ordenar la salida de la aplicacion.
     *
     * ActionBar: Home
     * Metodo de salida desde el boton HOME/UP de la ActionBar.
     */
    public void confirmQuit() {
        // isDestroyed exists from API 17; on older devices the activity is treated as not
        // destroyed. Dialogs and toasts here and in the other popup methods are skipped once the
        // activity is finishing or destroyed.
        boolean mIsDestroyed = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed();
        if (!isFinishing() && !mIsDestroyed) {
            ConfirmExitDialog confirmExitDialog = new ConfirmExitDialog(this);
            confirmExitDialog.show(getSupportFragmentManager(), "ConfirmExitDialog");
        }
    }

    public void quit() {
        quit(false);
    }

    /**
     * The token is cleared on every quit and the user only when the device account is deleted; the
     * configuration is fetched again from ConfigurationDAO and saved.
     */
    public void quit(Boolean deleteAccountInDevice) {
        ConfigurationDAO configurationDAO = ConfigurationDAO.getInstance(this);
        Configuration configuration = configurationDAO.getConfiguration();
        if (configuration != null) {
            if (deleteAccountInDevice) {
                deleteAccountInDevice();
                configuration.setUser(null);
            }
            configuration.setToken(null);
            configurationDAO.saveConfiguration();
        }

        // Online mode owns the network receiver until now, and also stops the connectivity checker
        // and the pending barcode sender that onResume starts.
        if (isOnline) {
            unregisterReceiver(networkChangeReceiver);
            application.setSettingsSended(false);

            // The checker is stopped step by step: its running flag, the task, then its timer is
            // cancelled and purged, and the stored instance is cleared.
            if (ConnCheckerTask.getConnCheckerTask(this).getIsRunning()) {
                ConnCheckerTask connCheckerTask = ConnCheckerTask.getConnCheckerTask(this);
                connCheckerTask.setIsRunning(false);
                connCheckerTask.cancel();
                connCheckerTask.getTimer().cancel();
                connCheckerTask.getTimer().purge();
                ConnCheckerTask.setInstance(null);
            }

            SendPendingBarcodesTask.stop();
        }

        // Finishing comes last so the cleanup above completes first.
        finish();
    }

    /**
     * Definir el menu que se despliega
     *
     * @param menu
     * @return
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        actionConf = menu.findItem(R.id.action_configure);
        actionQuit = menu.findItem(R.id.action_quit);
        actionCamera = menu.findItem(R.id.action_camera);
        actionNfcScan = menu.findItem(R.id.action_nfc_scan);
        actionFlash = menu.findItem(R.id.action_flash);
        actionRfidAssociation = menu.findItem(R.id.action_rfid_association);
        MenuItem actionSearch = menu.findItem(R.id.action_search_list);

        // All-hidden or totem mode first hides the main items; the camera, flash and NFC rules
        // below then set their own visibility, each of which also returns hidden in those modes
        // outside association.
        if (internalConf.getIsAllHidden() == 1 || configuration.getTotemMode()) {
            actionConf.setVisible(false);
            actionQuit.setVisible(false);
            actionCamera.setVisible(false);
            actionNfcScan.setVisible(false);
            actionFlash.setVisible(false);
        } else {
            actionConf.setVisible(true);
            actionQuit.setVisible(true);
            actionCamera.setVisible(true);
            actionNfcScan.setVisible(true);
            actionFlash.setVisible(true);
        }

        if (configuration.getCameraActive()) {
            actionCamera.setVisible(canShowCamera());
            actionCamera.setIcon(R.drawable.ic_camera_on);
        } else {
            actionCamera.setVisible(canShowCamera());
            actionCamera.setIcon(R.drawable.ic_camera_off);
        }

        if (configuration.getCameraActive()) {
            actionFlash.setEnabled(true);
            actionFlash.setVisible(internalConf.getIsAllHidden() != 1 && !configuration.getTotemMode());

            if (configuration.getFlash()) {
                actionFlash.setIcon(R.drawable.ic_flash_on);
            } else {
                actionFlash.setIcon(R.drawable.ic_flash_off);
            }
        } else {
            actionFlash.setVisible(false);
            actionFlash.setEnabled(false);
        }

        if (configuration.getNfcScannerStatus()) {
            actionNfcScan.setVisible(canShowNfc());
            actionNfcScan.setIcon(R.drawable.ic_rfid_on);
        } else {
            if (!configuration.getDeviceCanUseNfc()) {
                actionNfcScan.setVisible(false);
            } else {
                actionNfcScan.setVisible(canShowNfc());
                actionNfcScan.setIcon(R.drawable.ic_rfid_off);
            }
        }

        // The association item shows the "on" icon when association is active and "off" when it is
        // only allowed; both need online mode and an NFC-capable device.
        if (isOnline && configuration.getDeviceCanUseNfc() && configuration.getAsociationModeStatus()) {
            actionRfidAssociation.setVisible(internalConf.getIsAllHidden() != 1 && !configuration.getTotemMode());
            actionRfidAssociation.setIcon(R.drawable.ic_band_on);
        } else if (isOnline && configuration.getDeviceCanUseNfc() && configuration.getOnlineConfAllowRfidAssociation()) {
            actionRfidAssociation.setVisible(internalConf.getIsAllHidden() != 1 && !configuration.getTotemMode());
            actionRfidAssociation.setIcon(R.drawable.ic_band_off);
        } else {
            actionRfidAssociation.setVisible(false);
        }

        if (!internalConf.getExitModeIcon()) {
            actionQuit.setVisible(false);
        } else if (configuration.getExit()) {
            actionQuit.setVisible(canShowExitIcon());
            actionQuit.setIcon(R.drawable.ic_exit_mode_on);
        } else {
            actionQuit.setVisible(canShowExitIcon());
            actionQuit.setIcon(R.drawable.ic_exit_mode_off);
        }

        // Session QR reads hide the configuration, exit and search items.
        if (!isQRForSession) {
            actionConf.setVisible(internalConf.getConfIcon());
            changeHomeButton(internalConf.getShutdownIcon() && !configuration.getTotemMode());
        } else {
            actionConf.setVisible(false);
            actionQuit.setVisible(false);
            actionSearch.setVisible(false);
        }

        // Offline, the shutdown icon flag is forced on in memory and the home button shown, and
        // the configuration item hidden; online, the search item is hidden, so the visitor search
        // appears only offline.
        if (!isOnline) {
            internalConf.setShutdownIcon(true);
            changeHomeButton(internalConf.getShutdownIcon());
            actionConf.setVisible(false);
        } else {
            actionSearch.setVisible(false);
        }

        // Visibility changes above can change the icon count, so the gate card is repositioned.
        correctPositionOfGateInfo(false, false);

        return true;
    }

    /**
     * Recoger el nuevo intent con el tag
     * (usado para validar entradas con NFC)
     *
     * @param intent
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Accepts the intent while the NFC flag is on or when it carries one of the three NFC
        // discovery actions.
        if (configuration.getNfcScannerStatus() || NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction()) ||
                NfcAdapter.ACTION_TECH_DISCOVERED.equals(intent.getAction()) ||
                NfcAdapter.ACTION_TAG_DISCOVERED.equals(intent.getAction())) {

            // Session QR reads map to DOWNLOADING_SESSION_CODES, other reads to
            // CONTROL_ACCESS_ONLINE or, offline, CONTROL_ACCESS_OFFLINE; unlike the camera and
            // text paths, association mode does not switch NFC reads to RFID_ASSOCIATION_DOWNLOAD.
            AppMode appMode = isQRForSession != null && isQRForSession ? AppMode.DOWNLOADING_SESSION_CODES : AppMode.CONTROL_ACCESS_ONLINE;
            appMode = !isOnline && appMode != AppMode.DOWNLOADING_SESSION_CODES ? AppMode.CONTROL_ACCESS_OFFLINE : appMode;
            // Intents without a tag UID are ignored.
            byte[] rfidCode = intent.getByteArrayExtra(NfcAdapter.EXTRA_ID);
            if (rfidCode == null) {
                return;
            }
            // Each UID byte becomes two uppercase hex digits. Example: bytes 0x04, 0xA1, 0x0F give
            // "04A10F"; Formatter prints a negative byte such as 0xA1 as its unsigned value.
            StringBuilder builder = new StringBuilder();
            for (byte b : rfidCode) {
                builder.append(String.format("%02X", b));
            }

            // In the ASSOCIATE_RFID step the UID is written to the ticket at the current position
            // and the counter text is refreshed as position/quantity; otherwise it is validated,
            // except while session codes are downloading.
            if (configuration.getAsociationModeStatus() && rfidAssociationUtil.getCurrentStep() == AssociationStep.ASSOCIATE_RFID) {
                rfidAssociationUtil.stablishRfidToActualPosition(builder.toString());
                associationSecondStepTicketsReadedQuantity.setText(rfidAssociationUtil.getActualUpdatePosition() + "/"
                        + rfidAssociationUtil.getTicketsQuantity());
            } else if (!isDownloadingCodes || appMode != AppMode.DOWNLOADING_SESSION_CODES) {
                validateBarcode(builder.toString(), appMode);
            }
        }
    }

    /**
     * Funcion resume que ejecuta tareas cuando se crea o se vuelve a la actividad principal.
     * <p>
     * Actualiza la barra de acciones y ajusta la visualizacion de la vista.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onResume() {
        // Reapplies settings that ConfigurationActivity may have changed: manual input row, exit
        // banner and text, camera, menu, NFC dispatch, association screen and minimal layout.
        super.onResume();

        //Si tenemos la config a no permitir mostrar el input manual se oculta
        sectionScanText.setVisibility(configuration.getManualInput() ? View.VISIBLE : View.GONE);

        //Si tenemos el modo exit activado se muestra el mensaje y el banner de salida
        tvExit.setVisibility(configuration.getExit() ? View.VISIBLE : View.GONE);
        imgExitBanner.setVisibility(configuration.getExit() ? View.VISIBLE : View.GONE);

        if (configuration.getExit()) {
            lLOnlineIndicatorContainer.invalidate();
        }

        //establecemos la resolucion para captura de video
        CameraUtil.setCameraResolution(CameraUtils.getCameraInstance(CameraUtils.getDefaultCameraId()));

        if (mScannerView != null) {
            // The result handler is set before the camera starts so decoded codes reach
            // handleResult; the camera starts only when the stored flag says it is active.
            mScannerView.setResultHandler(this);
            if (configuration.getCameraActive())
                mScannerView.startCamera();
        }

        // actionConf is null until the menu has been prepared once; invalidateOptionsMenu makes
        // onPrepareOptionsMenu rerun with the current flags.
        if (actionConf != null) {
            actionConf.setVisible(internalConf.getConfIcon());
            invalidateOptionsMenu();
        }

        if (getSupportActionBar() != null && isOnline) {
            changeHomeButton(internalConf.getShutdownIcon() && !configuration.getTotemMode());
            invalidateOptionsMenu();
        }

        // Online mode restarts the connectivity checker and pending barcode sender here; quit
        // stops them.
        if (isOnline) {
            changeGateText();
            NetworkUtil.startConnectivityCheckerTask(this);
            SendPendingBarcodesTask.start(this);
        }

        requestFocusToNonCamera();

        // Foreground dispatch is active only while the NFC flag is on; otherwise both reader mode
        // and dispatch are turned off.
        if (nfcAdapter != null && configuration.getNfcScannerStatus()) {
            nfcAdapter.enableForegroundDispatch(this, nfcPendingIntent, null, null);
        } else if (nfcAdapter != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                nfcAdapter.disableReaderMode(this);
            }
            nfcAdapter.disableForegroundDispatch(this);
        }

        setRfidAssociationConf();

        setMinimalScreen();
    }

    /**
     * Detiene la camara y el lector NFC al pausar la actividad.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mScannerView != null) {
            mScannerView.stopCamera(); // Stop camera on pause
        }
        if (nfcAdapter != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                nfcAdapter.disableReaderMode(this);
            }
            nfcAdapter.disableForegroundDispatch(this);
        }
    }

    public void drawValidationResultOnline(BarcodeData barcodeData) {
        drawValidationResultOnline(barcodeData, false, false);
    }

    /**
     * Draws an online result: logs it, adjusts sound for exit mode, fills the result panel and
     * chooses the popup. anyBarcodeHasNotBeenValidated suppresses the popups and the null-data
     * reset while still updating the panel; isAssociatedCode appends the code to the error text.
     */
    public void drawValidationResultOnline(BarcodeData barcodeData, Boolean isAssociatedCode, Boolean anyBarcodeHasNotBeenValidated) {
        if (barcodeData != null) {

            this.barcodeData = barcodeData;
            Object[] resultsData = barcodeResults(barcodeData);
            String result = (String) resultsData[0];
            int image = (int) resultsData[1];
            boolean soundOk = (boolean) resultsData[2];

            // guardamos el log sea cual sea la respuesta.
            recordDAO.recordBarcodedata(barcodeData, idSession, isOnline, false, configuration.getExit());

            // In exit mode every result except ALREADY_OUT counts as success. Example: a USED code
            // read in exit mode keeps the error icon from barcodeResults but gets the success
            // popup, and playAudio plays the exit sound.
            if (configuration.getExit()) {
                if (barcodeData.getValidationResult() != BarcodeData.BARCODE_RESULT_ALREADY_OUT)
                    soundOk = true;
            }

            // In association mode the scan log stays hidden so the wizard cards remain visible.
            if (!configuration.getAsociationModeStatus()) {
                tvNoBarcodes.setVisibility(View.GONE);
                lLInformationContainer.setVisibility(View.VISIBLE);
            } else {
                tvNoBarcodes.setVisibility(View.GONE);
                lLInformationContainer.setVisibility(View.GONE);
            }

            logsHaveBarcodes = true;
            mScanResultBarcode.setText(barcodeData.getBarcode());

            if (soundOk) {
                // Mostrar la confirmacion, con la informacion del titular si procede
                if (!anyBarcodeHasNotBeenValidated) {
                    // The detailed dialog is used only when extra information is enabled and exit
                    // mode is off; association mode shows the code in a dialog instead of a toast.
                    if (!(configuration.hasExtraInfo()) || (configuration.getExit())) {
                        if (configuration.getAsociationModeStatus()) {
                            fullScreenDialogOk(barcodeData.getBarcode());
                        } else {
                            fullScreenToastOk();
                        }
                    } else {
                        fullScreenDialogOkayTemp(barcodeData);
                    }
                }

                lLModeInformationBarcode.setVisibility(View.VISIBLE);
                lLErrorBarcode.setVisibility(View.GONE);

                // A null or empty message hides the message line.
                if (barcodeData.getMensaje() != null && !barcodeData.getMensaje().equalsIgnoreCase("")) {
                    tvMessage.setVisibility(View.VISIBLE);
                    tvMessage.setText(barcodeData.getMensaje());
                } else {
                    tvMessage.setVisibility(View.GONE);
                }

                hasExtraInfo();

            } else {
                if (!anyBarcodeHasNotBeenValidated)
                    barcodeInvalidResults(isAssociatedCode ? (result + " " + barcodeData.getBarcode()) : result, barcodeData.getOffline(), true);
            }

            imScanIcon.setImageResource(image);

            // Association mode plays no sound here; the association result methods play their own.
            if (configuration.hasSound() && !configuration.getAsociationModeStatus()) {
                playAudio(soundOk);
            }
        } else {
            if (!anyBarcodeHasNotBeenValidated)
                barcodeNullResults();
        }
    }

    /**
     * Draws an offline result: always shows the information container, then on success checks
     * repeated reads before choosing the popup, fills the session and code details, and plays the
     * sound.
     */
    public void drawValidationResultOffline(BarcodeData barcodeData) {
        if (barcodeData != null) {

            this.barcodeData = barcodeData;
            Object[] resultsData = barcodeResults(barcodeData);
            String result = (String) resultsData[0];
            int image = (int) resultsData[1];
            boolean soundOk = (boolean) resultsData[2];

            // guardamos el registro sea cual sea la respuesta.
            recordDAO.recordBarcodedata(barcodeData, idSession, isOnline, false, configuration.getExit());

            tvNoBarcodes.setVisibility(View.GONE);
            lLInformationContainer.setVisibility(View.VISIBLE);
            logsHaveBarcodes = true;

            mScanResultBarcode.setText(barcodeData.getBarcode());

            if (soundOk) {
                // The session of the barcode itself is loaded for the name and the progress count
                // shown by hasMoreInfo.
                SessionData sessionData = SessionDAO.getInstance(this).getOneSession(barcodeData.getIdSession());

                // Si hay informacion del titular o mensaje y se muestra la informacion extra (fuera del modo salida),
                // se usa el dialogo con detalles; si no, un toast.
                if ((barcodeData.getTitularName() != null || barcodeData.getTitularNie() != null ||
                        ((barcodeData.getMensaje() != null
                                && !barcodeData.getMensaje().equalsIgnoreCase(""))
                                || (barcodeData.getMensaje() != null && !barcodeData.getMensaje().equalsIgnoreCase(""))))
                        && (configuration.hasExtraInfo()) && !(configuration.getExit())) {
                    // A code read twice or more that is not whitelisted is shown as an error.
                    // Example: a third read in normal mode gets "used" text from barcodeResults
                    // with soundOk still true; the error dialog appears here and soundOk becomes
                    // false, so the error sound plays.
                    if (barcodeData.getnTimesReaded() >= 2 && !barcodeData.getWhiteList()) {
                        if (!configuration.getExit()) {
                            // Al haberse leído más de una vez se muestra el error.
                            fullScreenDialogError(result);
                            soundOk = false;
                        } else {
                            fullScreenToastOk();
                        }
                    } else {
                        fullScreenDialogOkayTemp(barcodeData);
                    }
                } else {
                    if (barcodeData.getnTimesReaded() >= 2 && !barcodeData.getWhiteList()) {
                        if (!configuration.getExit()) {
                            // Al haberse leído más de una vez se muestra el error.
                            fullScreenDialogError(result);
                            soundOk = false;
                        } else {
                            fullScreenToastOk();
                        }
                    } else {
                        fullScreenToastOk();
                    }
                }

                // hasMoreInfo runs before hasExtraInfo, so when extra information is enabled
                // hasExtraInfo's text replaces the product name that hasMoreInfo put in the extra
                // info view.
                hasMoreInfo(sessionData);
                hasExtraInfo();

            } else {
                barcodeInvalidResults(result);
            }

            imScanIcon.setImageResource(image);
            // Offline results play their sound whatever the association flag; playAudio itself
            // returns when sound is disabled.
            playAudio(soundOk);
        } else {
            barcodeNullResults();
        }

    }

    /**
     * Reproducir sonido de lectura correcta
     * e incorrecta a traves de codigos
     * previamente cargados.
     *
     * @param soundOk
     */
    public void playAudio(Boolean soundOk) {
        // Si el sonido fue desactivado por el usuario.
        if (!configuration.hasSound()) {
            return;
        }


        // Si la salida está activa se activa el sonido de salida independiente.
        if (configuration.getExit()) {
            soundPool.play(soundExit, SOUND_VOLUME, SOUND_VOLUME, 1, 0, 1.0f);
        } else if (soundOk) {
            soundPool.play(soundBeep, SOUND_VOLUME, SOUND_VOLUME, 1, 0, 1.0f);
        } else {
            soundPool.play(soundError, SOUND_VOLUME, SOUND_VOLUME, 1, 0, 1.0f);
        }

    }

    /**
     * Intent para ejecutar la clase "ConfigurationActivity"
     * y asi ejecutar la pantalla de configuración del usuario.
     */
    private void changeConfiguration() {
        // Request code 1; the changed settings are applied when onResume runs on return.
        Intent intent = new Intent(this, ConfigurationActivity.class);
        startActivityForResult(intent, 1);
    }

    /**
     * Opens the log screen for the last drawn code. Online it needs a drawn result, a connection
     * and an active web service, otherwise nothing opens. Offline it opens the visitor details
     * when the code exists in this session, and the session log screen otherwise.
     */
    public void barcodeLogs(View v) {

        if (isOnline) {
            if (barcodeData != null) {
                if (application.getConnected()) {
                    if (configuration.getWebserviceActive()) {
                        Intent intent = new Intent(this, ShowBarcodeLogs.class);
                        intent.putExtra("barcode", barcodeData.getBarcode());
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.putExtra("isOnline", isOnline);
                        startActivity(intent);
                    }
                }
            }
        } else {
            BarcodeData result = barcodeDAO.getSpecificBarcode(barcodeData.getBarcode(), idSession);
            if (result != null) {
                Intent intent = new Intent(this, OfflineInfoVisitorSession.class);
                intent.putExtra("idSession", idSession);
                intent.putExtra("barcode", result.getBarcode());
                intent.putExtra("onlyRead", false);
                intent.putExtra("isOnline", isOnline);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else {
                // mostrar los logs de toda la sesion
                Intent intent = new Intent(this, ShowGeneralLogs.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("barcode", barcodeData.getBarcode());
                intent.putExtra("idSession", idSession);
                intent.putExtra("isOnline", isOnline);
                startActivity(intent);
            }
        }
    }

    /**
     * Opens the log list of the whole session with the current mode.
     */
    public void generalLogs(View v) {
        Intent intent = new Intent(this, ShowGeneralLogs.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("idSession", idSession);
        intent.putExtra("isOnline", isOnline);
        startActivity(intent);
    }

    /**
     * Destruir la vista y su metodo.
     * Ante una destruccion, la camara y sus recursos se liberan.
     */
    @Override
    protected void onDestroy() {
        if (mScannerView != null) {
            mScannerView.stopCameraPreview();
            mScannerView.stopCamera();
            mScannerView = null;
        }

        if (confirmOverwriteRfidDialog != null) {
            if (confirmOverwriteRfidDialog.isVisible()) {
                confirmOverwriteRfidDialog.dismiss();
            }
        }

        correctPositionOfGateInfo(true, false);

        super.onDestroy();
    }

    /**
     * Si la camara del dispositivo esta desactivada se solicita el foco
     * sobre el campo de texto.
     *
     * Metodo neceserario para permitir el input por teclado o via usb mediante lector.
     */
    public void requestFocusToNonCamera() {
        // A null camera flag is treated as an active camera, so focus is not moved.
        if (configuration != null && configuration.getCameraActive() != null && !configuration.getCameraActive()) {
            requestFocusToBarcodeText();
        }
    }

    /**
     * Solicita el foco sobre el campo de texto del barcode.
     */
    public void requestFocusToBarcodeText() {
        mBarcode.requestFocus();
    }

    /**
     * Recrea la actividad.
     */
    public void recreateAll() {
        // Public so outside callers can rebuild the whole screen, rerunning onCreate with the same
        // intent.
        recreate();
    }

    /**
     * Mostrar un mensaje por pantalla en forma de toast
     * especificando la duracion.
     *
     * @param errormessage
     * @param duration
     */
    public void showMessageOnScreen(String errormessage, int duration) {
        application.makeToast(errormessage, duration);
    }

    /**
     * Mostrar u ocultar el boton home de la barra de acciones
     *
     * @param active
     */
    private void changeHomeButton(Boolean active) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(active);
            getSupportActionBar().setDisplayHomeAsUpEnabled(active);
        }
    }

    /**
     * Registra los listeners del campo de texto del barcode, del contenedor de informacion
     * y de los botones de asociacion RFID.
     */
    private void initListeners() {

        //---------------------------------------------------------------
        // Escuchar posibles entradas por teclado del campo de texto
        //---------------------------------------------------------------
        mBarcode.setOnTouchListener(new View.OnTouchListener() {
            // Touches are consumed so taps never reach the field; input arrives from a hardware
            // keyboard or scanner that types into the focused field.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true; // Do not change this to false.
            }
        });

        mBarcode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Only key-down events trigger validation, such as the Enter key a scanner sends;
                // editor actions without a key event return false.
                if (event != null && event.getAction() == (KeyEvent.ACTION_DOWN)) {
                    requestFocusToBarcodeText();
                    AppMode appMode = isQRForSession != null && isQRForSession ? AppMode.DOWNLOADING_SESSION_CODES : AppMode.CONTROL_ACCESS_ONLINE;
                    appMode = !isOnline && appMode != AppMode.DOWNLOADING_SESSION_CODES ? AppMode.CONTROL_ACCESS_OFFLINE : appMode;
                    // Association mode overrides the other modes for typed codes, and then only
                    // the READ_CODE step accepts them; other steps return false and leave the text
                    // in place.
                    appMode = configuration.getAsociationModeStatus() ? AppMode.RFID_ASSOCIATION_DOWNLOAD : appMode;

                    if ((appMode != AppMode.RFID_ASSOCIATION_DOWNLOAD) || (appMode == AppMode.RFID_ASSOCIATION_DOWNLOAD && rfidAssociationUtil.getCurrentStep() == AssociationStep.READ_CODE)) {
                        // The read code is stored in the wizard state for every accepted read, not
                        // only in association mode.
                        rfidAssociationUtil.setReadedCode(v.getText().toString());
                        validateBarcode(v.getText().toString(), appMode);
                        // The field is cleared after each validation so the next scan starts
                        // empty.
                        v.setText("");
                    } else {
                        return false;
                    }
                    return true;
                }
                return false;
            }
        });

        // Whenever the field loses focus it asks for it back 200 ms later, so scanner input keeps
        // landing in it.
        mBarcode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus == false) {
                    mBarcode.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!mBarcode.hasFocus()) {
                                mBarcode.requestFocus();
                            }
                        }
                    }, 200);
                }
            }
        });

        //
        // Cargar las respectivas vistas para mostrar los logs del visitante
        // en modo off/online dependiendo del valor obtenido de isOnline
        //
        lLInformationContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Totem mode disables opening the log screens from the result panel.
                if (!configuration.getTotemMode()) {
                    barcodeLogs(view);
                }
            }
        });

        // Both selection buttons move the wizard to ASSOCIATE_RFID; they differ only in the
        // association mode, one ticket or all tickets of the read code.
        associationFirstStepSelectTicketButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rfidAssociationUtil.setAssociationMode(AssociationMode.READED_TICKET);
                rfidAssociationUtil.setCurrentStep(AssociationStep.ASSOCIATE_RFID);
            }
        });

        associationFirstStepSelectAllTicketsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rfidAssociationUtil.setAssociationMode(AssociationMode.ALL_TICKETS);
                rfidAssociationUtil.setCurrentStep(AssociationStep.ASSOCIATE_RFID);
            }
        });

        cancelAssociationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rfidAssociationUtil.reset();
            }
        });

        // Both association buttons start the duplicate check with the same codes and session; the
        // third argument is false here and true for the associate-and-scan button.
        associateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ATGetDuplicatedRfidCodes checkDuplicatedRfids = new ATGetDuplicatedRfidCodes(
                        rfidAssociationUtil.getRfidCodesSeparedByComma(), rfidAssociationUtil.getSessionId(), false,
                        application.getMainAcitivtyContext(), configuration);
                checkDuplicatedRfids.execute();
            }
        });

        associateAndScanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ATGetDuplicatedRfidCodes checkDuplicatedRfids = new ATGetDuplicatedRfidCodes(
                        rfidAssociationUtil.getRfidCodesSeparedByComma(), rfidAssociationUtil.getSessionId(), true,
                        application.getMainAcitivtyContext(), configuration);
                checkDuplicatedRfids.execute();
            }
        });
    }

    /**
     * Handle del resultado del resultado obtenido de ZXing.
     * <p>
     * Muestra por pantalla la información obtenida y realiza la correspondiente validación.
     *
     * @param rawResult
     */
    @Override
    public void handleResult(Result rawResult) {
        // The mode is chosen as for typed codes; association mode accepts camera reads only in the
        // READ_CODE step, and session QR reads are dropped while codes are downloading.
        AppMode appMode = isQRForSession != null && isQRForSession ? AppMode.DOWNLOADING_SESSION_CODES : AppMode.CONTROL_ACCESS_ONLINE;
        appMode = !isOnline && appMode != AppMode.DOWNLOADING_SESSION_CODES ? AppMode.CONTROL_ACCESS_OFFLINE : appMode;
        appMode = configuration.getAsociationModeStatus() ? AppMode.RFID_ASSOCIATION_DOWNLOAD : appMode;
        if ((!configuration.getAsociationModeStatus()) || (configuration.getAsociationModeStatus() && rfidAssociationUtil.getCurrentStep() == AssociationStep.READ_CODE)) {
            if (!(isDownloadingCodes && appMode == AppMode.DOWNLOADING_SESSION_CODES)) {
                rfidAssociationUtil.setReadedCode(rawResult.getText());
                validateBarcode(rawResult.getText(), appMode); // Validate scanned Result barcode
                // The text field is cleared so a camera read and a later typed read do not mix.
                mBarcode.setText(""); // Al validar el barcode, se debe poner a vacio el campo de texto
                requestFocusToBarcodeText();
            }
        }

        // Espera de dos segundos para reabrir la camara y permitir otro escaneo QR
        final Handler handler = new Handler();
        // The preview is resumed after 2000 ms so the same code is not decoded again at once; the
        // null check covers the scanner being released by onDestroy during the wait.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mScannerView != null) {
                    mScannerView.resumeCameraPreview(MainActivity.this);
                }
            }
        }, 2000);
    }

    /**
     * Iniciar el binding a la lista de vistas.
     * Inicializar instancias y relaciones de los compontes de la vista con el contenido del archivo
     * layout designado.
     */
    private void initViews() {
        // Binds every view field; it must run before initListeners and before any setup method
        // that touches views.
        mScanResultBarcode = (TextView) findViewById(R.id.scan_result_barcode);
        mScanResultExtraInfo = (TextView) findViewById(R.id.scan_result_extra_info);
        mScanResultStatus = (TextView) findViewById(R.id.scan_result_status);

        tvExit = (TextView) findViewById(R.id.tv_indicador_salida);
        tvEstadoConexion = (TextView) findViewById(R.id.tv_indicador_conexion);

        tvNoBarcodes = (TextView) findViewById(R.id.tv_barcode_none);
        tvAccessGate = (TextView) findViewById(R.id.tv_access_gate_info);
        tvMessage = (TextView) findViewById(R.id.tv_message);
        tvTxtLocator = (TextView) findViewById(R.id.tv_txt_locator);
        tvLocator = (TextView) findViewById(R.id.tv_locator);
        tvProgressbarLog = (TextView) findViewById(R.id.txt_progressbar_log);
        tvSessionName = (TextView) findViewById(R.id.tv_session_name_offline);
        tvZoneName = (TextView) findViewById(R.id.tv_zone_name);

        // Informacion del titular (opcional para algunos tipos de caso)
        tvTitularNie = (TextView) findViewById(R.id.titular_nie);
        tvTitularName = (TextView) findViewById(R.id.titular_name);

        imScanIcon = (ImageView) findViewById(R.id.scan_result_icon);
        imgOnlineIndicator = (ImageView) findViewById(R.id.img_online_indicator_main);
        imgCameraBox = (ImageView) findViewById(R.id.round_reticle);
        imgExitCameraBox = (ImageView) findViewById(R.id.round_reticle_red);
        imgExitBanner = (ImageView) findViewById(R.id.banner_exit_mode);
        imgProgressBarLog = (ImageView) findViewById(R.id.img_progressbar_log);

        mValidateButton = (ImageButton) findViewById(R.id.btn_validate);

        sectionScanText = (LinearLayout) findViewById(R.id.row_scan_text);
        lLBarcodeManual = (LinearLayout) findViewById(R.id.manual_barcode);
        lLInformationContainer = (LinearLayout) findViewById(R.id.information_container);
        lLErrorBarcode = (LinearLayout) findViewById(R.id.error_barcode);
        lLModeInformationBarcode = (LinearLayout) findViewById(R.id.more_information);
        lLOnlineIndicatorContainer = (MaterialCardView) findViewById(R.id.online_indicator_container);
        lLAllCameraInfo = (LinearLayout) findViewById(R.id.all_camera_info);

        lLtitular = (LinearLayout) findViewById(R.id.titular);
        mBarcode = (EditText) findViewById(R.id.barcode);
        toolbarBase = (Toolbar) findViewById(R.id.toolbarBase);
        progressbarLog = (ProgressBar) findViewById(R.id.progressbar_log);

        contentFrame = (ViewGroup) findViewById(R.id.camera_content_frame_2);

        associationContainer = (RelativeLayout) findViewById(R.id.association_components_container);
        associationFirstStepCard = (MaterialCardView) findViewById(R.id.first_step_association_container);
        associationFirstStepTick = (ImageView) findViewById(R.id.first_step_association_tick);
        associationFirstStepInfoCard = (MaterialCardView) findViewById(R.id.first_step_association_content_card);
        associationFirstStepBarcodeInfoContainer = (LinearLayout) findViewById(R.id.first_step_association_barcode_info_container);
        associationFirstStepReadedBarcodeInfo = (TextView) findViewById(R.id.readed_barcode_association);
        associationFirstStepBookingNumberInfo = (TextView) findViewById(R.id.booking_number_association);
        associationFirstStepButtonsContainer = (LinearLayout) findViewById(R.id.first_step_association_buttons_container);
        associationFirstStepSelectTicketButton = (MaterialButton) findViewById(R.id.select_ticket_button);
        associationFirstStepSelectAllTicketsButton = (MaterialButton) findViewById(R.id.select_all_tickets_button);
        associationFirstStepQuantityAssociationTickets = (TextView) findViewById(R.id.quantity_association_tickets);
        associationSecondStepCard = (MaterialCardView) findViewById(R.id.second_step_association_container);
        associationSecondStepCardGrayOverlay = findViewById(R.id.gray_overlay_second_step);
        associationSecondStepTick = (ImageView) findViewById(R.id.second_step_association_tick);
        associationSecondStepInfoCard = (MaterialCardView) findViewById(R.id.second_step_association_content_card);
        associationSecondStepTicketsReadedQuantity = (TextView) findViewById(R.id.second_step_content_card_quantity);
        associationSecondStepTable = (RecyclerView) findViewById(R.id.second_step_association_recycler_view);
        cancelAssociationButton = (MaterialButton) findViewById(R.id.cancel_rfid_association_button);
        associateAndScanButton = (MaterialButton) findViewById(R.id.rfid_associate_and_scan_button);
        associateButton = (MaterialButton) findViewById(R.id.rfid_associate_button);
        associationButtonsContainer = (RelativeLayout) findViewById(R.id.rfid_associations_buttons_container);
        scanSessionTip = (MaterialCardView) findViewById(R.id.session_scan_tip);
        downloadingCodesTip = (MaterialCardView) findViewById(R.id.session_downloading_tip);
        progressBarDownloadSessionCodes = (ProgressBar) findViewById(R.id.progressBar);
        connectingToServerLayout = (LinearLayout) findViewById(R.id.sending_offline_data_container);
        animatedConnectingToServerView = findViewById(R.id.progress_bar_connecting);
        rlProgressBar = (RelativeLayout) findViewById(R.id.rl_progressbar);
    }

    /**
     * Definir el texto y el color del indicador de conexion (punto)
     * segun el estado de conexion y de login de la aplicacion.
     */
    private void changeOnlineIndicator() {
        // Connected and logged in shows "connected", connected but not logged in shows
        // "unauthorized", and neither shows "disconnected"; logged in without a connection changes
        // nothing.
        if (application.getConnected() && application.getLogged()) {
            tvEstadoConexion.setText(R.string.connected);
            imgOnlineIndicator.setImageDrawable(ContextCompat.getDrawable(this, android.R.drawable.presence_online));
        }

        if (application.getConnected() && !application.getLogged()) {
            tvEstadoConexion.setText(R.string.unauthorized);
            imgOnlineIndicator.setImageDrawable(ContextCompat.getDrawable(this, android.R.drawable.presence_busy));
        }

        if (!application.getConnected() && !application.getLogged()) {
            tvEstadoConexion.setText(R.string.disconnected);
            imgOnlineIndicator.setImageDrawable(ContextCompat.getDrawable(this, android.R.drawable.presence_offline));
        }
    }

    /**
     * Mostrar el texto de la puerta de acceso configurada.
     */
    private void changeGateText() {
        // A null gate leaves the gate text view as the layout defines it.
        String gate = configuration.getAccessGate();
        if (gate != null) {
            String gateTxt = getString(R.string.access_gate) + " " + gate;
            tvAccessGate.setVisibility(View.VISIBLE);
            tvAccessGate.setText(gateTxt);
        }
    }

    /**
     * Muestra un toast a pantalla completa de lectura correcta (o de salida en modo salida).
     */
    private void fullScreenToastOk() {
        boolean mIsDestroyed = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed();
        if (!isFinishing() && !mIsDestroyed) {

            LayoutInflater inflater = getLayoutInflater();
            View layout;
            if (configuration.getExit()) {
                layout = inflater.inflate(R.layout.toast_simple_exit, (ViewGroup) findViewById(R.id.toast_ok));
            } else {
                layout = inflater.inflate(R.layout.toast_simple_ok, (ViewGroup) findViewById(R.id.toast_ok));
            }

            Toast toast = new Toast(getApplicationContext());
            // FILL gravity stretches the custom toast over the whole screen; exit mode uses the
            // exit layout.
            toast.setGravity(Gravity.FILL, 0, 0);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(layout);
            toast.show();
        }
    }

    /**
     * Error popup with a close button; in totem mode it also counts down and closes itself after
     * the configured auto-exit time.
     */
    private void fullScreenDialogError(String data) {
        boolean mIsDestroyed = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed();
        if (!isFinishing() && !mIsDestroyed) {
            final Dialog dialog = new Dialog(this, R.style.NoBarTheme);
            dialog.setContentView(R.layout.alert_dialog_error);
            dialog.setTitle("");

            TextView message_body = (TextView) dialog.findViewById(R.id.error_message_dialog);
            message_body.setText(data);

            final TextView message_body_autoexittime = (TextView) dialog.findViewById(R.id.error_dialog_auto_exit_time);
            ImageView img = (ImageView) dialog.findViewById(R.id.img_close_dialog_error);
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

            if (configuration.getTotemMode()) {
                message_body_autoexittime.setVisibility(View.VISIBLE);
                // Ticks once a second; the shown seconds are truncated, so 4300 ms left shows 4.
                // Example: an auto-exit time of 5 gives a 5000 ms timer that dismisses the dialog
                // at its end.
                new CountDownTimer(configuration.getAutoExitTime() * 1000, 1000) {

                    public void onTick(long millisUntilFinished) {
                        String message = application.getMainAcitivtyContext().getString(R.string.autotimeexit) + " " + millisUntilFinished / 1000L;
                        message_body_autoexittime.setText(message);
                    }

                    public void onFinish() {
                        dialog.dismiss();
                    }

                }.start();
            }
        }
    }

    /**
     * Warning popup for errors of offline-marked results; unlike the error popup it has no
     * auto-close, even in totem mode.
     */
    private void fullScreenDialogWarn(String data) {
        boolean mIsDestroyed = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed();
        if (!isFinishing() && !mIsDestroyed) {
            final Dialog dialog = new Dialog(this, R.style.NoBarTheme);
            dialog.setContentView(R.layout.alert_dialog_warn);
            dialog.setTitle("");

            TextView message_body = (TextView) dialog.findViewById(R.id.warn_message_dialog);

            message_body.setText(data);

            ImageView img = (ImageView) dialog.findViewById(R.id.img_close_dialog_warn);
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Muestra Dialog donde se muestra información extra del ticket.
     *
     * @param barcodeData
     */
    private void fullScreenDialogOkayTemp(BarcodeData barcodeData) {
        boolean mIsDestroyed = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed();

        if (!isFinishing() && !mIsDestroyed) {
            final Dialog dialog = new Dialog(this, R.style.NoBarTheme);
            dialog.setContentView(R.layout.alert_dialog_okay);

            final TextView message_body_autoexittime = (TextView) dialog.findViewById(R.id.message_dialog_auto_exit_time);
            TextView titular_name = (TextView) dialog.findViewById(R.id.message_dialog_name_titular);
            TextView titular_credential = (TextView) dialog.findViewById(R.id.message_dialog_credential_titular);
            TextView message_body = (TextView) dialog.findViewById(R.id.message_dialog_mensaje_txt);
            TextView message_one_time_text = (TextView) dialog.findViewById(R.id.message_dialog_producto_title);

            ImageView img = (ImageView) dialog.findViewById(R.id.img_close_dialog_mensaje);

            if (barcodeData.getTitularName() != null) {
                titular_name.setVisibility(View.VISIBLE);
                titular_name.setText(barcodeData.getTitularName());
            } else {
                titular_name.setVisibility(View.GONE);
            }

            if (barcodeData.getTitularNie() != null) {
                titular_credential.setVisibility(View.VISIBLE);
                titular_credential.setText(barcodeData.getTitularNie());
            } else {
                titular_credential.setVisibility(View.GONE);
            }

            if (barcodeData.getMensaje() != null) {
                message_body.setVisibility(View.VISIBLE);
                message_body.setText(barcodeData.getMensaje());
            } else {
                message_body.setVisibility(View.GONE);
            }

            if (barcodeData.getProductName() != null) {
                message_one_time_text.setVisibility(View.VISIBLE);
                message_one_time_text.setText(barcodeData.getProductName());
            } else {
                message_one_time_text.setVisibility(View.GONE);
            }

            // With close confirmation the user closes the dialog with the button; otherwise the
            // button is hidden and a countdown closes it after the auto-exit time.
            if (configuration.getHasCloseConfirmation()) {
                img.setVisibility(View.VISIBLE);
                message_body_autoexittime.setVisibility(View.GONE);

                img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            } else {
                img.setVisibility(View.GONE);
                message_body_autoexittime.setVisibility(View.VISIBLE);
                dialog.show();

                new CountDownTimer(configuration.getAutoExitTime() * 1000, 1000) {

                    public void onTick(long millisUntilFinished) {
                        String message = application.getMainAcitivtyContext().getString(R.string.autotimeexit) + " " + millisUntilFinished / 1000L;
                        message_body_autoexittime.setText(message);
                    }

                    public void onFinish() {
                        dialog.dismiss();
                    }

                }.start();
            }
        }
    }

    /**
     * Success dialog that shows only the given text, used for association outcomes; it has no
     * auto-close.
     */
    private void fullScreenDialogOk(String qrReaded) {
        boolean mIsDestroyed = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed();
        if (!isFinishing() && !mIsDestroyed) {
            final Dialog dialog = new Dialog(this, R.style.NoBarTheme);
            dialog.setContentView(R.layout.alert_dialog_okay);
            dialog.setTitle("");

            TextView message_body = (TextView) dialog.findViewById(R.id.message_dialog_mensaje_txt);
            TextView dialog_important = (TextView) dialog.findViewById(R.id.message_dialog_important);
            ImageView closeDialogView = (ImageView) dialog.findViewById(R.id.img_close_dialog_mensaje);

            message_body.setText(qrReaded);
            dialog_important.setVisibility(View.GONE);
            message_body.setVisibility(View.VISIBLE);

            closeDialogView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Maps a validation code to its text, icon and whether it counts as success; callers read the
     * returned array by position: 0 text, 1 drawable id, 2 success flag.
     */
    private Object[] barcodeResults(BarcodeData barcodeData) {
        int image;
        String result;
        boolean isSoundOk;

        switch (barcodeData.getValidationResult()) {
            case BarcodeData.BARCODE_RESULT_VALID:
                image = R.drawable.ic_check_new;
                // In exit mode a valid code shows the exit-mode text.
                if (!configuration.getExit()) {
                    result = getString(R.string.result_valid);
                    isSoundOk = true;
                    // Offline, a valid code read twice or more that is not whitelisted gets the
                    // "used" text and error icon but keeps success true;
                    // drawValidationResultOffline turns it into an error.
                    if (!isOnline && barcodeData.getnTimesReaded() >= 2 && !barcodeData.getWhiteList()) {
                        // Codigo ya leido en offline: se muestra con el icono de error
                        image = R.drawable.ic_error_icon;
                        result = getString(R.string.result_used);
                        isSoundOk = true;
                    }
                } else {
                    result = getString(R.string.exit_mode);
                    isSoundOk = true;
                }
                break;
            case BarcodeData.BARCODE_RESULT_WRONG_FORMAT:
                image = R.drawable.ic_error_icon;
                result = getString(R.string.result_wrong_format);
                isSoundOk = false;
                break;
            case BarcodeData.BARCODE_RESULT_INVALID_SESSION:
                image = R.drawable.ic_error_icon;
                result = getString(R.string.result_invalid_session);
                isSoundOk = false;
                break;
            case BarcodeData.BARCODE_RESULT_USED:
                image = R.drawable.ic_error_icon;
                result = getString(R.string.result_used);
                isSoundOk = false;
                break;
            case BarcodeData.BARCODE_RESULT_WRONG_TYPE:
                image = R.drawable.ic_error_icon;
                result = getString(R.string.result_wrong_type);
                isSoundOk = false;
                break;
            case BarcodeData.BARCODE_RESULT_UNAUTHORIZED:
                image = R.drawable.ic_error_icon;
                result = getString(R.string.result_unauthorized);
                isSoundOk = false;
                break;
            case BarcodeData.BARCODE_RESULT_CANCELLED:
                image = R.drawable.ic_error_icon;
                result = getString(R.string.result_cancelled);
                isSoundOk = false;
                break;
            case BarcodeData.BARCODE_RESULT_INVALID:
                image = R.drawable.ic_error_icon;
                result = getString(R.string.result_invalid);
                isSoundOk = false;
                break;
            case BarcodeData.BARCODE_RESULT_INTERNAL_ERROR:
                image = R.drawable.ic_error_icon;
                result = getString(R.string.result_internal_error);
                isSoundOk = false;
                break;
            case BarcodeData.BARCODE_RESULT_INVALID_DATA:
                image = R.drawable.ic_error_icon;
                result = getString(R.string.result_invalid_data);
                isSoundOk = false;
                break;
            case BarcodeData.BARCODE_RESULT_ALREADY_OUT:
                image = R.drawable.ic_error_icon;
                result = getString(R.string.result_already_out);
                isSoundOk = false;
                break;
            // Any unknown code is shown as a system error.
            default:
                image = R.drawable.ic_error_icon;
                result = getString(R.string.system_error);
                isSoundOk = false;
                break;
        }

        return new Object[]{result, image, isSoundOk};
    }

    /**
     * Stores the read code and its related tickets in the wizard, or shows an error when they
     * could not be obtained.
     */
    public void updateAssociationRelatedBarcodes(Boolean ok, List<BarcodeDataNew> barcodes, String readed) {
        if (!ok) {
            barcodeInvalidResults(getString(R.string.error_obtaining_associated_codes));
        } else {
            rfidAssociationUtil.setReadedCode(readed);
            rfidAssociationUtil.setBarcodes(barcodes);
        }
    }

    /**
     * Success plays the beep, shows the success toast and resets the wizard; failure plays the
     * error sound and shows the error, leaving the wizard where it was.
     */
    public void showRfidAssociationResult(Boolean ok) {
        if (!ok) {
            playAudio(false);
            barcodeInvalidResults(getString(R.string.error_associating_rfid));
        } else {
            playAudio(true);
            fullScreenToastOk();
            rfidAssociationUtil.reset();
        }
    }

    /**
     * A failed duplicate check only warns. With no duplicates the association task starts,
     * validating first when validateAndAssociate is set; with duplicates the wizard is marked
     * pending and a dialog carrying the same flag asks what to do.
     */
    public void manageDuplicatedRfidCodesResult(boolean ok, boolean validateAndAssociate, DuplicatedRfidCodeModel[] rfids) {
        if (!ok) {
            fullScreenDialogWarn("We have not been able to check for duplicate codes");
        } else {
            if (rfidAssociationUtil.allRfidCodesNotAreDuplicated(rfids)) {
                if (validateAndAssociate) {
                    ATValidateAndAssociateBarcodes associateBarcodes = new ATValidateAndAssociateBarcodes(rfidAssociationUtil
                            .getCodes(), application.getMainAcitivtyContext(), configuration, rfidAssociationUtil);
                    associateBarcodes.execute();
                } else {
                    ATAssociateBarcodes associateBarcodes = new ATAssociateBarcodes(rfidAssociationUtil
                            .getCodes(), application.getMainAcitivtyContext(), configuration);
                    associateBarcodes.execute();
                }
            } else {
                rfidAssociationUtil.setPendingOnDialog(true);
                duplicatedRfidCodesDialog = new DuplicatedRfidCodesDialog(validateAndAssociate, application.getMainAcitivtyContext());
                duplicatedRfidCodesDialog.show(getSupportFragmentManager(), "DuplicatedRfidDialog");
            }
        }
    }

    /**
     * Always clears the pending flag. Overwrite sends the codes with duplicates set to null, and
     * validates only the codes that were read.
     * Declining switches rfidAssociationUtil into updating-duplicates mode.
     */
    public void notifyRfidDuplicatedDialogOption(Boolean confirmOverwrite, boolean validateAndAssociate) {
        rfidAssociationUtil.setPendingOnDialog(false);
        if (confirmOverwrite) {
            if (validateAndAssociate) {
                BarcodeDataNew[] readCodes = rfidAssociationUtil.getCodes();
                rfidAssociationUtil.getCodesWithDuplicatedAsNull(); // the association sends them with a null tag
                ATValidateAndAssociateBarcodes associateBarcodes = new ATValidateAndAssociateBarcodes(readCodes, application.getMainAcitivtyContext(),
                        configuration, rfidAssociationUtil);
                associateBarcodes.execute();
            } else {
                ATAssociateBarcodes associateBarcodes = new ATAssociateBarcodes(rfidAssociationUtil
                        .getCodesWithDuplicatedAsNull(), application.getMainAcitivtyContext(), configuration);
                associateBarcodes.execute();
            }
        } else {
            rfidAssociationUtil.setUpdatingDuplicatedCodes(true);
        }
    }

    /**
     * Every code is drawn as an associated code, and popups are suppressed when any validation
     * failed. Every branch ends with reset(), so a batch always returns to the first step. Only
     * no error at all falls into the last branch.
     */
    public void showValidationAndAssociationResult(HashMap<String, BarcodeData> res,
                                                   Boolean hasValidationError, Boolean hasAssociationError) {
        for (BarcodeData barcode : res.values()) {
            drawValidationResultOnline(barcode, true, hasValidationError);
        }

        // Example: validation failed but association succeeded gives the error sound and the
        // "correctly associated codes" dialog; association failed with validation fine gives the
        // "all barcodes are ok" dialog then the association error; both failed gives only the
        // association error.
        if (hasValidationError && !hasAssociationError) {
            playAudio(false);
            fullScreenDialogOk(getString(R.string.correctly_associated_codes));
            rfidAssociationUtil.reset();
        } else {
            if (hasAssociationError) {
                playAudio(false);
                if (!hasValidationError) {
                    fullScreenDialogOk(getString(R.string.all_barcodes_are_ok));
                }
                barcodeInvalidResults(getString(R.string.error_associating_rfid));
                rfidAssociationUtil.reset();
            } else {
                playAudio(true);
                fullScreenToastOk();
                rfidAssociationUtil.reset();
            }
        }
    }

    /**
     * Accepting clears the pending flag; declining skips to the next position and refreshes the
     * counter, which reads position/quantity, for example "3/5".
     */
    public void notifyRfidOverwriteOption(Boolean ok) {
        if (ok) {
            rfidAssociationUtil.setPendingOnDialog(false);
        } else {
            rfidAssociationUtil.passToNextPosition();
            associationSecondStepTicketsReadedQuantity.setText(rfidAssociationUtil.getActualUpdatePosition() + "/"
                    + rfidAssociationUtil.getTicketsQuantity());
        }
    }

    /**
     * A visible overwrite dialog blocks a new one; a stale, hidden one is dismissed before it is
     * replaced. The wizard is marked pending before the new dialog is shown, and its text is
     * filled with the ticket code and its current RFID code.
     */
    public void showConfirmOverwriteRfidDialog(BarcodeDataNew barcodeData) {
        if (confirmOverwriteRfidDialog != null) {
            if (confirmOverwriteRfidDialog.isVisible()) {
                return;
            } else {
                confirmOverwriteRfidDialog.dismiss();
            }
        }

        String confirmOverwriteRfidDialogTitle = getString(R.string.rfid_code_overwrite_dialog_title);
        String confirmOverwriteRfidDialogDescription = getString(R.string.rfid_code_overwrite_dialog_description);
        rfidAssociationUtil.setPendingOnDialog(true);
        confirmOverwriteRfidDialogDescription = String.format(confirmOverwriteRfidDialogDescription, barcodeData.getCode(), barcodeData.getRfidCode());
        Context context = application.getMainAcitivtyContext();
        confirmOverwriteRfidDialog = new ConfirmOverwriteRfidDialog(confirmOverwriteRfidDialogTitle, confirmOverwriteRfidDialogDescription, context);
        confirmOverwriteRfidDialog.show(getSupportFragmentManager(), "ConfirmRfidOverwrite");
    }

    public void markCompleteSecondStepAssociation() {
        // On small screens the first step card is hidden so the completed second step and the
        // action buttons fit.
        associationFirstStepCard.setVisibility(ScreenUtils.screenIsSmall(getApplicationContext()) ? View.GONE : View.VISIBLE);
        associationSecondStepCard.setCardBackgroundColor(sucessColor);
        associationSecondStepCard.setStrokeColor(sucessBorderColor);
        associationSecondStepTick.setVisibility(View.VISIBLE);
        associationButtonsContainer.setVisibility(View.VISIBLE);
    }

    public void updateNumberOfTicketsReaded() {
        associationSecondStepTicketsReadedQuantity.setText(rfidAssociationUtil.getActualUpdatePosition() + "/"
                + rfidAssociationUtil.getTicketsQuantity());
    }

    /**
     * Redraws the wizard cards and menu items for the current step after turning exit mode off.
     * READ_CODE shows the camera item and turns NFC off; SELECT_TICKETS_QUANTITY hides both items
     * and turns the camera off; ASSOCIATE_RFID shows NFC, turns it on and lets rfidAssociationUtil
     * check completion and the overwrite popup for the current position.
     */
    public void resetAssociationRfidContainers() {
        int transparentColor = ContextCompat.getColor(this, android.R.color.transparent);
        int borderColor = ContextCompat.getColor(this, R.color.borders_color);
        associationButtonsContainer.setVisibility(View.GONE);
        associationSecondStepTick.setVisibility(View.GONE);

        tryChangeExitModeStatus(false);

        switch (rfidAssociationUtil.getCurrentStep()) {
            case READ_CODE:
                tryChangeNfcVisibility(false);
                tryChangeCameraVisibility(true);
                tryDisableNfc();
                resetFirstStepCardReadCode(transparentColor, borderColor);
                resetSecondStepCardReadCode();
                break;
            case SELECT_TICKETS_QUANTITY:
                tryChangeNfcVisibility(false);
                tryChangeCameraVisibility(false);
                tryDisableCamera();
                resetFirstStepCardSelectTicket(transparentColor, borderColor);
                resetSecondStepCardSelectTicket(transparentColor);
                break;
            case ASSOCIATE_RFID:
                tryChangeCameraVisibility(false);
                tryChangeNfcVisibility(true);
                tryEnableNfc();
                resetFirstStepCardAssociateRfid();
                resetSecondStepCardAssociateRfid(borderColor, transparentColor);
                rfidAssociationUtil.checkIfIsCompleted(false);
                rfidAssociationUtil.checkIfCurrentNeedOverwritePopup();
                break;
            default:
                break;
        }
    }

    /**
     * Before the scanner view exists only the flag is cleared.
     */
    private void tryDisableCamera() {
        if (mScannerView == null) {
            configuration.setCameraActive(false);
        } else {
            cameraDisabled();
        }
    }

    /**
     * Without an adapter only the flags change: camera off and NFC on, mirroring the exclusivity
     * kept by enableNfcScan.
     */
    private void tryEnableNfc() {
        if (nfcAdapter == null) {
            configuration.setCameraActive(false);
            configuration.setNfcScannerStatus(true);
        } else {
            enableNfcScan();
        }
    }

    /**
     * Changes nothing before the menu exists or on devices without NFC use.
     */
    private void tryChangeNfcVisibility(boolean visible) {
        if (actionNfcScan != null && configuration.getDeviceCanUseNfc()) {
            actionNfcScan.setVisible(visible);
        }
    }

    private void tryChangeCameraVisibility(boolean visible) {
        if (actionCamera != null) {
            actionCamera.setVisible(visible);
        }
    }

    /**
     * NFC is offered in the ASSOCIATE_RFID step of association, or outside association when RFID
     * scanning is allowed and the screen is neither all hidden nor in totem mode.
     */
    private boolean canShowNfc() {
        return (configuration.getAsociationModeStatus() && rfidAssociationUtil.getCurrentStep() == AssociationStep.ASSOCIATE_RFID) ||
                (!configuration.getAsociationModeStatus() && configuration.getOnlineConfAllowRfidScan()
                        && internalConf.getIsAllHidden() != 1 && !configuration.getTotemMode());
    }

    /**
     * The camera is offered in the READ_CODE step of association, or outside association unless
     * the screen is all hidden or in totem mode.
     */
    private boolean canShowCamera() {
        return (configuration.getAsociationModeStatus() && rfidAssociationUtil.getCurrentStep() == AssociationStep.READ_CODE) ||
                (!configuration.getAsociationModeStatus() && internalConf.getIsAllHidden() != 1
                        && !configuration.getTotemMode());
    }

    /**
     * The exit icon needs association off, the screen neither all hidden nor in totem mode, and
     * the exit-mode icon enabled.
     */
    private boolean canShowExitIcon() {
        return !configuration.getAsociationModeStatus() && internalConf.getIsAllHidden() != 1
                && !configuration.getTotemMode() && internalConf.getExitModeIcon();
    }

    /**
     * Before the menu exists the exit flag itself is set to the argument. With the menu, hiding
     * while exit is on first toggles exit off through exitState; otherwise only the item's
     * visibility changes and it shows the "off" icon.
     */
    private void tryChangeExitModeStatus(boolean visible) {
        if (actionQuit == null) {
            configuration.setExit(visible);
        } else {
            if (configuration.getExit() && !visible) {
                exitState();
                actionQuit.setVisible(false);
            } else {
                actionQuit.setVisible(visible);
                actionQuit.setIcon(R.drawable.ic_exit_mode_off);
            }
        }
    }

    /**
     * Without an adapter only the flag is cleared; with one, disableNfcScan also stops dispatch.
     */
    private void tryDisableNfc() {
        if (nfcAdapter == null) {
            configuration.setNfcScannerStatus(false);
        } else {
            disableNfcScan();
        }
    }

    /**
     * Collapses the first card into a completed summary: success colours, booking number, ticket
     * quantity and tick, with the selection buttons and read code hidden.
     */
    private void resetFirstStepCardAssociateRfid() {
        associationFirstStepCard.setVisibility(ScreenUtils.screenIsSmall(getApplicationContext()) ? View.GONE : View.VISIBLE);
        associationFirstStepBookingNumberInfo.setText(rfidAssociationUtil.getBookingNumber());
        associationFirstStepButtonsContainer.setVisibility(View.GONE);
        associationFirstStepBarcodeInfoContainer.setVisibility(View.GONE);
        associationFirstStepCard.getLayoutParams().height = rfidAssociationUtil.getFirstStepCardHeightWithFinalData(getResources());
        associationFirstStepCard.setCardBackgroundColor(sucessColor);
        associationFirstStepCard.setStrokeColor(sucessBorderColor);
        associationFirstStepQuantityAssociationTickets.setText(String.format(getString(R.string.tickets_quantity_asociation),
                rfidAssociationUtil.getTicketsQuantity()));
        associationFirstStepQuantityAssociationTickets.setVisibility(View.VISIBLE);
        associationFirstStepTick.setVisibility(View.VISIBLE);
        associationFirstStepInfoCard.setVisibility(View.VISIBLE);
    }

    /**
     * Expands the first card to show the read code, booking number and the two selection buttons,
     * the all-tickets one labelled with the ticket quantity.
     */
    private void resetFirstStepCardSelectTicket(int transparentColor, int borderColor) {

        associationFirstStepCard.getLayoutParams().height = rfidAssociationUtil.getFirstStepCardHeightWithData(getResources());
        associationFirstStepTick.setVisibility(View.GONE);
        associationFirstStepQuantityAssociationTickets.setVisibility(View.GONE);
        associationFirstStepCard.setCardBackgroundColor(transparentColor);
        associationFirstStepCard.setStrokeColor(borderColor);
        associationFirstStepReadedBarcodeInfo.setText(rfidAssociationUtil.getReadedCode());
        associationFirstStepBookingNumberInfo.setText(rfidAssociationUtil.getBookingNumber());
        associationFirstStepSelectAllTicketsButton.setText(String.format(getString(R.string.select_all_tickets),
                rfidAssociationUtil.getTicketsQuantity()));
        associationFirstStepBarcodeInfoContainer.setVisibility(View.VISIBLE);
        associationFirstStepButtonsContainer.setVisibility(View.VISIBLE);
        associationFirstStepInfoCard.setVisibility(View.VISIBLE);
    }

    /**
     * Returns the first card to its empty starting height and colours with its content hidden.
     */
    private void resetFirstStepCardReadCode(int transparentColor, int borderColor) {
        associationFirstStepTick.setVisibility(View.GONE);
        associationFirstStepQuantityAssociationTickets.setVisibility(View.GONE);
        associationFirstStepCard.getLayoutParams().height = rfidAssociationUtil.getFirstStepCardStartHeight(getResources());
        associationFirstStepCard.setCardBackgroundColor(transparentColor);
        associationFirstStepCard.setStrokeColor(borderColor);
        associationFirstStepInfoCard.setVisibility(View.GONE);
        associationFirstStepCard.setVisibility(View.VISIBLE);
    }

    /**
     * Attaches the wizard's adapter with a fresh layout manager, reloads it and shows the
     * position/quantity counter.
     */
    private void resetSecondStepCardAssociateRfid(int borderColor, int transparentColor) {
        associationSecondStepCard.setCardBackgroundColor(transparentColor);
        associationSecondStepCard.setStrokeColor(borderColor);
        associationSecondStepCardGrayOverlay.setVisibility(View.GONE);
        LinearLayoutManager associationLayoutManager = new LinearLayoutManager(this);
        associationSecondStepTable.setAdapter(rfidAssociationUtil.getAdapter());
        associationSecondStepTable.setLayoutManager(associationLayoutManager);
        rfidAssociationUtil.reloadAdapter();
        associationSecondStepTicketsReadedQuantity.setText(rfidAssociationUtil.getActualUpdatePosition() + "/"
                + rfidAssociationUtil.getTicketsQuantity());
        associationSecondStepCard.setVisibility(View.VISIBLE);
        associationSecondStepInfoCard.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the second card greyed out with a disabled border; on small screens it is hidden.
     */
    private void resetSecondStepCardSelectTicket(int transparentColor) {
        associationSecondStepCard.setCardBackgroundColor(transparentColor);
        associationSecondStepCard.setStrokeColor(ContextCompat.getColor(this,
                R.color.card_disabled_border));
        associationSecondStepTick.setVisibility(View.GONE);
        associationSecondStepInfoCard.setVisibility(View.GONE);
        associationSecondStepCardGrayOverlay.setVisibility(View.VISIBLE);
        associationSecondStepCard.setVisibility(ScreenUtils.screenIsSmall(getApplicationContext()) ? View.GONE : View.VISIBLE);
    }

    private void resetSecondStepCardReadCode() {
        associationSecondStepCard.setVisibility(View.GONE);
    }

    /**
     * Respuesta de errores.
     *
     * Muestra el mensaje de error (o de aviso si la lectura fue offline) y oculta la informacion extra.
     *
     * @param result : Parametro que se muestra a traves de los mensajes emergentes.
     */
    public void barcodeInvalidResults(String result) {
        // Neither offline nor error type, so this overload always uses the error dialog.
        barcodeInvalidResults(result, false, false);
    }

    /**
     * Only a result that is both offline and of error type gets the warning dialog; the online
     * draw passes the result's offline flag with true. The panel then switches to its error state
     * with the given text.
     */
    public void barcodeInvalidResults(String result, boolean offline, boolean isErrorType) {
        if (offline && isErrorType) {
            fullScreenDialogWarn(result);
        } else {
            fullScreenDialogError(result);
        }

        //Ocultamos todo tipo de información extra de un posible caso anterior.
        lLtitular.setVisibility(View.GONE);
        mScanResultExtraInfo.setVisibility(View.GONE);
        lLModeInformationBarcode.setVisibility(View.GONE);

        lLErrorBarcode.setVisibility(View.VISIBLE);
        mScanResultStatus.setText(result);
    }

    /**
     * Limpia el resultado de la lectura cuando no se obtiene respuesta.
     */
    public void barcodeNullResults() {
        mScanResultBarcode.setText("");
        mScanResultExtraInfo.setText("");
        mScanResultStatus.setText("");
        imScanIcon.setImageDrawable(null);
        lLInformationContainer.setVisibility(View.GONE);
        tvNoBarcodes.setVisibility(View.VISIBLE);
    }

    /**
     * Generar animación para mostrar una lectura correcta a través del TAG NFC.
     */
    public void playSuccessReadedRfidAnimationOnAssociationCard() {
        // Starting colours are read now so the reverse animation returns the card to whatever it
        // showed before.
        int cardBackgroundColor = associationSecondStepCard.getCardBackgroundColor().getDefaultColor();
        int strokeColor = associationSecondStepCard.getStrokeColor();

        ValueAnimator borderColorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), strokeColor, sucessBorderColor);
        ValueAnimator backgroundColorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), cardBackgroundColor, sucessColor);
        borderColorAnimation.setDuration(500);
        backgroundColorAnimation.setDuration(500);

        ValueAnimator borderColorReverseAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), sucessBorderColor, strokeColor);
        borderColorReverseAnimation.setDuration(1000);

        ValueAnimator backgroundColorReverseAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), sucessColor, cardBackgroundColor);
        backgroundColorReverseAnimation.setDuration(1000);

        AnimatorSet animation = new AnimatorSet();
        // Border and background fade to the success colours together in 500 ms; when that ends and
        // checkIfIsCompleted(true) reports false, they fade back in 1000 ms.
        animation.play(borderColorAnimation).with(backgroundColorAnimation);

        animation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (!rfidAssociationUtil.checkIfIsCompleted(true)) {
                    AnimatorSet animationReverse = new AnimatorSet();
                    animationReverse.play(borderColorReverseAnimation).with(backgroundColorReverseAnimation);
                    animationReverse.start();
                }
            }
        });

        borderColorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int animatedValue = (int) animation.getAnimatedValue();
                associationSecondStepCard.setStrokeColor(animatedValue);
            }
        });

        borderColorReverseAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int animatedValue = (int) animation.getAnimatedValue();
                associationSecondStepCard.setStrokeColor(animatedValue);
            }
        });

        backgroundColorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int animatedValue = (int) animation.getAnimatedValue();
                associationSecondStepCard.setCardBackgroundColor(animatedValue);
            }
        });

        backgroundColorReverseAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int animatedValue = (int) animation.getAnimatedValue();
                associationSecondStepCard.setCardBackgroundColor(animatedValue);
            }
        });

        animation.start();
    }

    /**
     * Muestra la información del titular y la informacion extra del codigo leido
     * si la configuracion lo permite.
     */
    public void hasExtraInfo() {

        if (configuration.hasExtraInfo()) {

            if (barcodeData.getTitularNie() != null) {
                lLtitular.setVisibility(View.VISIBLE);
                tvTitularNie.setVisibility(View.VISIBLE);
                tvTitularNie.setText(barcodeData.getTitularNie());
            } else {
                tvTitularNie.setVisibility(View.GONE);
                tvTitularNie.setText("");
            }

            if (barcodeData.getTitularName() != null) {
                lLtitular.setVisibility(View.VISIBLE);
                tvTitularName.setVisibility(View.VISIBLE);
                tvTitularName.setText(barcodeData.getTitularName());
            } else {
                tvTitularName.setVisibility(View.GONE);
                tvTitularName.setText("");
            }

            if (barcodeData.getExtraInfo() != null && !barcodeData.getExtraInfo().isEmpty()) {
                mScanResultExtraInfo.setVisibility(View.VISIBLE);
                mScanResultExtraInfo.setText(barcodeData.getExtraInfo());
            } else {
                mScanResultExtraInfo.setVisibility(View.GONE);
                mScanResultExtraInfo.setText("");
            }
        } else {
            mScanResultExtraInfo.setVisibility(View.GONE);
            lLtitular.setVisibility(View.GONE);
            tvTitularName.setVisibility(View.GONE);
            tvTitularNie.setVisibility(View.GONE);
        }
    }

    /**
     * Muestra información adicional de la sesion y del codigo leido en modo offline.
     */
    public void hasMoreInfo(SessionData sessionData) {
        lLErrorBarcode.setVisibility(View.GONE);

        // In exit mode the code is also disabled in the local database through
        // disableBarcodeManual.
        if (configuration.getExit()) {
            barcodeDAO.disableBarcodeManual(barcodeData.getBarcode(), barcodeData.getIdSession());
        }

        // The validated count is read again so each read moves the bar. Example: 121 validated of
        // capacity 500 shows "121 / 500".
        int validated = barcodeDAO.getValidatedBarcodes(sessionData.getSessionId());
        progressbarLog.setProgress(validated);
        tvProgressbarLog.setText(validated + " / " + capacity);
        tvProgressbarLog.setVisibility(View.VISIBLE);

        tvSessionName.setText(sessionData.getEventName() + "\n" + sessionData.getSessionName());
        tvSessionName.setVisibility(View.VISIBLE);

        // Locator and zone lines are shown only when the result has them; the zone name comes from
        // ZonesDAO by id.
        if (barcodeData.getLocator() != null) {
            tvTxtLocator.setVisibility(View.VISIBLE);
            tvLocator.setVisibility(View.VISIBLE);
            tvLocator.setText(barcodeData.getLocator());
        }

        if (barcodeData.getIdZone() != null) {
            tvZoneName.setText(zonesDAO.getOneZone(barcodeData.getIdZone()).getZoneName());
            tvZoneName.setVisibility(View.VISIBLE);
        }

        // tvMessage,lLModeInformationBarcode es el cuadro de informacion Extra
        if (barcodeData.getMensaje() != null && !barcodeData.getMensaje().equalsIgnoreCase("")) {
            lLModeInformationBarcode.setVisibility(View.VISIBLE);
            tvMessage.setVisibility(View.VISIBLE);
            tvMessage.setText(barcodeData.getMensaje());
        } else {
            lLModeInformationBarcode.setVisibility(View.GONE);
            tvMessage.setVisibility(View.GONE);
        }

        // Results covering more than one unit show the product name, looked up by product id, in a
        // long toast.
        if (barcodeData.getQty() > 1) {
            application.makeToast((productsDAO.getOneProduct(barcodeData.getIdProduct())).getProductName(), Toast.LENGTH_LONG);
        }

        // The product block runs after the message block, so its choice sets the final visibility
        // of the extra information box.
        if (barcodeData.getProductName() != null) {
            lLModeInformationBarcode.setVisibility(View.VISIBLE);
            lLModeInformationBarcode.setVisibility(View.VISIBLE);
            mScanResultExtraInfo.setVisibility(View.VISIBLE);
            mScanResultExtraInfo.setText(barcodeData.getProductName());
        } else {
            lLModeInformationBarcode.setVisibility(View.GONE);
            mScanResultExtraInfo.setVisibility(View.GONE);
        }
    }

    public void correctPositionOfGateInfo(boolean disableCorrection) {
        correctPositionOfGateInfo(disableCorrection, false);
    }

    /**
     * Places the gate information card according to how many toolbar icons are visible.
     * forceCorrection bypasses the unchanged-count shortcut; disableCorrection always uses the
     * left-top placement.
     */
    public void correctPositionOfGateInfo(boolean disableCorrection, boolean forceCorrection) {
        if (ScreenUtils.screenIsVerySmall(getApplicationContext())) {
            // The value is converted as dp. Example: 15 dp at density 2.0 gives a
            // 30 px corner radius.
            float cornerRadiusDp = 15;
            float cornerRadiusPX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    cornerRadiusDp, getResources().getDisplayMetrics());
            lLOnlineIndicatorContainer.setRadius(cornerRadiusPX);
        }

        // The base margins are taken once, before any change, so later calls can restore them.
        if (baseGateInformationTopMargin == null) {
            FrameLayout.LayoutParams onlineIndicatorContainerLayoutParams = (FrameLayout.LayoutParams) lLOnlineIndicatorContainer.getLayoutParams();
            baseGateInformationTopMargin = onlineIndicatorContainerLayoutParams.topMargin;
            baseGateInformationHorizontalMargin = onlineIndicatorContainerLayoutParams.leftMargin;
        }

        Integer countOfIcons = countIcons();
        if (lastCountOfIcons != null && countOfIcons.equals(lastCountOfIcons) && !forceCorrection) {
            return;
        }

        // More than 3 icons on very small screens, or 4 elsewhere, centre the card below the
        // toolbar at 65 dp, or 85 dp while connecting. Example: 5 icons at density 3.0 give a top
        // margin of 195 px.
        if (countOfIcons > (ScreenUtils.screenIsVerySmall(getApplicationContext()) ? 3 : 4) && !disableCorrection) {
            FrameLayout.LayoutParams onlineIndicatorContainerLayoutParams = (FrameLayout.LayoutParams) lLOnlineIndicatorContainer.getLayoutParams();
            onlineIndicatorContainerLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            onlineIndicatorContainerLayoutParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    !isTriyingConnectServer ? 65 : 85, getResources().getDisplayMetrics());

            // Very small screens also get 30 dp side margins in the centred position.
            if (ScreenUtils.screenIsVerySmall(getApplicationContext())) {
                onlineIndicatorContainerLayoutParams.leftMargin
                        = onlineIndicatorContainerLayoutParams.rightMargin
                        = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        30, getResources().getDisplayMetrics());
            }
        } else {
            FrameLayout.LayoutParams onlineIndicatorContainerLayoutParams = (FrameLayout.LayoutParams) lLOnlineIndicatorContainer.getLayoutParams();
            // Otherwise the card returns to the left-top corner with its base margins, 27 dp lower
            // while connecting.
            onlineIndicatorContainerLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
            float extraMarginPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    27, getResources().getDisplayMetrics());
            onlineIndicatorContainerLayoutParams.topMargin = isTriyingConnectServer
                    ? (int) extraMarginPx + baseGateInformationTopMargin : baseGateInformationTopMargin;
            onlineIndicatorContainerLayoutParams.rightMargin = baseGateInformationHorizontalMargin;
            onlineIndicatorContainerLayoutParams.leftMargin = baseGateInformationHorizontalMargin;
        }

        lastCountOfIcons = countOfIcons;
    }

    /**
     * Counts visible toolbar icons for correctPositionOfGateInfo; any non-zero isAllHidden gives
     * 0. It reads the menu items, so it relies on onPrepareOptionsMenu having run. Example:
     * configuration, exit, shutdown and flash visible give 4, which keeps the left-top placement
     * on normal screens.
     */
    public Integer countIcons() {
        if (internalConf.getIsAllHidden() != 0) {
            return 0;
        }

        int countOfIcons = 0;

        countOfIcons += (internalConf.getConfIcon() && actionConf.isVisible()) ? 1 : 0;

        countOfIcons += (internalConf.getExitModeIcon() && actionQuit.isVisible()) ? 1 : 0;

        // The shutdown icon is counted from its flag alone, since it is the home button rather
        // than a menu item.
        countOfIcons += internalConf.getShutdownIcon() ? 1 : 0;

        countOfIcons += (configuration.getOnlineConfAllowRfidAssociation() && actionRfidAssociation.isVisible()) ? 1 : 0;

        countOfIcons += (configuration.getOnlineConfAllowRfidScan() && actionNfcScan.isVisible()) ? 1 : 0;

        countOfIcons += actionFlash.isVisible() ? 1 : 0;

        return countOfIcons;
    }

    /**
     * Stores the downloading flag read by handleResult and onNewIntent, tints the spinner with the
     * main colour and shows the downloading tip while it is set.
     */
    public void changeDownloadingSessionCodesViewStatus(boolean status) {
        isDownloadingCodes = status;

        // Before Lollipop the drawable is wrapped to be tinted; later versions apply an SRC_IN
        // colour filter.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Drawable d = DrawableCompat.wrap(progressBarDownloadSessionCodes.getIndeterminateDrawable());
            DrawableCompat.setTint(d, ContextCompat.getColor(this, R.color.main_color));
            progressBarDownloadSessionCodes.setIndeterminateDrawable(DrawableCompat.unwrap(d));
        } else {
            progressBarDownloadSessionCodes.getIndeterminateDrawable()
                    .setColorFilter(ContextCompat.getColor(this, R.color.main_color),
                            PorterDuff.Mode.SRC_IN);
        }

        downloadingCodesTip.setVisibility(status ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Totem mode ignores Back entirely.
        if (!configuration.getTotemMode()) {
            super.onBackPressed();
            // Online and leaving, as quit() does: offline the receiver is already gone
            // (setOnlineMode).
            if (isOnline && isFinishing()) {
                unregisterReceiver(networkChangeReceiver);
            }
            // The device account is deleted on every Back that reaches here in online mode,
            // whether or not the activity is finishing.
            deleteAccountInDevice();
        }
    }

    private void deleteAccountInDevice() {
        if (isOnline) {
            // Only online sessions have a device account to delete.
            AccountUtils.deleteAccount(this, configuration.getUser());
        }
    }

    /**
     * Drops a read of the same code in the same exit state within WAIT_SECONDS_SAME_CODE;
     * switching exit mode lets the same code through at once.
     */
    private void validateBarcode(String code, AppMode appMode) {
        if (lastReadedCode != null && lastReadedCode.equals(code) &&
                configuration.getExit().equals(lastReadedIsExitMode) &&
                lastReadedTime.plusSeconds(WAIT_SECONDS_SAME_CODE).isAfter(LocalDateTime.now())) {
            return;
        }

        // The last-read state changes only for accepted reads, so dropped repeats do not extend
        // the window.
        lastReadedCode = code;
        lastReadedTime = LocalDateTime.now();
        lastReadedIsExitMode = configuration.getExit();
        // The new ValidationUtils is not stored, so all of its work starts from its constructor.
        new ValidationUtils(application.getMainAcitivtyContext(), code, appMode, configuration);
    }

    /**
     * Null until the first accepted read, which is why validateBarcode checks lastReadedCode
     * before the other two fields.
     */
    private String lastReadedCode;
    private LocalDateTime lastReadedTime;
    private Boolean lastReadedIsExitMode;

    /**
     * Every key event that the focused view leaves unhandled is reported as handled here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Return true so that all injected Key events are consumed
        return true;
    }
}
