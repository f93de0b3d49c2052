package es.caldevel.controlacceso.activities.fragments;

import android.content.Context;

import es.caldevel.controlacceso.util.LvSessionsTodayOfflineAdapter;
import es.caldevel.controlacceso.util.SessionsListAdapter;

/**
 * Lists today's offline sessions, as FragmentUpcoming lists the upcoming ones.
 */
public class FragmentToday extends FragmentUpcoming {

    @Override
    protected SessionsListAdapter createAdapter(Context context) {
        return new LvSessionsTodayOfflineAdapter(context);
    }
}
