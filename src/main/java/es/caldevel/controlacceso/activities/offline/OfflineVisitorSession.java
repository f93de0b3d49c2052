/*
 * Lists the barcodes stored for one offline session, chosen by the "idSession" extra, in a
 * RecyclerView with a search box. The search filters by barcode, locator, name or surname. When
 * the session has no barcodes, the list is hidden, a placeholder text is shown and no adapter is
 * created, so every search listener checks the adapter for null. The activity registers itself
 * with the application on creation. openOfflineVisitorInfo forwards a chosen entry, together with
 * the "onlyRead" flag, to OfflineInfoVisitorSession.
 */
package es.caldevel.controlacceso.activities.offline;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import es.caldevel.controlacceso.R;
import es.caldevel.controlacceso.activities.BaseActivity;
import es.caldevel.controlacceso.dao.BarcodeDAO;
import es.caldevel.controlacceso.data.BarcodeData;
import es.caldevel.controlacceso.util.RvVisitorsOfflineAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Class for a Offline Visitor Session Activity
 *
 * The purpose of this class is control the VisitorSession lifecycle
 *
 * @see BaseActivity
 */
public class OfflineVisitorSession extends BaseActivity {
    private SearchView searchView;
    private RecyclerView recyclerView;
    private RvVisitorsOfflineAdapter rvVisitorsOfflineAdapter;
    private List<BarcodeData> barcodeDataList;

    /**
     * Read from the intent with a default of false and only passed on unchanged to the visitor
     * info screen.
     */
    Boolean onlyRead;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visitors_session_offline);
        // A missing extra gives session id 0.
        int id_session = getIntent().getIntExtra("idSession", 0);
        onlyRead = getIntent().getBooleanExtra("onlyRead", false);
        // Registers this activity with the application object, which is how code outside this
        // class can reach recreateAll.
        application.setOfflineVisitorSession(this);

        initViews();
        LinearLayoutManager llm = new LinearLayoutManager(this);
        BarcodeDAO barcodeDAO = BarcodeDAO.getInstance(this);
        barcodeDataList = barcodeDAO.getAllBarcodesFromSession(id_session);
        // When the session has no barcodes, rvVisitorsOfflineAdapter stays null, and the search
        // listeners skip the adapter calls.
        if(barcodeDataList.size() != 0){
            recyclerView.setLayoutManager(llm);
            // The adapter receives both this activity and the main activity context held by the
            // application.
            rvVisitorsOfflineAdapter = new RvVisitorsOfflineAdapter(barcodeDataList, this, application.getMainAcitivtyContext());
            recyclerView.setAdapter(rvVisitorsOfflineAdapter);
        }else{
            recyclerView.setVisibility(View.GONE);
            TextView txtVisitorsNull = findViewById(R.id.txt_visitors_offline_null);
            txtVisitorsNull.setVisibility(View.VISIBLE);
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
                title.setText(R.string.visitors);
            }
        }
        initListeners();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Close keyboard
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // searchView is assigned in initViews, so the token lookup does not depend on the list
            // being non-empty.
            imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
        }
        onBackPressed();
        return true;
    }

    /**
     * Used to open activity to show information of one visitor
     * @param pos position
     */
    public void openOfflineVisitorInfo(int pos){
        Intent visitor = new Intent(this , OfflineInfoVisitorSession.class);
        // pos indexes barcodeDataList as loaded in onCreate, not the result of any filter.
        visitor.putExtra("idSession", barcodeDataList.get(pos).getIdSession());
        visitor.putExtra("barcode", barcodeDataList.get(pos).getBarcode());
        visitor.putExtra("onlyRead", onlyRead);

        // Starts the info screen with FLAG_ACTIVITY_NEW_TASK added to the intent.
        visitor.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(visitor);
    }

    private void initViews() {
        recyclerView = findViewById(R.id.rc_logs_visitors_offline);
        searchView = (SearchView) findViewById(R.id.search_view_visitors_offline);
    }

    private void initListeners(){
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Expands the search field when the collapsed icon area is tapped.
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
                // Every change filters the full loaded list rather than the previous result, so
                // deleting characters widens the matches again.
                List<BarcodeData> filterBarcode = filter(barcodeDataList, s);
                if (rvVisitorsOfflineAdapter != null) {
                    rvVisitorsOfflineAdapter.setFilter(filterBarcode);
                }
                return true;
            }
        });
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus && rvVisitorsOfflineAdapter != null) {
                    // Losing focus calls getOldData on the adapter.
                    rvVisitorsOfflineAdapter.getOldData();
                }
            }
        });
    }
    /**
     * Calls getOldData on the adapter first, then lowercases the query. Null fields count as empty
     * text. For example, "ANA" becomes "ana", which matches a name "Mariana" through contains.
     */
    private List<BarcodeData> filter(List<BarcodeData> lst, String query) {
        if (rvVisitorsOfflineAdapter != null) {
            rvVisitorsOfflineAdapter.getOldData();
        }
        query = query.toLowerCase();
        final List<BarcodeData> filteredModel = new ArrayList<>();
         for (BarcodeData item : lst) {
             String barcode = "";
             String locator = "";
             String name = "";
             String surname = "";

             if(item.getBarcode() != null)
                 barcode = item.getBarcode().toLowerCase();
             if(item.getLocator() != null)
                 locator = item.getLocator().toLowerCase();
             if(item.getName() != null)
                 name = item.getName().toLowerCase();
             if(item.getSurname() != null)
                 surname = item.getSurname().toLowerCase();

             // An item is kept if any one of the four lowercased fields contains the query.
             if (barcode.contains(query) || locator.contains(query) || name.contains(query) || surname.contains(query)) {
                  filteredModel.add(item);
             }
         }
         return filteredModel;
    }

    /**
     * Recreate interface
     */
    public void recreateAll(){
        // Public wrapper so code holding this activity can rebuild it; recreate() reruns onCreate,
        // which reloads the barcodes from BarcodeDAO.
        recreate();
    }
}
