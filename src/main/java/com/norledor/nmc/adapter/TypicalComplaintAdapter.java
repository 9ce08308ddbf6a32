/*
 * Lists typical complaint texts and reports taps to a listener supplied by the caller. getView
 * reuses recycled rows, writes the complaint text into the row's TextView and tags that TextView
 * with its position. Its click handler reads the tag back and passes the view and the position to
 * onItemClick.
 */
package com.norledor.nmc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norledor.nmc.entities.TypicalComplaint;
import com.norledor.nmc.interfaces.onRecyclerViewItemClickListener;
import com.norledor.nmc.smartnashik.R;

import java.util.List;

public class TypicalComplaintAdapter extends BaseAdapter {
    Context context;
    List<TypicalComplaint> complaints;
    /**
     * Receives every tap; it must be non-null, since the handler calls it directly.
     */
    onRecyclerViewItemClickListener itemClickListener;

    public TypicalComplaintAdapter(Context context, List<TypicalComplaint> complaints, onRecyclerViewItemClickListener itemClickListener) {
        this.context = context;
        this.complaints = complaints;
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getCount() {
        return complaints.size();
    }

    @Override
    public Object getItem(int position) {
        return complaints.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.typical_complaint_item, null);
        }

        String complaint = this.complaints.get(position).value;
        TextView tv = (TextView) view.findViewById(R.id.typicalComplaintTextView);
        tv.setText(complaint);
        // Each bind rewrites the tag, so a recycled row reports its new position rather than the
        // one it was first inflated for. Only the TextView is made clickable here, not the rest of
        // the row.
        tv.setTag(position);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (Integer) v.getTag();
                itemClickListener.onItemClick(v, position);
            }
        });
        return view;
    }
}
