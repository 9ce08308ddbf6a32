/*
 * Shows FAQ departments as a grid of cards, each with a colour swatch and a language-dependent
 * department name. Tapping a card saves its department id in Variables.SelectedFAQDepartment. It
 * then asks the hosting WelcomeViewActivity to show view 22.
 */
package com.norledor.nmc.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norledor.nmc.common.Variables;
import com.norledor.nmc.entities.Department;
import com.norledor.nmc.helpers.ValidationHelper;
import com.norledor.nmc.smartnashik.R;
import com.norledor.nmc.smartnashik.WelcomeViewActivity;

import java.util.List;

public class FAQRecycleViewAdapter extends RecyclerView.Adapter<FAQViewHolder> {
	Context context;
	List<Department> departments;

	/**
	 * Eight swatch colours cycled by position, so position 9 gets index 1.
	 */
	final int[] colors = new int[] { R.color.blue_color, 
			R.color.purple_color, 
			R.color.light_purple_color, 
			R.color.pink_color, 
			R.color.light_pink_color, 
			R.color.orange_color, 
			R.color.light_orange_color, 
			R.color.yellow_color };

	public FAQRecycleViewAdapter(Context context, List<Department> itemsList) {
		this.context = context;
		this.departments = itemsList;
	}

	@Override
	public int getItemCount() {
		return departments.size();
	}

	@Override
	public void onBindViewHolder(final FAQViewHolder holder, int position) {
		Department department = departments.get(position);

		// The title stays empty unless the language is "en" or "hi". Under "hi", a blank Marathi
		// name falls back to DepartmentName.
		String title = "";

		if (Variables.SelectedLanguage.equalsIgnoreCase("en")) {
			title = department.DepartmentName;
		} else if (Variables.SelectedLanguage.equalsIgnoreCase("hi")) {
			title = department.DepartmentNameMarathi;
			if (ValidationHelper.isNullOrBlank(title)) {
				title = department.DepartmentName;
			}
		}

		holder.previewImageView.setImageResource(colors[position%colors.length]);
		holder.titleTextView.setText(title);
		// The tag is the department id, not the position, and the listener unboxes it as an
		// Integer.
		holder.parentLayout.setTag(department.DepartmentId);
		holder.parentLayout.setOnClickListener(itemClickListener);
	}
	
	View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			// Only a WelcomeViewActivity context can navigate. From any other context a tap does
			// nothing.
			if (context instanceof WelcomeViewActivity) {
				Variables.SelectedFAQDepartment = (Integer) v.getTag();
				((WelcomeViewActivity)context).displayView(22, true);
			}
		}
	};

	@Override
	public FAQViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		View itemView = LayoutInflater.from(viewGroup.getContext())
									  .inflate(R.layout.faq_grid_card_view, viewGroup, false);
		return new FAQViewHolder(itemView);
	}
}
