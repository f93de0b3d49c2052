package es.caldevel.controlacceso.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import es.caldevel.controlacceso.R;
import es.caldevel.controlacceso.activities.MainActivity;
import es.caldevel.controlacceso.activities.offline.OfflineVisitorSession;
import es.caldevel.controlacceso.dao.BarcodeDAO;
import es.caldevel.controlacceso.dao.RecordDAO;
import es.caldevel.controlacceso.data.BarcodeData;
import es.caldevel.controlacceso.data.RecordData;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Lists the barcodes of an offline session. A long press toggles manual validation and writes a
 * record for it.
 */
public class RvVisitorsOfflineAdapter extends RecyclerView.Adapter<RvVisitorsOfflineAdapter.ViewHolder> {

    private Context context;
    // Main context to refresh data in main activity
    private Context contextMainActivity;
    private List<BarcodeData> barcodeDataList;
    private List<BarcodeData> oldData;

    public RvVisitorsOfflineAdapter(List<BarcodeData> barcodeDataList, Context context, Context contextMainActivity){
        this.context = context;
        this.barcodeDataList = barcodeDataList;
        this.contextMainActivity = contextMainActivity;

        // Snapshot taken at construction (and again by notifyNewVisitors), restored by getOldData.
        // It is needed because setFilter and notifyNewVisitors overwrite barcodeDataList in place,
        // and that list is the one passed in by the caller.
        this.oldData = new ArrayList<>(this.barcodeDataList);
    }

    @NonNull
    @Override
    public RvVisitorsOfflineAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rc_visitors_offline, parent, false);
        return new RvVisitorsOfflineAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RvVisitorsOfflineAdapter.ViewHolder holder, int position) {
        BarcodeData barcodeData = barcodeDataList.get(position);
        if (holder == null) return;

        String name;
        if ((barcodeData.getName() != null && ! barcodeData.getName().isEmpty()) ||
                (barcodeData.getSurname() != null && ! barcodeData.getSurname().isEmpty())) {

            // Only one part needs to be non-empty. A null part is left out.
            name = barcodeData.getNameAndSurname();
        }
        else {
            name = holder.itemView.getContext().getApplicationContext().getString(R.string.external_barcode);
        }

        // Code 0 shows the check, 6 the error and any other code the layout's disabled icon. Each
        // position has its own view type, but setFilter and notifyNewVisitors put another barcode
        // at a position, so its holder is rebound to other data.
        if (barcodeData.getValidationResult() == BarcodeData.BARCODE_RESULT_VALID) {
            holder.imgStatus.setImageResource(R.drawable.ic_check_new);
        }
        else if (barcodeData.getValidationResult() == BarcodeData.BARCODE_RESULT_CANCELLED) {
            holder.imgStatus.setImageResource(R.drawable.ic_error_icon);
        }
        else {
            holder.imgStatus.setImageResource(R.drawable.ic_disable_icon);
        }

        holder.txtNombre.setText(name);
        holder.txtLocator.setText(barcodeData.getLocator());
        holder.txtBarcode.setText(barcodeData.getBarcode());
    }

    @Override
    public int getItemCount() {
        return barcodeDataList.size();
    }

    // Refresh list of barcodes when a new session is clicked
    public void notifyNewVisitors(int idSession){
        // Changes the caller's list in place, and takes it as the list getOldData restores.
        this.barcodeDataList.clear();
        this.barcodeDataList.addAll(BarcodeDAO.getInstance(context).getAllBarcodesFromSession(idSession));
        this.oldData = new ArrayList<>(this.barcodeDataList);
        notifyDataSetChanged();
    }

    // Used to filter the list of visitors
    public void setFilter(List<BarcodeData> barcodeDataList) {
        // The argument must not be this adapter's own list, or clear() empties it before addAll.
        this.barcodeDataList.clear();
        this.barcodeDataList.addAll(barcodeDataList);
        notifyDataSetChanged();
    }

    // Used to set the initial list of visitors (previous filter/search)
    public void getOldData(){
        // Restores the list as it was when the adapter was created or last given a session.
        this.barcodeDataList.clear();
        this.barcodeDataList.addAll(oldData);
        notifyDataSetChanged();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Uses the adapter's context, not the row view's context.
         */
        private RecordDAO recordDAO = RecordDAO.getInstance(context);
        private ImageView imgStatus;
        private TextView txtNombre;
        private TextView txtLocator;
        private TextView txtBarcode;
        private TextView txtManualValidation;
        private LinearLayout lLVisitors;

        ViewHolder(final View v) {
            super(v);

            imgStatus = v.findViewById(R.id.img_visitor_offline_status);
            txtManualValidation = v.findViewById(R.id.img_manual_validation_visitor);
            txtNombre = v.findViewById(R.id.txt_visitor_name_surname_offline);
            txtLocator = v.findViewById(R.id.txt_visitor_locator_offline);
            txtBarcode = v.findViewById(R.id.txt_visitor_barcode_offline);
            lLVisitors = v.findViewById(R.id.layout_offline_visitors);

            // Visitor item click listener
            lLVisitors.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opening the visitor info only works when the adapter was built with an
                    // OfflineVisitorSession context.
                    if(context instanceof OfflineVisitorSession) {
                        // Call method to show visitor info
                        ((OfflineVisitorSession)context).openOfflineVisitorInfo(getAdapterPosition());
                    }
                }
            });

            // Visitor item long click listener
            lLVisitors.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {

                    BarcodeData data = barcodeDataList.get(getAdapterPosition());
                    // Barcodes with result 6 cannot be toggled from the list.
                    if (data.getValidationResult() != BarcodeData.BARCODE_RESULT_CANCELLED) {
                        // Show dialog to confirm/cancel validation
                        confirmValidate(data);
                    }
                    // Returning true consumes the long press, so the click listener does not also
                    // fire.
                    return true;
                }
            });
        }

        // Show dialog to confirm/cancel validation
        private void confirmValidate(BarcodeData barcodeData) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            final BarcodeDAO barcodeDAO = BarcodeDAO.getInstance(context);
            // The dialog text comes from the stored barcode, not the list item, which may be out
            // of date. Stored result 0 offers invalidation; anything else offers validation.
            BarcodeData data = barcodeDAO.getSpecificBarcode(barcodeData.getBarcode(), barcodeData.getIdSession());
            if (data.getValidationResult() == BarcodeData.BARCODE_RESULT_VALID) {
                builder.setMessage(R.string.confirm_invalidate)
                        .setTitle(R.string.confirm_invalidate_title);
            }
            else {
                builder.setMessage(R.string.confirm_validate)
                        .setTitle(R.string.confirm_validate_title);
            }

            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    // Reads the barcode again at confirm time, because its state may have changed
                    // while the dialog was open.
                    BarcodeData localData = barcodeDAO.getSpecificBarcode(barcodeData.getBarcode(), barcodeData.getIdSession());
                    if (localData.getValidationResult() != BarcodeData.BARCODE_RESULT_VALID) {
                        // Validate barcode manually
                        barcodeDAO.validateBarcodeManual(localData.getBarcode(), localData.getIdSession());

                        // The icon and record change only if the stored result actually became 0
                        // after the write.
                        BarcodeData barcodeUpdated = barcodeDAO.getSpecificBarcode(localData.getBarcode(), localData.getIdSession());
                        if (barcodeUpdated.getValidationResult() == BarcodeData.BARCODE_RESULT_VALID) {
                            imgStatus.setImageResource(R.drawable.ic_check_new);
                            barcodeData.setValidationResult(barcodeUpdated.getValidationResult());
                            // The record is marked manual, offline and not exit. It keeps the
                            // updated result and read count.
                            addRecord(barcodeUpdated);

                            if (contextMainActivity != null && contextMainActivity instanceof MainActivity) {
                                ((MainActivity)contextMainActivity).recreateAll();
                            }
                        }
                    }
                    else {
                        // Invalidate barcode manually
                        barcodeDAO.disableBarcodeManual(localData.getBarcode(), localData.getIdSession());

                        // The icon and record change only if the stored result is no longer 0
                        // after the write.
                        BarcodeData barcodeUpdated = barcodeDAO.getSpecificBarcode(localData.getBarcode(), localData.getIdSession());
                        if (barcodeUpdated.getValidationResult() != BarcodeData.BARCODE_RESULT_VALID) {
                            // Updates this holder's icon and the BarcodeData item in the list.
                            imgStatus.setImageResource(R.drawable.ic_disable_icon);
                            barcodeData.setValidationResult(barcodeUpdated.getValidationResult());
                            addRecord(barcodeUpdated);

                            if (contextMainActivity != null && contextMainActivity instanceof MainActivity) {
                                ((MainActivity)contextMainActivity).recreateAll();
                            }
                        }
                    }
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Nothing to do
                }
            });

            AlertDialog dialog = builder.create();
            dialog.show();
        }

        // Add result to the list of the records
        private void addRecord(BarcodeData barcodeData ){
            RecordData recordData = new RecordData();

            recordData.setBarcode(barcodeData.getBarcode());
            recordData.setnTimesReaded(barcodeData.getnTimesReaded());
            recordData.setProductName(barcodeData.getProductName());
            // The record time is when the dialog was confirmed, not when the barcode was read.
            recordData.setValidationDate(new Date());
            recordData.setValidationResult(barcodeData.getValidationResult());
            recordData.setIdSession(barcodeData.getIdSession());
            recordData.setOnline(false);
            recordData.setManual(true);
            recordData.setExit(false);

            recordDAO.addRecord(recordData);
        }
    }

    // Each position gets its own view type
    @Override
    public int getItemViewType(int position) {
        // One view type per position, so 100 rows need 100 separate holders. A holder is only ever
        // rebound to its own position, which may hold another barcode after a filter.
        return position;
    }
}
