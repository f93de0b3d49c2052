/*
 * Shows one stored ticket of an offline session, found by the barcode and idSession extras, and
 * lets the operator validate or invalidate it by hand. onCreate loads the session, barcode and
 * zone from their DAOs, fills the views and derives the status shown from the validation result
 * and read count. confirmValidate re-reads the barcode, flips its state through BarcodeDAO,
 * updates the views, logs the change with addRecord and asks the MainActivity held by the
 * application to rebuild. Going back asks the OfflineVisitorSession screen held by the
 * application, when there is one, to rebuild before this activity closes.
 */
package es.caldevel.controlacceso.activities.offline;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import es.caldevel.controlacceso.R;
import es.caldevel.controlacceso.activities.BaseActivity;
import es.caldevel.controlacceso.activities.MainActivity;
import es.caldevel.controlacceso.dao.BarcodeDAO;
import es.caldevel.controlacceso.dao.RecordDAO;
import es.caldevel.controlacceso.dao.SessionDAO;
import es.caldevel.controlacceso.dao.ZonesDAO;
import es.caldevel.controlacceso.data.BarcodeData;
import es.caldevel.controlacceso.data.RecordData;
import es.caldevel.controlacceso.data.SessionData;
import es.caldevel.controlacceso.data.ZoneData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class OfflineInfoVisitorSession extends BaseActivity {

    private static final String LOG_TAG = "Palco4_OIVisitorSession";

    private TextView txtBarcode, txtDateSession, txtEmail, txtLocator, txtNameSurname, txtProductName,
            txtSessionName, txtStatus, txtHistory, txtZoneName, txtNie, txtQty, txtTitleQty, txtRfidCode;
    private LinearLayout rfidCodeContainer;
    private Button btnValidate;
    private ImageView imgStatusIconVisitor;

    /**
     * Session from the intent (0 when absent); used for lookups, for the history screen and for
     * every record written.
     */
    private int idSession;
    private RecordDAO recordDAO;
    /**
     * When true the validate button is hidden and its click handler does nothing, so the screen
     * only displays.
     */
    private Boolean onlyRead;
    /**
     * Snapshot taken in onCreate; after manual changes only its barcode and session id are still
     * read, because confirmValidate fetches fresh state from the DAO.
     */
    private BarcodeData barcodeData;
    /**
     * Activity contexts kept by the application object; either may be null or of another type, so
     * each use checks instanceof before calling recreateAll.
     */
    private Context contextMainActivity, contextOfflineVisitorSession;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visitor_info_session_offline);

        initViews();

        recordDAO = RecordDAO.getInstance(this);

        String barcode;
        Intent intent = getIntent();
        idSession = intent.getIntExtra("idSession", 0);
        barcode = intent.getStringExtra("barcode");
        onlyRead = intent.getBooleanExtra("onlyRead", false);

        //get data session DB
        contextMainActivity = application.getMainAcitivtyContext();
        contextOfflineVisitorSession = application.getOfflineVisitorSession();

        SessionDAO sessionDAO = SessionDAO.getInstance(OfflineInfoVisitorSession.this);
        SessionData sessionData = sessionDAO.getOneSession(idSession);//get session
        BarcodeDAO barcodeDAO = BarcodeDAO.getInstance(this);
        // Fetched by barcode and session together; the code below expects a row to exist, as it
        // does for the session lookup above and the zone lookup that follows.
        barcodeData = barcodeDAO.getSpecificBarcode(barcode, idSession);

        ZonesDAO zonesDAO = ZonesDAO.getInstance(this);
        // The zone comes from the barcode's zone id and supplies only the zone name shown.
        ZoneData zoneData = zonesDAO.getOneZone(barcodeData.getIdZone());

        String nameSurname = "";
        // The external-barcode label is used only when name and surname are both null or empty;
        // either part present is enough to show getNameAndSurname.
        if ((barcodeData.getName() != null && !barcodeData.getName().isEmpty()) || (barcodeData.getSurname() != null && !barcodeData.getSurname().isEmpty())){

            nameSurname = barcodeData.getNameAndSurname();

        }else {

            nameSurname = getString(R.string.external_barcode);
        }

        // Event name, followed on a new line by the session name when there is one.
        String sessionName = sessionData.getEventName();

        if (sessionData.getSessionName() != null){

            sessionName += ("\n" + sessionData.getSessionName());
        }


        toolbarBase = findViewById(R.id.toolbarBase);
        if (toolbarBase != null) {
            setSupportActionBar(toolbarBase);
            if (getSupportActionBar() != null){
                getSupportActionBar().setDisplayShowTitleEnabled(false);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);

                TextView tvTitle = findViewById(R.id.tv_toolbar_title);
                tvTitle.setVisibility(View.VISIBLE);
                tvTitle.setText(R.string.ticket_detail);
            }
        }

        //set info to views

        //Date
        SimpleDateFormat df;
        df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.getDefault());
        Date date = null;
        try {
            // The colon in a trailing offset such as +02:00 is removed so the Z pattern can parse
            // it; on failure only the date view stays blank.
            date = df.parse(sessionData.getSessionDateStr().replaceAll(":(\\d\\d)$", "$1"));

            SimpleDateFormat dateDF = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
            String strDate = dateDF.format(date);

            txtDateSession.setText(strDate);

        } catch (ParseException e) {
            Log.e(LOG_TAG, e.getMessage());
        }

        txtNameSurname.setText(nameSurname);
        txtSessionName.setText(sessionName);

        // The quantity and its title are hidden together when there is no quantity; email and RFID
        // likewise hide their views, a missing product name falls back to the normal-ticket label,
        // and the NIE view is made visible only when a value exists.
        if (barcodeData.getQty() != null) {
            txtQty.setText(String.valueOf(barcodeData.getQty()));
        } else {
            txtTitleQty.setVisibility(View.GONE);
            txtQty.setVisibility(View.GONE);
        }

        if (barcodeData.getEmail() != null) {
            txtEmail.setText(barcodeData.getEmail());
        } else {
            txtEmail.setVisibility(View.GONE);
        }

        if (barcodeData.getProductName() != null) {

            txtProductName.setText(barcodeData.getProductName());

        } else {

            txtProductName.setText(getString(R.string.normal_ticket));
        }

        if (barcodeData.getTitularNie() != null) {

            txtNie.setVisibility(View.VISIBLE);
            txtNie.setText(barcodeData.getTitularNie());
        }

        if (barcodeData.getRfidCode() != null){

            txtRfidCode.setText(barcodeData.getRfidCode());

        }else{

            rfidCodeContainer.setVisibility(View.GONE);
        }

        txtZoneName.setText(zoneData.getZoneName());
        txtBarcode.setText(barcodeData.getBarcode());

        // These status checks run in order and later matches overwrite earlier ones: result VALID
        // with nTimesReaded 2 ends as used_ticket, and a cancelled ticket ends with the button
        // disabled whatever the read count set.
        if (barcodeData.getValidationResult() == BarcodeData.BARCODE_RESULT_VALID) {

            txtStatus.setText(getString(R.string.correct));
            imgStatusIconVisitor.setImageResource(R.drawable.ic_check_new);
            btnValidate.setText(getString(R.string.invalidate));
            btnValidate.setBackgroundResource(R.drawable.border_rounded_app_color);

        }

        if (barcodeData.getnTimesReaded() >= 2) {

            txtStatus.setText(getString(R.string.used_ticket));
            imgStatusIconVisitor.setImageResource(R.drawable.ic_check_new);
            btnValidate.setText(getString(R.string.invalidate));
            btnValidate.setBackgroundResource(R.drawable.border_rounded_app_color);
        }

        if (barcodeData.getValidationResult() == BarcodeData.BARCODE_RESULT_NONE) {

            txtStatus.setText(getString(R.string.not_used));
            imgStatusIconVisitor.setImageResource(R.drawable.ic_disable_icon);
            btnValidate.setText(getString(R.string.validate));
            btnValidate.setBackgroundResource(R.drawable.border_rounded_grey);
        }

        if (barcodeData.getValidationResult().equals(BarcodeData.BARCODE_RESULT_CANCELLED)) {

            txtStatus.setText(R.string.cancelled_ticket);
            imgStatusIconVisitor.setImageResource(R.drawable.ic_error_icon);
            // Cancelled tickets cannot be toggled from here; the button is disabled and
            // relabelled.
            btnValidate.setEnabled(false);
            btnValidate.setText(R.string.cancelled_ticket);
            btnValidate.setBackgroundResource(R.drawable.border_rounded_grey);
        }

        txtLocator.setText(barcodeData.getLocator());

        // Applied after the status block so read-only mode hides the button whatever state it was
        // given.
        if (onlyRead) {

            btnValidate.setEnabled(false);
            btnValidate.setVisibility(View.GONE);
        }

        initListeners();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {

        // The list screen is rebuilt before this activity finishes, so returning to it shows any
        // manual change.
        if (contextOfflineVisitorSession != null && contextOfflineVisitorSession instanceof OfflineVisitorSession){

            ((OfflineVisitorSession) contextOfflineVisitorSession).recreateAll();
        }
        super.onBackPressed();
    }

    private void initViews() {

        txtBarcode = findViewById(R.id.info_visitor_barcode);
        txtDateSession = findViewById(R.id.info_visitor_date_session);
        txtEmail = findViewById(R.id.info_visitor_email);
        txtLocator = findViewById(R.id.info_visitor_locator);
        txtNameSurname = findViewById(R.id.info_visitor_name_surname);
        txtProductName = findViewById(R.id.info_visitor_product_type);
        txtSessionName = findViewById(R.id.info_visitor_session_name);
        txtZoneName = findViewById(R.id.info_visitor_zone_name);
        txtStatus = findViewById(R.id.info_visitor_correct);
        txtHistory = findViewById(R.id.history_visitor_info);
        txtNie = findViewById(R.id.info_visitor_nie);
        txtQty = findViewById(R.id.info_visitor_qty);
        txtRfidCode = findViewById(R.id.info_visitor_rfid_code);
        rfidCodeContainer = findViewById(R.id.info_visitor_rfid_code_container);
        txtTitleQty = findViewById(R.id.info_visitor_txt_qty);

        btnValidate = findViewById(R.id.status_btn_visitor_info);
        imgStatusIconVisitor = findViewById(R.id.status_icon_visitor_info);
    }

    private void initListeners(){

        btnValidate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!onlyRead) {

                    confirmValidate();
                }
            }
        });

        txtHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                openHistory();
            }
        });
    }

    private void openHistory() {

        Intent i = new Intent(this, ShowGeneralLogs.class);
        // SINGLE_TOP reuses a log screen already on top of the stack instead of stacking another.
        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        i.putExtra("barcode", barcodeData.getBarcode());
        i.putExtra("idSession",idSession);
        startActivity(i);
    }


    private void confirmValidate() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final BarcodeDAO barcodeDAO = BarcodeDAO.getInstance(this);
        // Fresh read rather than the onCreate snapshot, so the dialog asks to invalidate only when
        // the stored ticket is currently valid.
        BarcodeData barcodeData = barcodeDAO.getSpecificBarcode(this.barcodeData.getBarcode(), this.barcodeData.getIdSession());

        if (barcodeData.getValidationResult() == BarcodeData.BARCODE_RESULT_VALID) {
            builder.setMessage(R.string.confirm_invalidate)
                    .setTitle(R.string.confirm_invalidate_title);

        } else {
            builder.setMessage(R.string.confirm_validate)
                    .setTitle(R.string.confirm_validate_title);
        }

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User clicked OK button

                BarcodeData barcodeData = barcodeDAO.getSpecificBarcode(OfflineInfoVisitorSession.this.barcodeData.getBarcode(), OfflineInfoVisitorSession.this.barcodeData.getIdSession());

                // Read again when OK is pressed; this current result, not the one used for the
                // dialog text, decides between validating and invalidating.
                if (barcodeData.getValidationResult() != BarcodeData.BARCODE_RESULT_VALID) {

                    barcodeDAO.validateBarcodeManual(barcodeData.getBarcode(), barcodeData.getIdSession());
                    // Re-read after the DAO call; the views, the record and the MainActivity
                    // refresh happen only if the stored result actually became valid.
                    barcodeData = barcodeDAO.getSpecificBarcode(barcodeData.getBarcode(), barcodeData.getIdSession());

                    if (barcodeData.getValidationResult() == BarcodeData.BARCODE_RESULT_VALID) {

                        //Check correct
                        imgStatusIconVisitor.setImageResource(R.drawable.ic_check_new);
                        btnValidate.setBackgroundResource(R.drawable.border_rounded_app_color);
                        btnValidate.setText(getString(R.string.invalidate));
                        txtStatus.setText(getString(R.string.correct));

                        //Add log
                        addRecord(barcodeData);

                        // Asks MainActivity, when the application holds one, to rebuild itself
                        // after the change.
                        if (contextMainActivity != null && contextMainActivity instanceof MainActivity){

                            ((MainActivity) contextMainActivity).recreateAll();
                        }
                    }

                } else {

                    barcodeDAO.disableBarcodeManual(barcodeData.getBarcode(), barcodeData.getIdSession());
                    // Same pattern for invalidation: the views switch to not used only when the
                    // re-read result is no longer valid.
                    barcodeData = barcodeDAO.getSpecificBarcode(barcodeData.getBarcode(), barcodeData.getIdSession());

                    if (barcodeData.getValidationResult() != BarcodeData.BARCODE_RESULT_VALID) {

                        //Check disabled
                        imgStatusIconVisitor.setImageResource(R.drawable.ic_disable_icon);
                        btnValidate.setBackgroundResource(R.drawable.border_rounded_grey);
                        btnValidate.setText(getString(R.string.validate));
                        txtStatus.setText(getString(R.string.not_used));

                        //Add log
                        addRecord(barcodeData);

                        if (contextMainActivity != null && contextMainActivity instanceof MainActivity){

                            ((MainActivity) contextMainActivity).recreateAll();
                        }
                    }
                }
            }
        });


        // Cancel does nothing beyond the dialog's default dismissal.
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User cancelled the dialog
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Writes a manual, offline, non-exit record from the freshly read barcode state, stamped with
     * the current time; the session id comes from the intent field rather than from barcodeData.
     */
    private void addRecord(BarcodeData barcodeData) {

        RecordData recordData = new RecordData();
        recordData.setBarcode(barcodeData.getBarcode());
        recordData.setnTimesReaded(barcodeData.getnTimesReaded());
        recordData.setProductName(barcodeData.getProductName());
        recordData.setValidationDate(new Date());
        recordData.setValidationResult(barcodeData.getValidationResult());
        recordData.setIdSession(idSession);
        recordData.setOnline(false);
        recordData.setManual(true);
        recordData.setExit(false);
        recordDAO.addRecord(recordData);
    }
}
