/*
 * Shows each ticket of a list as a row with its code, its RFID or a pending label, and its zone
 * name. The list is kept by reference, so the rows follow whatever the owner changes in it once
 * notifyDataSetChanged is called; RfidAssociationUtil hands in its editedCodes list.
 */
package es.caldevel.controlacceso.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import es.caldevel.controlacceso.R;
import es.caldevel.controlacceso.data.BarcodeDataNew;

import java.util.List;

public class RvAssociationCodesAdapter extends RecyclerView.Adapter<RvAssociationCodesAdapter.ViewHolder> {

    /**
     * Held by reference, not copied; the owner changes it.
     */
    private List<BarcodeDataNew> values;
    private Context context;

    public RvAssociationCodesAdapter(List<BarcodeDataNew> codes, Context cnt){
        this.context = cnt;
        this.values = codes;
    }

    @NonNull
    @Override
    public RvAssociationCodesAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
         View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rc_association_barcode_row, parent, false);

         return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RvAssociationCodesAdapter.ViewHolder holder, int position) {
        BarcodeDataNew item = values.get(position);
        // Shown in place of an RFID that is null or empty.
        String pendingTxt = this.context.getString(R.string.pending);
        holder.barcodeText.setText(item.getCode());
        holder.rfidText.setText(item.getRfidCode() != null && !item.getRfidCode().isEmpty() ? item.getRfidCode() : pendingTxt);
        holder.barcodeZoneText.setText(item.getZoneName());
    }

    @Override
    public int getItemCount() {
        return values.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder{

        private TextView barcodeText, rfidText, barcodeZoneText;

        private ViewHolder(@NonNull View itemView) {
            super(itemView);

            barcodeText = itemView.findViewById(R.id.association_row_barcode_text);
            barcodeZoneText = itemView.findViewById(R.id.association_row_barcode_zone_text);
            rfidText = itemView.findViewById(R.id.association_row_rfid_code_text);
        }

    }
}
