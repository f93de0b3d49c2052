/*
 * Lists the offline sessions stored on the device and lets the operator open, inspect or delete
 * them. onCreateView inflates the layout, builds the adapter through the overridable createAdapter
 * and then wires the listeners, which read the session at the tapped position from that same
 * adapter. A short tap opens MainActivity in offline mode for that session; a long press offers
 * delete or info through nested dialogs. Deleting the last offline session also clears the stored
 * zones and products, sends the user to MainActivity in QR mode and finishes the host activity.
 */
package es.caldevel.controlacceso.activities.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import es.caldevel.controlacceso.R;
import es.caldevel.controlacceso.activities.MainActivity;
import es.caldevel.controlacceso.activities.offline.OfflineInfoSessionActivity;
import es.caldevel.controlacceso.activities.offline.OfflineSesionesActivity;
import es.caldevel.controlacceso.dao.BarcodeDAO;
import es.caldevel.controlacceso.dao.ProductsDAO;
import es.caldevel.controlacceso.dao.SessionDAO;
import es.caldevel.controlacceso.dao.ZonesDAO;
import es.caldevel.controlacceso.util.LvSessionsUpcomingAdapter;
import es.caldevel.controlacceso.util.SessionsListAdapter;

public class FragmentUpcoming extends Fragment {

    private final static String LOG_TAG = "Palco4_FragUpcoming";

    /**
     * Host context saved in onAttach; the adapter, the DAOs and every dialog and intent below are
     * built from it.
     */
    private Context context;
    private ListView listView;
    /**
     * Created in onCreateView; both listeners index its getSessionDatas() list by row position, so
     * that list must be in the same order as the rows shown.
     */
    private SessionsListAdapter lvSessionsOfflineAdapter;

    public FragmentUpcoming() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_upcoming, container, false);

        // Must run before setAdapter and initListeners, which both use listView.
        initViews(v);

        // Going through createAdapter instead of constructing LvSessionsUpcomingAdapter here lets
        // a subclass supply its own adapter while reusing this view and listener setup.
        lvSessionsOfflineAdapter = createAdapter(context);
        listView.setAdapter(lvSessionsOfflineAdapter);

        // Listeners are set after the adapter exists because both handlers dereference
        // lvSessionsOfflineAdapter.
        initListeners();

        return v;
    }


    /** The tab's adapter; FragmentPast and FragmentToday list their own sessions the same way. */
    protected SessionsListAdapter createAdapter(Context context) {
        return new LvSessionsUpcomingAdapter(context);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Asks the adapter to refresh its sessions each time the fragment resumes; the null check
        // skips this when onCreateView has not built an adapter.
        if (lvSessionsOfflineAdapter != null){
            lvSessionsOfflineAdapter.notifyNewSessions();
        }
    }

    private void initViews(View v) {

        listView = v.findViewById(R.id.lv_upcoming_list);
    }

    private void initListeners(){

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent(context, MainActivity.class);
                // The ListView position is used directly as an index into the adapter's session
                // list.
                Integer idSession = lvSessionsOfflineAdapter.getSessionDatas().get(position).getSessionId();
                intent.putExtra("idSession", idSession);
                // The capacity sent is the tapped session's, as MainActivity counts it (the
                // adapter's barcode list is that of the last row bound).
                intent.putExtra("capacity", BarcodeDAO.getInstance(context).getCapacity(idSession));
                // Marks this launch of MainActivity as offline.
                intent.putExtra("isOnline", false);
                context.startActivity(intent);
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                AlertDialog.Builder builderSingle = new AlertDialog.Builder(context);
                // Read once and held final so the nested dialog listeners, which run later, act on
                // the session that was long-pressed.
                final Integer idSession = lvSessionsOfflineAdapter.getSessionDatas().get(position).getSessionId();
                final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1);
                // The handler below tells these two entries apart by comparing the entry text with
                // the same string resources, so their order only affects how they are displayed.
                arrayAdapter.add(context.getString(R.string.confirm_delete_session));
                arrayAdapter.add(context.getString(R.string.view_info_session));
                builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        if (arrayAdapter.getItem(which) != null){

                            String strName = arrayAdapter.getItem(which);
                            // One inner dialog serves either choice; its message, title and OK
                            // action depend on which entry matched, and both share the Cancel
                            // button added after.
                            AlertDialog.Builder builderInner = new AlertDialog.Builder(context);

                            if (strName != null && strName.equals(context.getString(R.string.confirm_delete_session))){
                                builderInner.setMessage(context.getString(R.string.confirm_delete_session_question));
                                builderInner.setTitle(strName);
                                builderInner.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        SessionDAO sessionDAO = SessionDAO.getInstance(context);
                                        // The long result is only logged; nothing below depends on
                                        // it.
                                        long sessionDeleted = sessionDAO.deleteOneSession(idSession);
                                        Log.d(LOG_TAG, String.valueOf(sessionDeleted));

                                        // Refresh first so the deleted row disappears even when
                                        // other sessions remain.
                                        lvSessionsOfflineAdapter.notifyNewSessions();

                                        if (!sessionDAO.isSessionOfflineNotEmpty()) {

                                            // Si no hay más sesiones -> limpiar zonas y productos
                                            ZonesDAO zonesDAO = ZonesDAO.getInstance(context);
                                            ProductsDAO productsDAO = ProductsDAO.getInstance(context);

                                            // The hasData checks skip the deletes when the tables
                                            // are already empty.
                                            if (zonesDAO.hasData()){

                                                long zonesDeleted = zonesDAO.deleteAllZones();
                                                Log.d(LOG_TAG, "Num zones rows affected: " + String.valueOf(zonesDeleted));
                                            }

                                            if (productsDAO.hasData()){

                                                long productsDeleted = productsDAO.deleteAllProducts();
                                                Log.d(LOG_TAG, "Num products rows affected: " + String.valueOf(productsDeleted));
                                            }

                                            // The user is sent to MainActivity with qrSession set,
                                            // and the host, which this cast requires to be an
                                            // OfflineSesionesActivity, is finished so the empty
                                            // list is not returned to.
                                            Intent intent = new Intent(context, MainActivity.class);
                                            intent.putExtra("qrSession", true);
                                            context.startActivity(intent);
                                            ((OfflineSesionesActivity) context).finish();
                                        }
                                    }
                                });
                            }

                            if (strName != null && strName.equals(context.getString(R.string.view_info_session))){

                                builderInner.setTitle(strName);
                                builderInner.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        // OfflineInfoSessionActivity looks the session up by this
                                        // idSession extra.
                                        Intent i = new Intent(context, OfflineInfoSessionActivity.class);
                                        i.putExtra("idSession", idSession);
                                        context.startActivity(i);
                                    }
                                });
                            }
                            builderInner.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            // Shown only after a menu entry is chosen; a null entry skips the
                            // inner dialog entirely.
                            builderInner.show();
                        }
                    }
                });

                builderSingle.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                builderSingle.create().show();

                // Returning true consumes the long press so the short-click handler does not also
                // open MainActivity.
                return true;
            }
        });
    }
}
