/*
 * Shows a searchable list of typical complaint texts and reports a tap as that text's index in the
 * full list. The filter narrows items to those containing the query, ignoring case, and publishes
 * the result as mFilteredList. getItemCount and onBindViewHolder read mFilteredList, and the click
 * handler maps the tapped filtered row back to its place in items before calling the listener.
 */
package com.norledor.nmc.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.norledor.nmc.interfaces.onRecyclerViewItemClickListener;
import com.norledor.nmc.smartnashik.R;

import java.util.ArrayList;
import java.util.List;

public class SearchTypicalComplaintAdapter extends RecyclerView.Adapter<SearchTypicalComplaintAdapter.TypicalComplaintViewHolder>
	implements Filterable
{
    Context context;
    List<String> items= new ArrayList<String>();
	onRecyclerViewItemClickListener listener;
	/**
	 * This starts as the same list object as items, so every row is shown before any filtering.
	 */
	private ArrayList<String> mFilteredList;

	public  SearchTypicalComplaintAdapter(Context context,List<String> Items, onRecyclerViewItemClickListener listener )
    {
        this.context = context;
        this.items=Items;
		mFilteredList =(ArrayList<String>) items;
		this.listener=listener;
    }

    public class TypicalComplaintViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
		TextView typicalComplaintTextView;

        public TypicalComplaintViewHolder(View v) {
            super(v);
            cardView=(CardView)v.findViewById(R.id.card_view);
			typicalComplaintTextView =  (TextView) v.findViewById(R.id.typicalComplaintTextView);
        }
    }

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence charSequence) {

				String charString = charSequence.toString().toLowerCase();
				// Runs on a worker thread, so the list shown is left alone until publishResults.
				ArrayList<String> resultList;

				// An empty query restores the full list object rather than a copy. For example,
				// the query "wat" keeps "Water leakage" because its lowercase form contains "wat".
				if (charString.isEmpty()) {

					resultList = (ArrayList<String>) items;
				} else {

					ArrayList<String> filteredList = new ArrayList<String>();

					for (String complaint : items) {

						if (complaint.toLowerCase().contains(charString)) {

							filteredList.add(complaint);
						}
					}

					resultList = filteredList;
				}

				FilterResults filterResults = new FilterResults();
				filterResults.values = resultList;
				return filterResults;
			}

			@Override
			protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
				mFilteredList = (ArrayList<String>) filterResults.values;
				// publishResults runs on the UI thread, so swapping the list and refreshing here
				// keeps getItemCount and onBindViewHolder reading the same list.
				notifyDataSetChanged();
			}
		};
	}

	@Override
    public int getItemCount() {
        return mFilteredList.size();
    }

    @Override
    public void onBindViewHolder(final TypicalComplaintViewHolder viewholder, final int position) {
        viewholder.typicalComplaintTextView.setText(mFilteredList.get(position)) ;
		viewholder.cardView.setTag(position);
		viewholder.cardView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				int position = (Integer) v.getTag();
				String selectedComplaint=
						mFilteredList.get(position);
				// The listener gets the index in items, not in the filtered list. For example,
				// with items [A, B, C] filtered to [C], a tap reports 2. If several texts are
				// identical, the index of the first one is reported.
				for(int j=0;j<items.size();j++)
				{
					if(selectedComplaint.equals(items.get(j)))
					{
						listener.onItemClick(v,j);
						break;
					}
				}
            }
        });
    }

    @Override
    public TypicalComplaintViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.
                from(viewGroup.getContext()).
                inflate(R.layout.search_complaint_item, viewGroup, false);

        return new TypicalComplaintViewHolder(itemView);
    }
}
