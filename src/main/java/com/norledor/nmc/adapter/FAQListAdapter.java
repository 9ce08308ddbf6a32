/*
 * Lists question-and-answer pairs read directly from the static FAQListingFragment.lstFAQs. That
 * list must be filled before the ListView queries this adapter. Each row shows both texts parsed
 * from HTML behind a fixed prefix, reusing recycled rows where given.
 */
package com.norledor.nmc.adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norledor.nmc.entities.FAQ;
import com.norledor.nmc.fragments.FAQListingFragment;
import com.norledor.nmc.smartnashik.R;

public class FAQListAdapter extends BaseAdapter {
	private Fragment fragment;

	public FAQListAdapter(Fragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public int getCount() {
		return FAQListingFragment.lstFAQs.size();
	}

	@Override
	public Object getItem(int position) {
		return FAQListingFragment.lstFAQs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (convertView == null) {
			LayoutInflater mInflater = (LayoutInflater) fragment.getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			vi = mInflater.inflate(R.layout.faq_item_layout, null);
		}

		FAQ faq = FAQListingFragment.lstFAQs.get(position);

		TextView questionTextView = (TextView) vi.findViewById(R.id.questionTextView);
		TextView answerTextView = (TextView) vi.findViewById(R.id.answerTextView);
		
		// Joining the parsed HTML to a String turns it into plain text, so tags are removed and no
		// styling is kept.
		questionTextView.setText("Que. " + Html.fromHtml(faq.Question));
		answerTextView.setText("Ans - " + Html.fromHtml(faq.Answer));

		return vi;
	}
}
