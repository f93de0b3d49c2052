/*
 * Lists validation records, one row per RecordData, each showing the barcode, an outcome icon, an
 * outcome text and the validation time. onBindViewHolder first sets the error icon and the invalid
 * text. It then runs a chain of checks on the validation result and on the manual and exit flags,
 * and each later match overwrites the earlier ones. setFilter swaps in a copy of a given list and
 * rebinds every row.
 */
package es.caldevel.controlacceso.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import es.caldevel.controlacceso.R;
import es.caldevel.controlacceso.data.BarcodeData;
import es.caldevel.controlacceso.data.RecordData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RvLogGeneralAdapter extends RecyclerView.Adapter<RvLogGeneralAdapter.ViewHolder> {

    private Context context;
    /**
     * setFilter replaces this with the adapter's own copy, so the list passed to the constructor
     * is no longer read after the first filter.
     */
    private List<RecordData> recordDataList;

    public RvLogGeneralAdapter(List<RecordData> recordDataList, Context context){
        this.context = context;
        this.recordDataList = recordDataList;
    }

    @NonNull
    @Override
    public RvLogGeneralAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rc_log_general_items_row, parent, false);
        return new RvLogGeneralAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        RecordData recordData = recordDataList.get(position);

        holder.txtBarcode.setText(recordData.getBarcode());

        // These checks are separate ifs, and later ones overwrite earlier ones. Manual and exit
        // replace only the text, and 99 replaces both icon and text. A code not listed here shows
        // the error icon and the invalid text, not what the recycled view already had.
        holder.imgStatus.setImageResource(R.drawable.ic_error_icon);
        holder.txtProduct.setText(context.getString(R.string.result_invalid));
        if (recordData.getValidationResult() == BarcodeData.BARCODE_RESULT_NONE){
            holder.imgStatus.setImageResource(R.drawable.ic_disable_icon);
            holder.txtProduct.setText(context.getString(R.string.not_used));
        }

        if (recordData.getValidationResult() == BarcodeData.BARCODE_RESULT_WRONG_FORMAT){
            holder.imgStatus.setImageResource(R.drawable.ic_error_icon);
            holder.txtProduct.setText(context.getString(R.string.result_wrong_format));
        }

        if (recordData.getValidationResult() == BarcodeData.BARCODE_RESULT_USED){
            holder.imgStatus.setImageResource(R.drawable.ic_error_icon);
            holder.txtProduct.setText(context.getString(R.string.result_used));
        }
        if (recordData.getValidationResult() == BarcodeData.BARCODE_RESULT_INVALID){
            holder.imgStatus.setImageResource(R.drawable.ic_error_icon);
            holder.txtProduct.setText(context.getString(R.string.invalid_ticket));
        }
        if (recordData.getValidationResult() == BarcodeData.BARCODE_RESULT_CANCELLED){
            holder.imgStatus.setImageResource(R.drawable.ic_error_icon);
            holder.txtProduct.setText(context.getString(R.string.cancelled_ticket));
        }
        if (recordData.getValidationResult() == BarcodeData.BARCODE_RESULT_UNAUTHORIZED){
            holder.imgStatus.setImageResource(R.drawable.ic_error_icon);
            holder.txtProduct.setText(context.getString(R.string.unauthorized_ticket));
        }

        // A valid result read two or more times shows as used unless the record is an exit. For
        // example, nTimesReaded 2 with exit false gives the error icon and the used text.
        // nTimesReaded 2 with exit null or true, or nTimesReaded 1, gives the check icon and the
        // product name, or the regular-ticket text when the name is null.
        if (recordData.getValidationResult() == BarcodeData.BARCODE_RESULT_VALID){
            if (recordData.getnTimesReaded() >= 2 && recordData.getExit() != null && ! recordData.getExit()) {
                holder.imgStatus.setImageResource(R.drawable.ic_error_icon);
                holder.txtProduct.setText(context.getString(R.string.result_used));
            }
            else {
                holder.imgStatus.setImageResource(R.drawable.ic_check_new);
                if (recordData.getProductName() != null)
                    holder.txtProduct.setText(recordData.getProductName());
                else
                    holder.txtProduct.setText(context.getString(R.string.regular_ticket));
            }
        }

        // The manual and exit flags replace only the text and keep the icon the result chose. A
        // record that is both manual and exit ends with the exit text because that check runs
        // later.
        if (recordData.getManual() != null && recordData.getManual()) {
            holder.txtProduct.setText(context.getString(R.string.manual_validation));
        }

        if (recordData.getExit() != null && recordData.getExit()) {
            holder.txtProduct.setText(context.getString(R.string.exit_mode));
        }

        // This check runs after the manual and exit checks, so for this result their texts never
        // show.
        if (recordData.getValidationResult() == BarcodeData.BARCODE_RESULT_ALREADY_OUT){
            holder.imgStatus.setImageResource(R.drawable.ic_error_icon);
            holder.txtProduct.setText(context.getString(R.string.result_already_out));
        }

        // A new formatter is built on every bind, in the device locale. Seconds are dropped, so
        // two records from the same minute show the same time.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
        holder.txtValidationDate.setText(dateFormat.format(recordData.getValidationDate()));

    }

    public int getItemCount(){
        return recordDataList.size();
    }

    // Used to filter the list of results
    public void setFilter(List<RecordData> recordDataList) {
        // A fresh list is filled with the argument's items, so later changes to the caller's list
        // don't reach the adapter until setFilter is called again.
        this.recordDataList = new ArrayList<>();
        this.recordDataList.clear();
        this.recordDataList.addAll(recordDataList);
        // notifyDataSetChanged rebinds every visible row, because the old and new lists aren't
        // compared.
        notifyDataSetChanged();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView imgStatus;
        private TextView txtBarcode;
        private TextView txtProduct;
        private TextView txtValidationDate;

        /**
         * View lookups happen once per created row; onBindViewHolder only sets content.
         */
        ViewHolder(final View v) {
            super(v);

            imgStatus = v.findViewById(R.id.img_status_barcode_record);
            txtBarcode = v.findViewById(R.id.txt_barcode_record);
            txtProduct = v.findViewById(R.id.txt_product_record);
            txtValidationDate = v.findViewById(R.id.txt_validation_date_record);
        }
    }
}
