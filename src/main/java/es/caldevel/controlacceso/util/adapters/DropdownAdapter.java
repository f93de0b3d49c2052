/*
 * Adapts a list for a dropdown so that typing never narrows it: the filter it hands out reports
 * the whole content array and then only refreshes the views. The constructors pass straight
 * through to ArrayAdapter, so the rows shown are the adapter's own items, while content, set
 * through setContent, is read by the filter each time it runs.
 */
package es.caldevel.controlacceso.util.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import androidx.annotation.NonNull;

import java.util.List;

public class DropdownAdapter<T> extends ArrayAdapter<T> {

    /**
     * Must be set before the filter runs, because performFiltering reads its length.
     */
    public String [] content;

    public DropdownAdapter(@NonNull Context context, int resource) {
        super(context, resource);
    }

    public DropdownAdapter(@NonNull Context context, int resource, int textViewResourceId) {
        super(context, resource, textViewResourceId);
    }

    public DropdownAdapter(@NonNull Context context, int resource, @NonNull T[] objects) {
        super(context, resource, objects);
    }

    public DropdownAdapter(@NonNull Context context, int resource, int textViewResourceId, @NonNull T[] objects) {
        super(context, resource, textViewResourceId, objects);
    }

    public DropdownAdapter(@NonNull Context context, int resource, @NonNull List<T> objects) {
        super(context, resource, objects);
    }

    public DropdownAdapter(@NonNull Context context, int resource, int textViewResourceId, @NonNull List<T> objects) {
        super(context, resource, textViewResourceId, objects);
    }

    public void setContent(String[] content) {
        this.content = content;
    }

    @NonNull
    @Override
    public Filter getFilter() {
        // The typed text is ignored, and publishResults does not take the filtered values, so
        // every item stays listed.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                FilterResults results = new FilterResults();
                results.values = content;
                results.count = content.length;
                return results;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                notifyDataSetChanged();
            }
        };
    }
}
