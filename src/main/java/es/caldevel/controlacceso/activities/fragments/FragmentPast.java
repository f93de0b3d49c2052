package es.caldevel.controlacceso.activities.fragments;

import android.content.Context;

import es.caldevel.controlacceso.util.LvSessionsPastOfflineAdapter;
import es.caldevel.controlacceso.util.SessionsListAdapter;

/**
 * Lists past offline sessions, as FragmentUpcoming lists the upcoming ones.
 */
public class FragmentPast extends FragmentUpcoming {

    @Override
    protected SessionsListAdapter createAdapter(Context context) {
        return new LvSessionsPastOfflineAdapter(context);
    }
}
