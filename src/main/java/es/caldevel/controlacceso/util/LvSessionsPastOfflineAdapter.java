package es.caldevel.controlacceso.util;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import es.caldevel.controlacceso.R;
import es.caldevel.controlacceso.dao.BarcodeDAO;
import es.caldevel.controlacceso.dao.SessionDAO;
import es.caldevel.controlacceso.data.BarcodeData;
import es.caldevel.controlacceso.data.SessionData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Lists past sessions from SessionDAO. Each row shows the date, event, session name and the share
 * of non-cancelled barcodes validated offline.
 */
public class LvSessionsPastOfflineAdapter extends BaseAdapter implements SessionsListAdapter {

    private static final String LOG_TAG = "Palco4_PaSessionAdapter";
    private Context context;
    private LayoutInflater inflater;
    /**
     * Refilled in place by notifyNewSessions, so a list obtained from getSessionDatas keeps
     * matching the adapter.
     */
    private ArrayList<SessionData> sessionDatas;
    /**
     * Replaced on every getView call, so it holds the barcodes of the last row bound, not of a
     * chosen session.
     */
    private ArrayList<BarcodeData> barcodeDatas = new ArrayList<>();

    //Constructor del adaptador
    public LvSessionsPastOfflineAdapter(Context context) {
        this.context = context;
        sessionDatas = SessionDAO.getInstance(context).getPastSessions();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // Returns 0 when there are no sessions. Unlike the configuration adapter, no error row is
        // added.
        return sessionDatas.size();
    }

    @Override
    public Object getItem(int p) {
        return p;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        //Definición de la clase Holder.
        ViewHolder holder;
        //Comprobación de la View.
        if (view == null) {
            //Inflación de la view.
            view = inflater.inflate(R.layout.lv_sessions_online_row, parent, false);
            //Creación de la clase holder.
            holder = new ViewHolder();
            //Vinculación de los TextView con la clase holder.
            holder.sessionTitle = (TextView) view.findViewById(R.id.fragment_title_session);
            holder.sessionNumber = (TextView) view.findViewById(R.id.fragment_session_set);
            holder.sessionDate = (TextView) view.findViewById(R.id.fragment_date_session);
            holder.sessionExpire = (TextView) view.findViewById(R.id.fragment_expire_text);
            holder.sessionCapacity = (TextView) view.findViewById(R.id.fragment_capacity_session);
            //Guardar holder en la view.
            view.setTag(holder);
        } else {
            //Recuperación del holder que ya ha sido inicializado.
            holder = (ViewHolder) view.getTag();
        }
        //Comprobación del tamaño de la lista.
        if (sessionDatas.size() <= 0) {
            holder.sessionDate.setText(R.string.system_error);
            holder.sessionTitle.setText("");
            holder.sessionCapacity.setText("");
            holder.sessionExpire.setText("");
        } else {
            // On a ParseException the row shows the system error, as with an empty list, and a
            // log entry is written.
            try {
                // Queries the DAO each time a row is bound, on the thread that calls getView.
                barcodeDatas = BarcodeDAO.getInstance(context).getAllBarcodesFromSession(sessionDatas.get(position).getSessionId());

                //Obtener fecha, hora y capacidad de la session.
                String sessionDate = sessionDatas.get(position).getSessionDateStr().replaceAll("(:(?=\\d\\d$))", "");
                // Pattern Z accepts an offset like +0100 but not +01:00, so the colon before the
                // last two digits of the string is removed first.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.getDefault());
                Date sDate = simpleDateFormat.parse(sessionDate);
                // Shown as day/month/year hours:minutes in the device's default time zone.
                simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
                sessionDate = simpleDateFormat.format(sDate);

                //Inicialización de los contadores.
                int sessionCapacity = 0;
                int barcodeCount = 0;

                //Recorrido de barcodeDatas y contaje del escaneo offline.
                for (BarcodeData bd: barcodeDatas) {
                    // Counts offline validations of non-cancelled barcodes, as the capacity below does.
                    if (bd.isValidatedOffline() && !bd.isCanceled()) {
                        barcodeCount++;
                    }
                }

                //Contaje de capacidad de entradas de la sesión, no incluye anuladas.
                for (BarcodeData br: barcodeDatas) {
                    if(!br.isCanceled()){
                        sessionCapacity++;
                    }
                }

                //Porcentaje validación en básico. Validadas/Capacidad.
                int validationPercent = MathUtils.basicPercent(barcodeCount, sessionCapacity);
                // For example, a percent of 25 with 120 non-cancelled barcodes shows "25% (120)".
                String capacitySession = String.valueOf(validationPercent) + "% (" + sessionCapacity + ")";

                //Integración en las views.
                holder.sessionExpire.setText(R.string.expired);
                holder.sessionDate.setText(sessionDate);
                holder.sessionTitle.setText(sessionDatas.get(position).getEventName());
                holder.sessionNumber.setText(sessionDatas.get(position).getSessionName());
                holder.sessionCapacity.setText(capacitySession);
            } catch (ParseException e) {
                holder.sessionDate.setText(R.string.system_error);
                holder.sessionTitle.setText("");
                holder.sessionNumber.setText("");
                holder.sessionCapacity.setText("");
                holder.sessionExpire.setText("");
                Log.e(LOG_TAG, "Fallo en el parseo de la fecha. " + e.getMessage());
            }
        }
        //Retornar La View.
        return view;
    }

    public ArrayList<SessionData> getSessionDatas() {
        return sessionDatas;
    }

    public ArrayList<BarcodeData> getBarcodeDatas() {
        return barcodeDatas;
    }

    /**
     * Reloads the list in place, then notifies the list view to rebind its rows.
     */
    public void notifyNewSessions() {
        sessionDatas.clear();
        sessionDatas.addAll(SessionDAO.getInstance(context).getPastSessions());
        notifyDataSetChanged();
    }

    private class ViewHolder {
        private TextView sessionCapacity;
        private TextView sessionTitle;
        private TextView sessionDate;
        private TextView sessionExpire;
        private TextView sessionNumber;
    }
}
