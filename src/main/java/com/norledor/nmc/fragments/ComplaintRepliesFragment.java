/*
 * Shows the replies of the complaint in Variables.complaintResponse, filled before the details
 * screen opens, in a vertical RecyclerView, or a "no replies" text when there is no response or
 * its reply list is null or empty. The choice is made only when the view is first inflated; later
 * onCreateView calls detach and return the same view, so replies that arrive later do not show.
 */
package com.norledor.nmc.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norledor.nmc.adapter.ComplaintReplyRecycleViewAdapter;
import com.norledor.nmc.common.Variables;
import com.norledor.nmc.smartnashik.R;

public class ComplaintRepliesFragment extends Fragment {

	View rootView;
	RecyclerView replyRecyclerView;
    LinearLayoutManager layoutManager;
    ComplaintReplyRecycleViewAdapter replyAdapter;
    
	public ComplaintRepliesFragment()
	{
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_complaint_replies, container,false);            	
			replyRecyclerView = rootView.findViewById(R.id.complaintReplyRecyclerView);

			TextView noRepliesText = rootView.findViewById(R.id.noRepliesTextView);
				
			if (Variables.complaintResponse != null 
					&& Variables.complaintResponse.lstReply != null
					&& Variables.complaintResponse.lstReply.size() > 0)
			{
				// Tells the RecyclerView that adapter changes do not alter its own size, so it
				// need not relayout itself.
				replyRecyclerView.setHasFixedSize(true);
	        
				layoutManager =  new LinearLayoutManager(getActivity());
				replyRecyclerView.setLayoutManager(layoutManager); 
				replyAdapter = new ComplaintReplyRecycleViewAdapter(this); 
				replyRecyclerView.setAdapter(replyAdapter);
			
				noRepliesText.setVisibility(View.GONE);
				replyRecyclerView.setVisibility(View.VISIBLE);
			}
			else{
				noRepliesText.setVisibility(View.VISIBLE);
				replyRecyclerView.setVisibility(View.GONE);
			}
		}
		else 
        {
           container.removeView(rootView);
        }  

	    return rootView;
	}	
}
