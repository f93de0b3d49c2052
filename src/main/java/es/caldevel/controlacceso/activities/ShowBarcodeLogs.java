/*
 * Shows the server log entries for one code, passed in the "barcode" extra. ATHalfwayServerLogs
 * fetches the entries and fills the RecyclerView inside the ScrollView. Without the extra, no task
 * is started and the list stays empty. The toolbar's up arrow goes through onBackPressed, and both
 * leaving and pausing dismiss the task's progress dialog if it is still showing.
 */
package es.caldevel.controlacceso.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import es.caldevel.controlacceso.R;
import es.caldevel.controlacceso.util.AsyncTasks.ATHalfwayServerLogs;
import es.caldevel.data.Barcode;

public class ShowBarcodeLogs extends BaseActivity {

    private static final String LOG_TAG = "Palco4_SBLogs";

    private ATHalfwayServerLogs atHalfwayServerLogs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.show_barcode_logs);

        ScrollView svLogs = (ScrollView) findViewById(R.id.sv_logs_recycler);
        LinearLayoutManager rcLogsLinearLayoutManager = new LinearLayoutManager(this);
        RecyclerView rcLogs = (RecyclerView) findViewById(R.id.rc_barcode_logs);
        rcLogs.setLayoutManager(rcLogsLinearLayoutManager);

        // Only the code text is set on the search object; the task looks up the logs from that
        // alone.
        if (getIntent() != null && getIntent().getStringExtra("barcode") != null){
            Barcode barcodeObjectToSearch = new Barcode();
            barcodeObjectToSearch.setBarcode(getIntent().getStringExtra("barcode"));
            atHalfwayServerLogs = new ATHalfwayServerLogs(barcodeObjectToSearch, this, this.application, rcLogs, svLogs);
            atHalfwayServerLogs.execute();
        }

        // The toolbar's own title is hidden and a custom title view is shown instead, with the up
        // arrow enabled.
        toolbarBase = (Toolbar) findViewById(R.id.toolbarBase);
        if (toolbarBase != null) {
            setSupportActionBar(toolbarBase);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayShowTitleEnabled(false);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                TextView tvToolbarTitle = findViewById(R.id.tv_toolbar_title);
                tvToolbarTitle.setVisibility(View.VISIBLE);
                tvToolbarTitle.setText(R.string.showlogs);
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Each step of the check guards the next one: no task, no dialog yet, or a dialog already
        // closed are all skipped.
        if(atHalfwayServerLogs != null && atHalfwayServerLogs.getProgDailog()!=null && atHalfwayServerLogs.getProgDailog().isShowing())
        {
            atHalfwayServerLogs.getProgDailog().dismiss();
        }
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The dialog is also closed when the screen merely pauses, so it does not stay over
        // another screen.
        if(atHalfwayServerLogs != null && atHalfwayServerLogs.getProgDailog()!=null && atHalfwayServerLogs.getProgDailog().isShowing())
        {
            atHalfwayServerLogs.getProgDailog().dismiss();
        }
    }
}
