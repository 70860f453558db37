/*
 * Feeds a GridView from a list of HomeTabBean tiles that the caller owns. The count, item and id
 * methods all read that list when they are called, so changes to it show on the next redraw.
 * getView puts each tile's icon resource and name into a reused or newly inflated cell.
 */
package com.obneza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obneza.R;
import com.obneza.model.HomeTabBean;

import java.util.List;

/** Grid adapter showing an icon and name per HomeTabBean. */
public class HomeTabAdapter extends BaseAdapter {
    public final Context CONTEXT;
    public LayoutInflater LAYOUT_INFLATER;
    public List<HomeTabBean> OP_LIST;
    public String op;

    public HomeTabAdapter(Context context, List<HomeTabBean> items, String op) {
        this.CONTEXT = context;
        this.OP_LIST = items;
        this.op = op;
        LAYOUT_INFLATER = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return OP_LIST.size();
    }

    @Override
    public HomeTabBean getItem(int position) {
        return OP_LIST.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the tile's own id, not its position, so a click handler can map the row
        // back to its tile.
        return OP_LIST.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        // convertView is a recycled cell from the grid, and a new cell is inflated only when none
        // is offered. Every cell is fully rebound below, so no earlier icon or text is left in it.
        if (rowView == null) {
            rowView = LAYOUT_INFLATER.inflate(R.layout.gridview_layout_home, parent, false);
        }
        ((ImageView) rowView.findViewById(R.id.home_tile_image)).setImageResource(OP_LIST.get(position).getIcon());
        ((TextView) rowView.findViewById(R.id.home_tile_text)).setText(OP_LIST.get(position).getName());
        return rowView;
    }
}
