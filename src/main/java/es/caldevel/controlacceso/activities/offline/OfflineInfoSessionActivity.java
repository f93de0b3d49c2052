/*
 * Shows read-only details of one stored offline session, looked up by the idSession extra, and
 * sets up the toolbar with a back arrow.
 */
package es.caldevel.controlacceso.activities.offline;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import es.caldevel.controlacceso.R;
import es.caldevel.controlacceso.activities.BaseActivity;
import es.caldevel.controlacceso.dao.SessionDAO;
import es.caldevel.controlacceso.data.SessionData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class OfflineInfoSessionActivity extends BaseActivity {

    private static final String LOG_TAG = "Palco4_OISession";

    private TextView sessionDate, roomName, eventName, sessionName, venueName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_offline_session_info);

        Intent intent = getIntent();
        int idSession;
        // -1 marks a missing extra; then no lookup happens and the fields stay as laid out.
        idSession = intent.getIntExtra("idSession", -1);

        SessionDAO sessionDAO = SessionDAO.getInstance(this);
        SessionData sessionData;
        // initViews also assigns toolbarBase, which the toolbar block at the end needs.
        initViews();

        if (idSession != -1){
            //get session
            sessionData = sessionDAO.getOneSession(idSession);

            //Date
            SimpleDateFormat df;
            df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.getDefault());
            Date date = null;
            try {
                // The regex drops the colon in a trailing offset, turning +02:00 into +0200, which
                // the Z pattern letter parses; a string without that form is left unchanged.
                date = df.parse(sessionData.getSessionDateStr().replaceAll(":(\\d\\d)$", "$1"));
                SimpleDateFormat dateDF = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
                // All five fields are set inside the try, so a date that fails to parse leaves
                // every field empty, not only the date.
                String strDate = dateDF.format(date);
                eventName.setText(sessionData.getEventName());
                sessionName.setText(sessionData.getSessionName());
                roomName.setText(sessionData.getRoomName());
                sessionDate.setText(strDate);
                venueName.setText(sessionData.getVenueName());

            } catch (ParseException e) {
                Log.e(LOG_TAG, e.getMessage());
            }
        }

        if (toolbarBase != null) {
            setSupportActionBar(toolbarBase);
            if (getSupportActionBar() != null){
                TextView tvTitle = findViewById(R.id.tv_toolbar_title);
                tvTitle.setVisibility(View.VISIBLE);
                tvTitle.setText(R.string.sessions);
                getSupportActionBar().setDisplayShowTitleEnabled(false);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        }
    }

    private void initViews() {

        eventName = findViewById(R.id.session_info_event_name);
        sessionName = findViewById(R.id.session_info_session_name);
        roomName = findViewById(R.id.session_info_room_name);
        sessionDate = findViewById(R.id.session_info_date);
        venueName = findViewById(R.id.session_info_venue_name);

        toolbarBase = findViewById(R.id.toolbarBase);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Every key press is reported as handled and never passed to the superclass; the toolbar
        // up arrow, through onSupportNavigateUp, stays as the way back.
        return true;
    }
}
