/*
 * Loads the stored configuration once and shows it as controls: venue, ticket and voucher
 * validation, the before and after session windows, and how many days local data is kept. Venue,
 * validation and retention edits are written through the DAO as they happen and set the
 * application's settings-changed flag. The two window values are turned from a number and a unit
 * into minutes and saved only when the user navigates up. The same configuration object is shared
 * by onCreate, the listeners and onSupportNavigateUp, and -1 stands for a window that is switched
 * off.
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

public class OfflineConfActivity extends BaseActivity {
    private CheckBox chVenue;
    private CheckBox chValidateTickets;
    private CheckBox chValidateVouchers;

    private CheckBox chDateBefore;
    private TextInputLayout dateBeforeSpinnerContainer;
    private AutoCompleteTextView dateBeforeUnitSpinner;
    private TextInputLayout dateBeforeInputContainer;
    private TextInputEditText dateBeforeInput;

    private CheckBox chDateAfter;
    private TextInputLayout dateAfterSpinnerContainer;
    private AutoCompleteTextView dateAfterUnitSpinner;
    private TextInputLayout dateAfterInputContainer;
    private TextInputEditText dateAfterInput;

    private EditText tVenue;
    private EditText tDaysCleanLocalDb;

    private int minutesAfter = -1;
    private int minutesBefore = -1;
    /**
     * Minute values looked up by getPositionSpinnerDate, where a value's index is its position in
     * this array.
     */
    private int[] minutesSpinnerDates = new int[]{0, 5, 10, 15, 30, 60, 120, 60*4, 1440, 1440*2, 10080, 44640};
    private final int[] UNIT_SPINNER_VALUES = new int[]{1, 60, 60 * 24};

    private Configuration configuration;
    private ConfigurationDAO configurationDAO;

    int posDefaultSpinnerDateBefore = 5;
    int posDefaultSpinnerDateAfter = 4;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_configuration);

        initViews();

        configurationDAO = ConfigurationDAO.getInstance(this);
        // The listeners below change this instance; the DAO save calls take no arguments, so each
        // setter must run before its save call.
        configuration = configurationDAO.getConfiguration();

        /**
         * Venue (Configuración por defecto del evento)
         */
        if (configuration.getVenue() != null && !configuration.getVenue().isEmpty()) {
            tVenue.setText(configuration.getVenue());
            tVenue.setEnabled(true);
            chVenue.setChecked(true);
        } else {
            tVenue.setText("");
            tVenue.setEnabled(false);
            chVenue.setChecked(false);
        }

        /**
         * Validate tickets switch
         */
        chValidateTickets.setChecked(configuration.getValidateTickets());

        /**
         * Validate vouchers switch
         */
        chValidateVouchers.setChecked(configuration.getValidateVouchers());

        String[] timeSymbolEntries = TimeUtils.getTimeUnits(this);

        // One adapter is shared by both unit dropdowns, since they offer the same unit list.
        DropdownAdapter<String> arrayAdapter = new DropdownAdapter<>(this, android.R.layout.simple_dropdown_item_1line, timeSymbolEntries);
        arrayAdapter.setContent(timeSymbolEntries);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        dateBeforeUnitSpinner.setAdapter(arrayAdapter);
        // The unit text has to be set before the division further down, because getTimeUnitValue
        // reads the unit from this dropdown; for example, a stored 120 with a unit worth 60 shows
        // as 2.
        dateBeforeUnitSpinner.setText(TimeUtils.getSelectedTimeByConfigValue(this, configuration.getMinutesBeforeSession()));

        dateAfterUnitSpinner.setAdapter(arrayAdapter);
        dateAfterUnitSpinner.setText(TimeUtils.getSelectedTimeByConfigValue(this, configuration.getMinutesAfterSession()));

        /**
         * Date before config (checkbox)
         */

        if (configuration.getMinutesBeforeSession() != null && configuration.getMinutesBeforeSession() != -1) {
            dateBeforeInputContainer.setEnabled(true);
            dateBeforeInput.setEnabled(true);
            dateBeforeSpinnerContainer.setEnabled(true);
            dateBeforeUnitSpinner.setEnabled(true);
            chDateBefore.setChecked(true);

            if (configuration.getMinutesBeforeSession() != -1){
                // Integer division drops any remainder: a stored 90 with a unit worth 60 shows as
                // 1.
                int dateBefore = (configuration.getMinutesBeforeSession() / TimeUtils.getTimeUnitValue(this, dateBeforeUnitSpinner)) ;
                dateBeforeInput.setText(String.valueOf(dateBefore));
            }
            chDateBefore.setChecked(true);
        } else {
            dateBeforeInputContainer.setEnabled(false);
            dateBeforeInput.setEnabled(false);
            dateBeforeSpinnerContainer.setEnabled(false);
            dateBeforeUnitSpinner.setEnabled(false);
            chDateBefore.setChecked(false);
        }

        /**
         * Date after config (checkbox)
         */
        if (configuration.getMinutesAfterSession() != null && configuration.getMinutesAfterSession() != -1) {
            dateAfterSpinnerContainer.setEnabled(true);
            dateAfterUnitSpinner.setEnabled(true);
            dateAfterInputContainer.setEnabled(true);
            dateAfterInput.setEnabled(true);
            if (configuration.getMinutesAfterSession() != -1){
                int dateAfter = (configuration.getMinutesAfterSession()  / TimeUtils.getTimeUnitValue(this, dateAfterUnitSpinner));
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

        // Shown as stored; the watcher attached later accepts only 1 to 99.
        tDaysCleanLocalDb.setText(String.valueOf(configuration.getDaysKeepLocalData()));

        /**
         * Set toolbar
         */
        toolbarBase = findViewById(R.id.toolbarBase);
        // The built-in title is hidden and the layout's own title TextView is shown in its place.
        if (toolbarBase != null) {
            setSupportActionBar(toolbarBase);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayShowTitleEnabled(false);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                TextView myTitle = findViewById(R.id.tv_toolbar_title);
                myTitle.setVisibility(View.VISIBLE);
                myTitle.setText(R.string.offline);
            }
        }

        // Listeners are attached only after the initial state is set, so the setChecked and
        // setText calls above do not save anything or raise the settings-changed flag.
        initListeners();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The keyboard is hidden for both text fields before the screen closes.
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(tVenue.getWindowToken(), 0);
            inputMethodManager.hideSoftInputFromWindow(tDaysCleanLocalDb.getWindowToken(), 0);
        }
        // Minutes are the typed number times the unit value: 3 with a unit worth 60 stores 180. If
        // the box is unchecked, its listener has already set -1, and that value is kept.
        if(chDateBefore.isChecked() && dateBeforeInput.getText() != null &&  !dateBeforeInput.getText().toString().isEmpty()){
           int value  = Integer.parseInt(String.valueOf(dateBeforeInput.getText()));
           configuration.setMinutesBeforeSession( value *TimeUtils.getTimeUnitValue(this, dateBeforeUnitSpinner));
        }
        if(chDateAfter.isChecked() && dateAfterInput.getText() != null &&  !dateAfterInput.getText().toString().isEmpty()){
            int value  = Integer.parseInt(String.valueOf(dateAfterInput.getText()));
            configuration.setMinutesAfterSession( value *TimeUtils.getTimeUnitValue(this, dateAfterUnitSpinner));
        }

        // Both window values are saved on every exit through the Up button, including -1 for
        // windows switched off, and only then is the screen closed.
        configurationDAO.saveDateAfterConfig();
        configurationDAO.saveDateBeforeConfig();
        onBackPressed();
        // Returning true reports that the Up navigation was handled here.
        return true;
    }

    /**
     * Binds every view field; onCreate calls it before reading or writing any control.
     */
    private void initViews() {
        tVenue = findViewById(R.id.t_venue);
        tDaysCleanLocalDb = findViewById(R.id.t_days_clean_local_db);

        chVenue = findViewById(R.id.ch_venue);
        chValidateTickets = findViewById(R.id.ch_validate_tickets);
        chValidateVouchers = findViewById(R.id.ch_validate_vouchers);

        chDateBefore = findViewById(R.id.ch_date_before);
        dateBeforeSpinnerContainer = findViewById(R.id.spinner_date_before_unit_container);
        dateBeforeUnitSpinner = findViewById(R.id.spinner_date_before_unit);
        dateBeforeInputContainer = findViewById(R.id.date_before_input_container);
        dateBeforeInput = findViewById(R.id.date_before_input);


        chDateAfter = findViewById(R.id.ch_date_after);
        dateAfterSpinnerContainer = findViewById(R.id.spinner_date_after_unit_container);
        dateAfterUnitSpinner = findViewById(R.id.spinner_date_after_unit);
        dateAfterInputContainer = findViewById(R.id.date_after_input_container);
        dateAfterInput = findViewById(R.id.date_after_input);
    }

    private void initListeners() {
        // Unchecking clears the venue and saves at once. Checking only enables the field, and the
        // venue is stored on the next text change.
        chVenue.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                tVenue.setEnabled(isChecked);
                if (!isChecked) {
                    configuration.setVenue(null);
                    configurationDAO.saveVenueConfig();
                    application.setSettingsHasChanged(true);
                }
            }
        });
        // Checking does not store a value; the minutes are computed and saved in
        // onSupportNavigateUp. Unchecking sets -1 only in memory, so it is persisted on exit too.
        chDateBefore.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                dateBeforeSpinnerContainer.setEnabled(isChecked);
                dateBeforeUnitSpinner.setEnabled(isChecked);
                dateBeforeInputContainer.setEnabled(isChecked);
                dateBeforeInput.setEnabled(isChecked);
                if (!isChecked) {
                    configuration.setMinutesBeforeSession(-1);
                }
                application.setSettingsHasChanged(true);
            }
        });
        // Same as the before-session box: -1 in memory when unchecked, and persisted on exit.
        chDateAfter.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                dateAfterSpinnerContainer.setEnabled(isChecked);
                dateAfterUnitSpinner.setEnabled(isChecked);
                dateAfterInputContainer.setEnabled(isChecked);
                dateAfterInput.setEnabled(isChecked);
                if (!isChecked) {
                    configuration.setMinutesAfterSession(-1);
                }
                application.setSettingsHasChanged(true);
            }
        });
        chValidateTickets.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                configuration.setValidateTickets(isChecked);
                // Saved immediately, unlike the session windows.
                configurationDAO.saveTicketsConfig();
                application.setSettingsHasChanged(true);
            }
        });
        chValidateVouchers.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                configuration.setValidateVouchers(isChecked);
                // The voucher flag is persisted through saveProductsConfig.
                configurationDAO.saveProductsConfig();
                application.setSettingsHasChanged(true);
            }
        });
        tVenue.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit is saved while the box is checked, so clearing the field stores an
                // empty venue, which the next load shows as unchecked.
                if (chVenue.isChecked()) {
                    configuration.setVenue(tVenue.getText().toString());
                    configurationDAO.saveVenueConfig();
                    application.setSettingsHasChanged(true);
                }
            }
        });
        tDaysCleanLocalDb.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty or non-numeric text leaves days null, and that change is ignored.
                String currentDays = tDaysCleanLocalDb.getText().toString();
                Integer days = null;
                try{
                    days = Integer.valueOf(currentDays);
                }catch (Exception e) {

                }
                // Only 1 to 99 is stored. Typing "150" keeps the last valid value, while typing
                // "1" and then "15" saves 1 and then 15.
                if(days != null && (days >= 1 &&  days <= 99)){
                    configuration.setDaysKeepLocalData(days);
                    configurationDAO.saveDaysKeepLocaDataConfig();
                    application.setSettingsHasChanged(true);
                }
            }
        });
    }

    /**
     * Linear search for the index of the first matching minute value: 30 gives 4. A value not in
     * the array gives 0, the same index as 0 minutes.
     */
    private int getPositionSpinnerDate (int minutes){
        for (int i = 0 ; i < minutesSpinnerDates.length;i++) {
            if (minutesSpinnerDates[i] == minutes) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Takes a View, the signature Android uses for click handlers named in XML layouts. Nothing is
     * deleted until the user confirms in the dialog.
     */
    public void cleanLocalData(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.confirm_delete_local_data)
                .setTitle(R.string.confirm_delete_local_data_title);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Uses the application context, so the DAO instance does not hold on to this
                // activity. The settings-changed flag is not raised here.
                BarcodeDAO.getInstance(getApplicationContext()).cleanAllBarcodes();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            // Cancel only dismisses the dialog.
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        builder.create().show();
    }
}
