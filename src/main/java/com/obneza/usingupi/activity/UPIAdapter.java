/*
 * Fills grid cells with an icon and a name for each HomeTabBean in a list given at construction.
 * getView inflates a cell layout the first time, keeps its two views in a ViewHolder stored as the
 * row's tag, and reuses them when the grid passes back a recycled row. Errors while binding are
 * sent to Crashlytics, and the row is still returned.
 */
package com.obneza.usingupi.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.obneza.R;
import com.obneza.model.HomeTabBean;
import com.nhaarman.listviewanimations.ArrayAdapter;

import java.util.List;

/**
 * The String type parameter is not used for the data; the cells read from OP_LIST.
 */
public class UPIAdapter extends ArrayAdapter<String> {
    public static final String TAG = "UPIAdapter";
    public final Context CONTEXT;
    public LayoutInflater LAYOUT_INFLATER;
    public List<HomeTabBean> OP_LIST;
    public String op;

    public UPIAdapter(Context context, List<HomeTabBean> items, String op) {
        super();
        this.CONTEXT = context;
        this.OP_LIST = items;
        this.op = op;
        LAYOUT_INFLATER = (LayoutInflater) CONTEXT.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // The grid's size follows OP_LIST, not the ArrayAdapter's own items.
        return OP_LIST.size();
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View rowView = convertView;
        // A null convertView means there is no recycled row, so a new one is inflated and its
        // holder is attached. Otherwise the holder cached in the tag is reused, which avoids
        // repeated findViewById calls.
        if (rowView == null) {
            rowView = LAYOUT_INFLATER.inflate(R.layout.gridview_layout_upi, parent, false);
            holder = new ViewHolder();
            holder.image = rowView.findViewById(R.id.android_gridview_image);
            holder.text = rowView.findViewById(R.id.android_gridview_text);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }
        try {
            if (OP_LIST.size() > 0) {

                if (OP_LIST != null) {

                    holder.image.setImageResource(OP_LIST.get(position).getIcon());
                    holder.text.setText(OP_LIST.get(position).getName());

                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return rowView;
    }

    @Override
    public boolean hasStableIds() {
        // Returning true tells the list it may cache rows by their ids.
        return true; // return true if products ids do not change, this tells the ListView it can cache by id.
    }

    public static class ViewHolder {
        public ImageView image;
        public TextView text;
    }
}
