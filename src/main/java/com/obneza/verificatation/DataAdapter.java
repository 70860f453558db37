/*
 * Binds a list of DataVer records to RecyclerView rows. Each row is inflated from the
 * dataver_adapter layout, and its two TextViews are looked up once in MyViewHolder.
 * onBindViewHolder then copies the record's value and data strings into them by position. The row
 * count is the list size, and binding failures are logged to Crashlytics instead of thrown.
 */
package com.obneza.verificatation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.obneza.R;
import com.obneza.verificatation.model.DataVer;

import java.util.List;

public class DataAdapter extends RecyclerView.Adapter<DataAdapter.MyViewHolder> {

    public static final String TAG = "DataAdapter";

    public final Context CONTEXT;
    public List<DataVer> DATA_VER;
    public LayoutInflater LAYOUT_INFLATER;
    public String op;

    public DataAdapter(Context context, List<DataVer> items, String op) {
        this.CONTEXT = context;
        this.DATA_VER = items;
        this.op = op;
        this.LAYOUT_INFLATER = (LayoutInflater) CONTEXT.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflating against the parent with attachToRoot false keeps the parent's layout params
        // while leaving attachment to RecyclerView.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.dataver_adapter, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // An exception here goes to Crashlytics, and because holders are recycled the row keeps
        // whatever text it showed before.
        try {

            if (DATA_VER.size() > 0) {
                holder.value.setText(DATA_VER.get(position).getValue());
                holder.data.setText(DATA_VER.get(position).getData());
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return DATA_VER.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView data, value;

        public MyViewHolder(View view) {
            super(view);
            value = view.findViewById(R.id.value);
            data = view.findViewById(R.id.data);
        }
    }
}
