/*
 * Feeds the configuration menu list. Titles come from a string array and icons from a typed array,
 * both loaded once in the constructor. getView binds each row by position and gives its layout the
 * matching id from CONFIGURATION_ELEMENT_ID. Position is the shared index across the three arrays,
 * so the icon array and the id array need at least as many entries as there are titles.
 */
package es.caldevel.controlacceso.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import es.caldevel.controlacceso.R;

public class LvConfigurationAdapter extends BaseAdapter{
    private LayoutInflater inflater;
    private String[] titlesConfig;
    private Drawable[] drawables;
    int[] CONFIGURATION_ELEMENT_ID = {R.id.general_config, R.id.offline_config, R.id.online_config,
            R.id.totem_config, R.id.halfway_server_config,R.id.about_config};

    private class ViewHolder {
        private RelativeLayout layout;
        private TextView titleConfig;
        private ImageView iconConfig;
    }

    public LvConfigurationAdapter(Context context){
        //Get titles from Configuration XML strings
        titlesConfig = context.getResources().getStringArray(R.array.title_configuration);
        //Get icons from Configuration XML
        TypedArray a = context.getResources().obtainTypedArray(R.array.icon_configuration);
        drawables = new Drawable[a.length()];
        for(int i=0; i< a.length(); i++) {
            int id  = a.getResourceId(i, 0);
            drawables[i] = ContextCompat.getDrawable(context, id);
        }
        // The TypedArray is released once the drawables are resolved and must not be read after
        // this point.
        a.recycle();
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // An empty title array still reports one row, so getView can show the system error text.
        if(titlesConfig.length <= 0){
            return 1;
        }else {
            return titlesConfig.length;
        }
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the title.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView==null){
            // Inflating with a null parent means the layout_ attributes on the row's root are not
            // applied.
            convertView = inflater.inflate(R.layout.lv_configuration_items_row, null);
            holder = new ViewHolder();
            holder.layout = (RelativeLayout)convertView.findViewById(R.id.relative_layout);
            holder.titleConfig = (TextView)convertView.findViewById(R.id.tv_title_configuration_item);
            holder.iconConfig = (ImageView)convertView.findViewById(R.id.img_configuration_item);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder)convertView.getTag();
        }
        // Check empty array
        if (titlesConfig.length <= 0){
            holder.titleConfig.setText(R.string.system_error);
        }else {
            holder.titleConfig.setText(titlesConfig[position]);
            // After this, a recycled row can no longer be found by R.id.relative_layout. The
            // holder keeps the direct reference, so reuse still works.
            holder.layout.setId(CONFIGURATION_ELEMENT_ID[position]);
            //Set icon drawable
            Log.d("Palco4", String.valueOf(drawables[position]));
            holder.iconConfig.setImageDrawable(drawables[position]);
        }
        return convertView;
    }
}
