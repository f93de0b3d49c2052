package es.caldevel.controlacceso.util;

import android.widget.ListAdapter;

import java.util.ArrayList;

import es.caldevel.controlacceso.data.SessionData;

/**
 * What the offline session tabs use of their adapter. Each tab's adapter lists its own sessions.
 */
public interface SessionsListAdapter extends ListAdapter {

    ArrayList<SessionData> getSessionDatas();

    void notifyNewSessions();
}
