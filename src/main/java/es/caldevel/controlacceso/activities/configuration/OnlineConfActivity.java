/*
 * Shows and edits the online-validation settings held in the Configuration object that
 * ConfigurationDAO supplies and saves. onCreate binds the views, copies the stored values into
 * them, and only then attaches the listeners, so filling the screen never writes anything back.
 * After that, most controls save their own setting through the DAO as soon as they change, and
 * mark the application's settings as changed. The two session time limits work differently: their
 * checkboxes only change the in-memory value, and onSupportNavigateUp turns the typed count and
 * unit into minutes and saves both limits before leaving. A confirmation dialog can also delete
 * all locally stored barcodes.
 */
package es.caldevel.controlacceso.activities.configuration;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import es.caldevel.controlacceso.R;
import es.caldevel.controlacceso.activities.BaseActivity;
import es.caldevel.controlacceso.dao.BarcodeDAO;
import es.caldevel.controlacceso.dao.ConfigurationDAO;
import es.caldevel.controlacceso.data.Configuration;
import es.caldevel.controlacceso.util.TimeUtils;
import es.caldevel.controlacceso.util.adapters.DropdownAdapter;

public class OnlineConfActivity extends BaseActivity {
    /**
     * Loaded once in onCreate and then changed in place by every listener and by
     * onSupportNavigateUp.
     */
    private Configuration configuration;
    private ConfigurationDAO configurationDAO;

    //interface elements
    private LinearLayout onlineConfLayout;
    private CheckBox chValidateOnline;
    private EditText tVenue;
    private CheckBox chVenue;
    private CheckBox chValidateTickets;
    private CheckBox chValidateVouchers;
    private CheckBox chDateBefore;
    private CheckBox chDateAfter;

    private TextInputEditText dateBeforeInput;
    private TextInputEditText dateAfterInput;

    private AutoCompleteTextView dateBeforeUnitSpinner;
    private AutoCompleteTextView dateAfterUnitSpinner;
    private TextInputLayout dateBeforeSpinnerContainer;
    private TextInputLayout dateBeforeInputContainer;
    private TextInputLayout dateAfterSpinnerContainer;
    private TextInputLayout dateAfterInputContainer;

    private Switch swRfidScanner;
    private Switch swRfidAssociation;
    private LinearLayout rfidAssociationConfContainer;
    private CheckBox chRfidAllowProcessMultipleCodes;
    private CheckBox chRfidAllowOverwrite;
    private CheckBox chRfidOverwriteAll;

    //other elements
    private int minutesAfter = -1;
    private int minutesBefore = -1;
    private Spinner spDateBefore;
    private Spinner spDateAfter;
    /**
     * Candidate minute values. getPositionSpinnerDate maps a stored minute count to its index in
     * this array. The two default positions below also index into it: 5 gives 60 and 4 gives 30.
     */
    private int [] minutesSpinnerDates = {0, 5, 10, 15, 30, 60, 120, 240, 1440, 2880, 10080, 44640};
    private final int UNIT_SPINNER_VALUES[] = {1, 60, 1440};
    int posDefaultSpinnerDateBefore = 5;
    int posDefaultSpinnerDateAfter = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_online_configuration);
        // Every view field stays null until this runs, so it must come right after setContentView
        // and before any other code uses a view.
        initViews();

        configurationDAO = ConfigurationDAO.getInstance(this);
        configuration = configurationDAO.getConfiguration();

        // No listener is attached yet, so setting the box here does not trigger a save.
        chValidateOnline.setChecked(configuration.getOnlineValidation());
        // INVISIBLE keeps the section's space in the layout. The section's controls are filled
        // from the stored values only inside the branch below.
        onlineConfLayout.setVisibility(View.INVISIBLE);
        if(configuration.getOnlineValidation()) {
            onlineConfLayout.setVisibility(View.VISIBLE);

            initRfidStatus();

            //checks if there is a venue stored in configuration and shows it in the venue field
            if (configuration.getOnlineConfVenue() != null && !configuration.getOnlineConfVenue().isEmpty()) {
                tVenue.setText(configuration.getOnlineConfVenue());
                tVenue.setEnabled(true);
                chVenue.setChecked(true);
            } else {
                // A null or empty venue leaves the field empty and disabled. Because the text
                // watcher is not attached yet, clearing the text saves nothing.
                tVenue.setText("");
                tVenue.setEnabled(false);
                chVenue.setChecked(false);
            }

            // checks previous tickets online configuration
            chValidateTickets.setChecked(configuration.getOnlineConfValidateTickets());

            // checks previous products online configuration
            chValidateVouchers.setChecked(configuration.getOnlineConfValidateVouchers());

            // time unit dropdown adapter shared by both unit selectors
            final String[] units = TimeUtils.getTimeUnits(OnlineConfActivity.this);
            // A single adapter serves both unit fields, so both offer the same unit list from
            // TimeUtils.
            final DropdownAdapter dateAdapter = new DropdownAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, units);
            dateAdapter.setContent(units);

            dateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // sync text & select before session unit
            dateBeforeUnitSpinner.setAdapter(dateAdapter);
            // The unit text is picked from the stored minute count. The division below reads the
            // unit value back from this text, so the text must be set first.
            dateBeforeUnitSpinner.setText(TimeUtils.getSelectedTimeByConfigValue(OnlineConfActivity.this, configuration.getOnlineConfMinutesBeforeSession().intValue()));
            // sync text & select after session unit
            dateAfterUnitSpinner.setAdapter(dateAdapter);
            dateAfterUnitSpinner.setText(TimeUtils.getSelectedTimeByConfigValue(OnlineConfActivity.this, configuration.getOnlineConfMinutesAfterSession().intValue()));

            // -1 is what the chDateBefore listener stores when the limit is turned off. Both null
            // and -1 therefore leave the fields disabled and the box unchecked.
            if (configuration.getOnlineConfMinutesBeforeSession() != null && configuration.getOnlineConfMinutesBeforeSession() != -1) {
                dateBeforeInputContainer.setEnabled(true);
                dateBeforeInput.setEnabled(true);
                dateBeforeSpinnerContainer.setEnabled(true);
                dateBeforeUnitSpinner.setEnabled(true);
                chDateBefore.setChecked(true);

                if (configuration.getOnlineConfMinutesBeforeSession() != -1) {
                    int selectedSpinnerUnitValue = TimeUtils.getTimeUnitValue(OnlineConfActivity.this, dateBeforeUnitSpinner);
                    // The stored minutes are divided by the value of the shown unit, using integer
                    // division. With a unit value of 60, 150 stored minutes show as 2, and leaving
                    // without edits then writes back 2 × 60 = 120.
                    int dateBefore = configuration.getOnlineConfMinutesBeforeSession() / selectedSpinnerUnitValue;
                    dateBeforeInput.setText(String.valueOf(dateBefore));
                }

            } else {
                dateBeforeInputContainer.setEnabled(false);
                dateBeforeInput.setEnabled(false);
                dateBeforeSpinnerContainer.setEnabled(false);
                dateBeforeUnitSpinner.setEnabled(false);
                chDateBefore.setChecked(false);
            }

            // Works like the before-session limit. Here the box is checked after the input is
            // filled, which makes no difference because no listener is attached yet.
            if (configuration.getOnlineConfMinutesAfterSession() != null && configuration.getOnlineConfMinutesAfterSession() != -1) {
                dateAfterSpinnerContainer.setEnabled(true);
                dateAfterUnitSpinner.setEnabled(true);
                dateAfterInputContainer.setEnabled(true);
                dateAfterInput.setEnabled(true);

                if (configuration.getOnlineConfMinutesAfterSession() != -1) {
                    int selectedSpinnerUnitValue = TimeUtils.getTimeUnitValue(OnlineConfActivity.this, dateAfterUnitSpinner);
                    int dateAfter = configuration.getOnlineConfMinutesAfterSession() / selectedSpinnerUnitValue;
                    dateAfterInput.setText(String.valueOf(dateAfter));
                }
                chDateAfter.setChecked(true);
            } else {
                dateAfterSpinnerContainer.setEnabled(false);
                dateAfterUnitSpinner.setEnabled(false);
                dateAfterInputContainer.setEnabled(false);
                dateAfterInput.setEnabled(false);
                chDateAfter.setChecked(false);
            }
        }

        // toolbarBase comes from BaseActivity. The default title is hidden and the text goes into
        // the layout's own title view instead.
        toolbarBase = (Toolbar) findViewById(R.id.toolbarBase);
        if (toolbarBase != null){
            setSupportActionBar(toolbarBase);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayShowTitleEnabled(false);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                // The up arrow leads to onSupportNavigateUp, which is where the time limits are
                // saved.
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                TextView title = (TextView) findViewById(R.id.tv_toolbar_title);
                title.setVisibility(View.VISIBLE);
                title.setText(R.string.online);
            }
        }
        // Attached last so that none of the setChecked and setText calls above run a listener and
        // save the values that were just loaded.
        initListeners();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Hides the soft keyboard before leaving, using the venue field's window token to identify
        // the window.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if(imm != null)
            imm.hideSoftInputFromWindow(tVenue.getWindowToken(), 0);

        // A limit is converted only when its box is checked and its input is not empty. An empty
        // input leaves the in-memory value unchanged, and an unchecked box keeps the -1 its
        // listener set.
        if(chDateBefore.isChecked()) {
            if (dateBeforeInput.getText() != null && !dateBeforeInput.getText().toString().isEmpty()) {
                int input = Integer.parseInt(String.valueOf(dateBeforeInput.getText()));
                // The count times the unit value gives minutes: 2 with a unit value of 60 stores
                // 120.
                configuration.setOnlineConfMinutesBeforeSession(input * TimeUtils.getTimeUnitValue(OnlineConfActivity.this, dateBeforeUnitSpinner));
            }
        }

        if(chDateAfter.isChecked()) {
            if (dateAfterInput.getText() != null && !dateAfterInput.getText().toString().isEmpty()) {
                int input = Integer.parseInt(String.valueOf(dateAfterInput.getText()));
                configuration.setOnlineConfMinutesAfterSession(input * TimeUtils.getTimeUnitValue(OnlineConfActivity.this, dateAfterUnitSpinner));
            }
        }
        // In this class the two limits are written only here, including a -1 set by unchecking a
        // box.
        configurationDAO.saveDateBeforeOnlineConf();
        configurationDAO.saveDateAfterOnlineConf();
        // Leaves through the normal back handling once the values are stored. Returning true
        // reports the up event as handled.
        onBackPressed();
        return true;
    }

    /**
     * Looks up every view field by id. Later methods expect all of these fields to be non-null.
     */
    private void initViews(){
        onlineConfLayout = (LinearLayout) findViewById(R.id.online_conf_layout);
        chValidateOnline = (CheckBox) findViewById(R.id.ch_online_validation);
        tVenue = (EditText) findViewById(R.id.t_venue);
        chVenue = (CheckBox) findViewById(R.id.ch_venue);
        chValidateTickets = (CheckBox) findViewById(R.id.ch_validate_tickets);
        chValidateVouchers = (CheckBox) findViewById(R.id.ch_validate_vouchers);
        chDateBefore = (CheckBox) findViewById(R.id.ch_date_before);
        chDateAfter = (CheckBox) findViewById(R.id.ch_date_after);

        dateBeforeSpinnerContainer = (TextInputLayout) findViewById(R.id.spinner_date_before_unit_container);
        dateBeforeUnitSpinner = (AutoCompleteTextView) findViewById(R.id.spinner_date_before_unit);
        dateBeforeInputContainer = (TextInputLayout) findViewById(R.id.date_before_input_container);
        dateBeforeInput = (TextInputEditText) findViewById(R.id.date_before_input);

        dateAfterSpinnerContainer = (TextInputLayout) findViewById(R.id.spinner_date_after_unit_container);
        dateAfterUnitSpinner = (AutoCompleteTextView) findViewById(R.id.spinner_date_after_unit);
        dateAfterInputContainer = (TextInputLayout) findViewById(R.id.date_after_input_container);
        dateAfterInput = (TextInputEditText) findViewById(R.id.date_after_input);

        swRfidScanner = (Switch) findViewById(R.id.rfid_conf_activate_scanner);
        swRfidAssociation = (Switch) findViewById(R.id.rfid_conf_activate_association);

        rfidAssociationConfContainer = (LinearLayout) findViewById(R.id.rfid_association_conf_container);
        chRfidAllowProcessMultipleCodes = (CheckBox) findViewById(R.id.ch_rfid_allow_multiple_reading);
        chRfidAllowOverwrite = (CheckBox) findViewById(R.id.ch_allow_overwrite_rfid_codes);
        chRfidOverwriteAll = (CheckBox) findViewById(R.id.ch_overwrite_all_codes);
    }

    /**
     * Registers one listener per control. Most of them set the matching Configuration field, call
     * the DAO save for that group and mark the settings as changed. Several also change other
     * controls, and those controls' own listeners then run in turn.
     */
    private void initListeners(){
        chValidateOnline.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                configuration.setOnlineValidation(isChecked);
                configurationDAO.saveOnlineValidationConfig();
                application.setSettingsHasChanged(true);
                // Turning validation on shows the section and re-enables the controls with their
                // current checks. Turning it off unchecks and disables them, and each uncheck runs
                // that control's listener, which clears the related setting as well.
                if(isChecked){
                    onlineConfLayout.setVisibility(View.VISIBLE);
                    unMarkOnlineCheckBoxes(false);
                }else{
                    unMarkOnlineCheckBoxes(true);
                }
            }
        });

        chVenue.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // sync edit text
                tVenue.setEnabled(isChecked);
                // Only unchecking saves here, and it stores null. Checking just enables the field;
                // the venue is saved once its text changes.
                if(!isChecked) {
                    configuration.setOnlineConfVenue(null);
                    configurationDAO.saveVenueOnlineConf();
                    application.setSettingsHasChanged(true);
                }
            }
        });

        chDateBefore.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                dateBeforeSpinnerContainer.setEnabled(isChecked);
                dateBeforeUnitSpinner.setEnabled(isChecked);
                dateBeforeInputContainer.setEnabled(isChecked);
                dateBeforeInput.setEnabled(isChecked);
                // Only the in-memory value changes to -1. It is written in onSupportNavigateUp.
                if(!isChecked) {
                    configuration.setOnlineConfMinutesBeforeSession(-1);
                }
                application.setSettingsHasChanged(true);
            }
        });

        chDateAfter.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                dateAfterSpinnerContainer.setEnabled(isChecked);
                dateAfterUnitSpinner.setEnabled(isChecked);
                dateAfterInputContainer.setEnabled(isChecked);
                dateAfterInput.setEnabled(isChecked);
                if(!isChecked) {
                    configuration.setOnlineConfMinutesAfterSession(-1);
                }
                application.setSettingsHasChanged(true);
            }
        });

        chValidateTickets.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                configuration.setOnlineConfValidateTickets(isChecked);
                configurationDAO.saveTicketsOnlineConf();
                application.setSettingsHasChanged(true);
            }
        });

        chValidateVouchers.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                configuration.setOnlineConfValidateVouchers(isChecked);
                configurationDAO.saveProductsOnlineConf();
                application.setSettingsHasChanged(true);
            }
        });

        // Only afterTextChanged does any work; the other two callbacks are required by
        // TextWatcher.
        tVenue.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable editable) {
                // While the venue box is checked, every edit saves the whole current text, so
                // typing saves once per change. With the box unchecked, edits are not stored.
                if(chVenue.isChecked()) {
                    configuration.setOnlineConfVenue(tVenue.getText().toString());
                    configurationDAO.saveVenueOnlineConf();
                    application.setSettingsHasChanged(true);
                }
            }
        });

        swRfidScanner.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                configuration.setOnlineConfAllowRfidScan(isChecked);
                // Turning scanning off also turns the NFC scanner status off. Turning it on leaves
                // that status as it was. All RFID controls use the same DAO save method.
                if (!isChecked) {
                    configuration.setNfcScannerStatus(Boolean.FALSE);
                }
                configurationDAO.saveRfidAssociationOnlineConf();
                application.setSettingsHasChanged(Boolean.TRUE);
            }
        });

        swRfidAssociation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                configuration.setOnlineConfAllowRfidAssociation(isChecked);
                // Turning association off clears association mode. If scanning is still allowed,
                // it also turns the scanner status off.
                if (!isChecked) {
                    configuration.setAsociationModeStatus(Boolean.FALSE);
                }
                if (!isChecked && configuration.getOnlineConfAllowRfidScan()) {
                    configuration.setNfcScannerStatus(Boolean.FALSE);
                }
                configurationDAO.saveRfidAssociationOnlineConf();
                application.setSettingsHasChanged(Boolean.TRUE);
                // Runs after the save. When association is turned off, it unchecks the child
                // boxes, and their listeners then save each child setting as false.
                updateRfidAssociationChildByParentStatus(isChecked);
            }
        });

        chRfidAllowProcessMultipleCodes.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                configuration.setOnlineConfRfidAllowProcessMultipleCodes(isChecked);
                configurationDAO.saveRfidAssociationOnlineConf();
                application.setSettingsHasChanged(true);
            }
        });

        chRfidAllowOverwrite.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                configuration.setOnlineConfRfidAllowOverwriteCodes(isChecked);
                /*
                if  chRfidAllowOverwrite unchecked =>
                    chRfidOverwriteAll disabled
                    chRfidOverwriteAll unchecked
                if chRfidAllowOverwrite checked =>
                    chRfidOverwriteAll enabled
                 */
                chRfidOverwriteAll.setEnabled(isChecked);
                // Turning overwrite off also forces "overwrite all" off in the configuration
                // before the save.
                if(!isChecked) {
                    configuration.setOnlineConfRfidOverwriteAllCodes(Boolean.FALSE);
                }
                configurationDAO.saveRfidAssociationOnlineConf();
                // Shows the updated field on the box. If this changes the box, the box's own
                // listener saves the same value again.
                chRfidOverwriteAll.setChecked(configuration.getOnlineConfRfidOverwriteAllCodes());
                application.setSettingsHasChanged(true);
            }
        });

        chRfidOverwriteAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                configuration.setOnlineConfRfidOverwriteAllCodes(isChecked);
                configurationDAO.saveRfidAssociationOnlineConf();
                application.setSettingsHasChanged(true);
            }
        });
    }

    /**
     * Searches the array for an exact minute value and returns its index; for example, 30 gives 4.
     * Any value not in the array, such as 45 or -1, falls back to index 0, the 0-minute entry.
     */
    private int getPositionSpinnerDate(int value){
        for(int i=0; i < minutesSpinnerDates.length; i++){
            if(minutesSpinnerDates[i] == value) {
                return i;
            }
        }
        //default value = 0
        return 0;
    }

    /**
     * Takes a single View parameter, the signature Android requires for a method named in an
     * android:onClick layout attribute. It shows a confirmation dialog, and only the OK button
     * deletes anything.
     */
    public void cleanLocalData(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(OnlineConfActivity.this);
        builder.setMessage(R.string.confirm_delete_local_data)
                .setTitle(R.string.confirm_delete_local_data_title);

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Deletes every stored barcode through the BarcodeDAO singleton, obtained with the
                // application context rather than with this activity.
                BarcodeDAO dao = BarcodeDAO.getInstance(getApplicationContext());
                dao.cleanAllBarcodes();
            }
        });

        // An AlertDialog closes itself when either button is pressed, so the cancel handler needs
        // no code.
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                //Nothing to do on cancel
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * With true, each control is unchecked before it is disabled, so its listener still runs and
     * persists the cleared state. With false, the controls are only re-enabled (the RFID switches
     * only on a device that can use NFC) and keep their current checked state.
     */
    public void unMarkOnlineCheckBoxes(boolean unmark){
        if(unmark) {
            chVenue.setChecked(false);
            chVenue.setEnabled(false);
            chValidateTickets.setChecked(false);
            chValidateTickets.setEnabled(false);
            chValidateVouchers.setChecked(false);
            chValidateVouchers.setEnabled(false);
            // Unchecking the date boxes sets -1 only in memory. The limits reach storage only when
            // onSupportNavigateUp runs.
            chDateBefore.setChecked(false);
            chDateBefore.setEnabled(false);
            chDateAfter.setChecked(false);
            chDateAfter.setEnabled(false);

            // Through their listeners, unchecking the scanner switch turns the scanner status off,
            // and unchecking association clears association mode and its child boxes.
            swRfidScanner.setChecked(false);
            swRfidScanner.setEnabled(false);
            swRfidAssociation.setChecked(false);
            swRfidAssociation.setEnabled(false);
        }else{
            chVenue.setEnabled(true);
            chValidateTickets.setEnabled(true);
            chValidateVouchers.setEnabled(true);
            chDateBefore.setEnabled(true);
            chDateAfter.setEnabled(true);

            // As initRfidStatus: only a device that can use NFC gets the RFID switches back.
            swRfidScanner.setEnabled(configuration.getDeviceCanUseNfc());
            swRfidAssociation.setEnabled(configuration.getDeviceCanUseNfc());
        }
    }

    /**
     * Called from onCreate before any listener exists, so these setChecked calls only display the
     * stored values and save nothing. Without NFC support, both switches are disabled and shown
     * off, but the stored flags are left as they are.
     */
    private void initRfidStatus() {
        if (configuration.getDeviceCanUseNfc()) {
            swRfidScanner.setEnabled(Boolean.TRUE);
            swRfidScanner.setChecked(configuration.getOnlineConfAllowRfidScan());

            swRfidAssociation.setEnabled(Boolean.TRUE);
            swRfidAssociation.setChecked(configuration.getOnlineConfAllowRfidAssociation());
        } else {
            swRfidScanner.setEnabled(Boolean.FALSE);
            swRfidScanner.setChecked(Boolean.FALSE);

            swRfidAssociation.setEnabled(Boolean.FALSE);
            swRfidAssociation.setChecked(Boolean.FALSE);
        }
        // The children follow the switch as it is shown, not the stored flag, so on a device
        // without NFC they end up disabled.
        updateRfidAssociationChildByParentStatus(swRfidAssociation.isChecked());
    }

    /**
     * With the parent on, copies the three child flags from the configuration into the boxes and
     * enables them. With it off, disables and unchecks them. Once listeners are attached, those
     * unchecks save each child as false; when called from onCreate they only change what is shown.
     */
    private void updateRfidAssociationChildByParentStatus(boolean statusAssociationSwitch) {
        if (statusAssociationSwitch) {
            chRfidAllowProcessMultipleCodes.setChecked(configuration.getOnlineConfRfidAllowProcessMultipleCodes());
            chRfidAllowOverwrite.setChecked(configuration.getOnlineConfRfidAllowOverwriteCodes());
            chRfidOverwriteAll.setChecked(configuration.getOnlineConfRfidOverwriteAllCodes());

            chRfidAllowOverwrite.setEnabled(Boolean.TRUE);
            // As the allow-overwrite listener: "overwrite all" only while overwriting is allowed.
            chRfidOverwriteAll.setEnabled(configuration.getOnlineConfRfidAllowOverwriteCodes());
            chRfidAllowProcessMultipleCodes.setEnabled(Boolean.TRUE);
        } else {
            // The boxes are disabled before they are unchecked. If the uncheck below fires the
            // allow-overwrite listener, that listener only sets "overwrite all" enabled to false,
            // so every child stays disabled.
            chRfidAllowOverwrite.setEnabled(Boolean.FALSE);
            chRfidOverwriteAll.setEnabled(Boolean.FALSE);
            chRfidAllowProcessMultipleCodes.setEnabled(Boolean.FALSE);

            chRfidAllowOverwrite.setChecked(Boolean.FALSE);
            chRfidOverwriteAll.setChecked(Boolean.FALSE);
            chRfidAllowProcessMultipleCodes.setChecked(Boolean.FALSE);
        }
        // The container is shown only while association is on and the device can use NFC. GONE
        // removes its space, unlike the INVISIBLE used for the whole online section.
        rfidAssociationConfContainer.setVisibility(statusAssociationSwitch && configuration.getDeviceCanUseNfc() ? View.VISIBLE : View.GONE);
    }
}
