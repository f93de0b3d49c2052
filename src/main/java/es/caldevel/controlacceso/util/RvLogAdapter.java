/*
 * Feeds a RecyclerView with one expandable row per LogData entry, each with a compact summary and
 * a hidden detail block. onCreateViewHolder inflates the row, and the ViewHolder looks up its
 * views and starts the detail block collapsed. onBindViewHolder then parses the entry's timestamp,
 * turns its status code into a localized label and fills both the summary and the detail views.
 * The summary's action and status cells get a background colour chosen from the action and that
 * label. The session string given to the constructor is shown in every row, and the list is read
 * by position on every bind.
 */
package es.caldevel.controlacceso.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import es.caldevel.controlacceso.R;
import es.caldevel.controlacceso.data.LogData;
import es.caldevel.data.Barcode;

import java.util.List;

import net.cachapa.expandablelayout.ExpandableLayout;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class RvLogAdapter extends RecyclerView.Adapter<RvLogAdapter.ViewHolder> {

    /**
     * Actions are compared with these constants exactly, case included; any other action value
     * falls through to the disabled colour.
     */
    private static final String ACTION_IN = "IN";
    private static final String ACTION_OUT = "OUT";

    private Context context;
    private List<LogData> values;
    /**
     * Shown unchanged in every row's session field, since the per-row data here supplies no
     * session of its own.
     */
    private String sesion;

    public RvLogAdapter(List<LogData> values, String sesion, Context context){
        this.context = context;
        this.values = values;
        this.sesion = sesion;
    }
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the row view itself; the
        // parent is passed so the row's layout params are resolved against it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rc_log_items_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        String estado;

        LogData logData = values.get(position);

        // The stored date must match this pattern exactly, including milliseconds and a numeric
        // zone offset such as +0100; Joda's parseDateTime throws IllegalArgumentException
        // otherwise, which ends the bind. Both formatters are rebuilt on every bind.
        DateTime dateTime = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ").parseDateTime(logData.getDateStr());
        DateTimeFormatter fmt = DateTimeFormat.forPattern("dd/MM/yyyy HH:mm:ss");

        // A null status and any code outside the five cases both leave the label empty, and the
        // colour rule below treats an empty label as a clean entry.
        if (logData.getStatus() != null) {
            switch (logData.getStatus()) {
                case Barcode.NEW:
                    estado = context.getString(R.string.new_ticket);
                    break;
                case Barcode.CANCELLED:
                    estado = context.getString(R.string.cancelled_ticket);
                    break;
                case Barcode.USED:
                    estado = context.getString(R.string.used_ticket);
                    break;
                case Barcode.UNAUTHORIZED:
                    estado = context.getString(R.string.unauthorized_ticket);
                    break;
                case Barcode.INVALID:
                    estado = context.getString(R.string.invalid_ticket);
                    break;
                default:
                    estado = "";
                    break;
            }
        }else estado = "";

        // The detail block reprints the date as day/month/year with seconds, dropping milliseconds
        // and the zone.
        holder.txtLogFecha.setText(fmt.print(dateTime));
        holder.txtLogAccion.setText(logData.getAction());
        holder.txtLogIdSesion.setText(sesion);
        holder.txtLogIdSector.setText(logData.getSectorLiteral());
        holder.txtLogIdPuerta.setText(logData.getGate());
        holder.txtLogEstado.setText(estado);
        holder.txtLogIdUsuario.setText(logData.getUser());

        // The summary views repeat the date, action, label and user so this information stays
        // visible while the detail block is collapsed.
        holder.txtLogFechaVista.setText(fmt.print(dateTime));
        holder.txtLogAccionVista.setText(logData.getAction());
        holder.txtLogEstadoVista.setText(estado);
        holder.txtLogUsuarioVista.setText(logData.getUser());

        // Colour rule: IN with an empty label gets result_ok; IN with any label, even the
        // new-ticket one, gets result_ko; OUT gets result_ok_exit whatever the label; any other
        // action gets result_disabled. Example: action "IN" with status Barcode.USED shows the
        // used-ticket label on a result_ko background.
        if (logData.getAction().equals(ACTION_IN)) {
            if (estado.equalsIgnoreCase("") || estado.isEmpty()) {
                holder.txtLogAccionVista.setBackgroundColor(ContextCompat.getColor(context.getApplicationContext(), R.color.result_ok));
                holder.txtLogEstadoVista.setBackgroundColor(ContextCompat.getColor(context.getApplicationContext(), R.color.result_ok));
            } else {
                holder.txtLogAccionVista.setBackgroundColor(ContextCompat.getColor(context.getApplicationContext(), R.color.result_ko));
                holder.txtLogEstadoVista.setBackgroundColor(ContextCompat.getColor(context.getApplicationContext(), R.color.result_ko));
            }
        }else if (logData.getAction().equals(ACTION_OUT)) {
            holder.txtLogAccionVista.setBackgroundColor(ContextCompat.getColor(context.getApplicationContext(), R.color.result_ok_exit));
            holder.txtLogEstadoVista.setBackgroundColor(ContextCompat.getColor(context.getApplicationContext(), R.color.result_ok_exit));
        }else {
            holder.txtLogAccionVista.setBackgroundColor(ContextCompat.getColor(context.getApplicationContext(), R.color.result_disabled));
            holder.txtLogEstadoVista.setBackgroundColor(ContextCompat.getColor(context.getApplicationContext(), R.color.result_disabled));
        }

        // Expand or collapse the log details
        holder.imgBtnArrowDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag lives in the holder, so it follows the row view rather than the LogData
                // item. The arrow animation is chosen from the flag before it flips, so the arrow,
                // the layout and the flag change together.
                if (holder.expanded) {
                    holder.imgBtnArrowDown.startAnimation(AnimationUtils.loadAnimation(context, R.anim.arrow_down));
                    holder.rcExpandableLogs.collapse();
                    holder.expanded = false;
                } else {
                    holder.imgBtnArrowDown.startAnimation(AnimationUtils.loadAnimation(context, R.anim.arrow_up));
                    holder.rcExpandableLogs.expand();
                    holder.expanded = true;
                }
            }
        });

    }

    /**
     * Read from the live list on every call, so the count follows whatever the list holds at that
     * moment.
     */
    public int getItemCount() {
        return values.size();
    }

    /**
     * Holds direct references to the row's views so that binding avoids repeated findViewById
     * lookups.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView txtLogFecha;
        private ImageButton imgBtnArrowDown;
        /**
         * Starts false to match the collapse() call in the constructor.
         */
        private boolean expanded = false;
        private TextView txtLogIdSesion;
        private TextView txtLogAccion;
        private TextView txtLogIdSector;
        private TextView txtLogIdPuerta;
        private TextView txtLogEstado;
        private TextView txtLogIdUsuario;
        private TextView txtLogFechaVista;
        private TextView txtLogAccionVista;
        private TextView txtLogEstadoVista;
        private TextView txtLogUsuarioVista;
        private ExpandableLayout rcExpandableLogs;


        private ViewHolder(final View v) {
            super(v);

            txtLogFecha = v.findViewById(R.id.tv_log_fecha);
            imgBtnArrowDown = v.findViewById(R.id.img_btn_more_logs);
            txtLogIdSesion = v.findViewById(R.id.tv_log_id_sesion);
            txtLogAccion = v.findViewById(R.id.tv_log_accion);
            txtLogIdSector = v.findViewById(R.id.tv_log_id_sector);
            txtLogIdPuerta = v.findViewById(R.id.tv_log_id_puerta);
            txtLogEstado = v.findViewById(R.id.tv_log_estado);
            txtLogIdUsuario = v.findViewById(R.id.tv_log_id_usuario);
            txtLogFechaVista = v.findViewById(R.id.tv_log_fecha_vista);
            txtLogAccionVista = v.findViewById(R.id.tv_log_accion_vista);
            txtLogEstadoVista = v.findViewById(R.id.tv_log_estado_vista);
            txtLogUsuarioVista = v.findViewById(R.id.tv_log_usuario_vista);
            rcExpandableLogs = v.findViewById(R.id.rc_expandable_logs);
            // Every newly created row starts collapsed, consistent with expanded being false.
            rcExpandableLogs.collapse();
        }

    }

}
