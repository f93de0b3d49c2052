/*
 * Shows stored access records in a reversed list, chosen by intent extras. With no barcode it
 * shows every record of the "idSession" session. With a barcode and a session it shows that
 * barcode's records in that session, and with a barcode only it shows its records across all
 * sessions. A search box filters the records by barcode or by the text of the validation date.
 * When the configuration allows deleting local logs, the menu offers a clean action that asks for
 * confirmation, calls RecordDAO with the "isOnline" extra and empties the shown list on success.
 */
package es.caldevel.controlacceso.activities.offline;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import es.caldevel.controlacceso.R;
import es.caldevel.controlacceso.activities.BaseActivity;
import es.caldevel.controlacceso.dao.ConfigurationDAO;
import es.caldevel.controlacceso.dao.RecordDAO;
import es.caldevel.controlacceso.data.Configuration;
import es.caldevel.controlacceso.data.RecordData;
import es.caldevel.controlacceso.util.RvLogGeneralAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Class for a Record Offline Activity
 *
 * The purpose of this class is control the GeneralLogs lifecycle
 *
 * @see BaseActivity
 */
public class ShowGeneralLogs extends BaseActivity {
    private RecordDAO recordDAO;
    /**
     * Taken from the "isOnline" extra, default false, and used only as the argument to
     * removeRecords.
     */
    private Boolean isOnline;

    private SearchView searchView;
    private RecyclerView recyclerView;
    private ScrollView svRecyclerViewRecords;
    private RvLogGeneralAdapter rvAdapter;
    private List<RecordData> recordDataList;
    /**
     * Loaded in onCreate, which onCreateOptionsMenu relies on when it reads getCanDeleteLocalLogs.
     */
    private Configuration conf;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_general_logs);
        ConfigurationDAO confDAO = ConfigurationDAO.getInstance(this);
        conf = confDAO.getConfiguration();
        initViews();
        String barcode = getIntent().getStringExtra("barcode");
        // -1 marks that no session was passed, which selects the all-sessions query when a barcode
        // is given.
        Integer idSession = getIntent().getIntExtra("idSession", -1);
        isOnline = getIntent().getBooleanExtra("isOnline", false);

        LinearLayoutManager llm = new LinearLayoutManager(this);
        // Item 0 is laid out at the bottom and the last item at the top.
        llm.setReverseLayout(true);

        recordDAO = RecordDAO.getInstance(this);

        // The null test comes first so the later calls cannot throw; equals("") and isEmpty()
        // check the same condition.
        if (barcode == null || barcode.equals("") || barcode.isEmpty()) {
            recordDataList = recordDAO.getAllRecordsFromSession(idSession);
        } else {
            if (idSession != -1) {
                recordDataList = recordDAO.getRecordsFromOneBarcodeOfASession(barcode, idSession);
            } else {
                recordDataList = recordDAO.getRecordsFromOneBarcode(barcode);
            }

        }

        // Assumes every RecordDAO query returns a non-null list.
        if(recordDataList.size() != 0){
            recyclerView.setLayoutManager(llm);
            rvAdapter = new RvLogGeneralAdapter(recordDataList, getApplicationContext());
            recyclerView.setAdapter(rvAdapter);
        } else {
            // Hides the whole scroll container, not only the RecyclerView, before showing the
            // placeholder.
            svRecyclerViewRecords.setVisibility(View.GONE);
            TextView txtLogsNull = (TextView) findViewById(R.id.txt_logs_general_null);
            txtLogsNull.setVisibility(View.VISIBLE);
        }

        toolbarBase = findViewById(R.id.toolbarBase);

        if (toolbarBase != null) {
            setSupportActionBar(toolbarBase);
            if(getSupportActionBar() != null){
                getSupportActionBar().setDisplayShowTitleEnabled(false);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                TextView title = (TextView) findViewById(R.id.tv_toolbar_title);
                title.setVisibility(View.VISIBLE);
                title.setText(R.string.showhistory);
            }
        }

        initListeners();
    }

    @Override
    public boolean onSupportNavigateUp() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
        }
        onBackPressed();
        return true;
    }

    private void initViews() {
        svRecyclerViewRecords = (ScrollView) findViewById(R.id.sv_logs_general_recycler);
        recyclerView = (RecyclerView) findViewById(R.id.rc_logs_general);
        searchView = (SearchView) findViewById(R.id.search_view_general);
    }

    private void initListeners(){
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchView.setIconified(false);
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }
            @Override
            public boolean onQueryTextChange(String s) {
                // Filters the full loaded list on each change; unlike the visitor list, no
                // getOldData call is made first.
                List<RecordData> filterBarcode = filter(recordDataList, s);
                if (rvAdapter != null) {
                    rvAdapter.setFilter(filterBarcode);
                }
                return true;
            }
        });
    }
    /**
     * Lowercases the query and keeps an item when its barcode or date text contains it. For
     * example, "ABC" becomes "abc", which matches the barcode "xabc1". Date matches depend on the
     * format that toString produces.
     */
    private List<RecordData> filter(List<RecordData> lst, String query) {
        query = query.toLowerCase();
        final List<RecordData> filteredModel = new ArrayList<>();
        for (RecordData item : lst) {
            // Matches the lowercased query against the lowercased barcode or the lowercased
            // validation date's toString(). Unlike the visitor filter, getBarcode() and
            // getValidationDate() must not return null here.
            String barcode = item.getBarcode().toLowerCase();
            String date = item.getValidationDate().toString().toLowerCase();
            if (barcode.contains(query) || date.contains(query)) {
                filteredModel.add(item);
            }
        }
        return filteredModel;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The clean action exists only when this flag is set, so onOptionsItemSelected cannot
        // receive action_clean_logs otherwise.
        if(conf.getCanDeleteLocalLogs()){
            getMenuInflater().inflate(R.menu.menu_activity_general_logs, menu);

        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_clean_logs:
                cleanLogs();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds and shows a confirmation dialog; only its positive button deletes anything.
     */
    public void cleanLogs(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(R.string.confirm_delete_logs_message)
                .setTitle(R.string.confirm_delete_logs_title);

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only when removeRecords reports success is the in-memory list cleared and passed
                // to setFilter to empty the view. On failure the list and view stay as they were.
                if(recordDAO.removeRecords(isOnline)){
                    recordDataList.clear();
                    if (rvAdapter != null) {
                        rvAdapter.setFilter(recordDataList);
                    }
                }
            }
        });

        // The negative button does nothing beyond the dialog closing.
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // User cancelled the dialog
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
