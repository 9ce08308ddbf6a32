/*
 * Shows the phone book categories from the shared Variables.lstPhoneBook as cards, each with a
 * colored circle and a title in the selected language. Tapping a card stores its index in
 * Variables.SelectedPhoneBookCategoryIndex and asks WelcomeViewActivity to display view 29. Taps
 * do anything only when the context passed in is that activity.
 */
package com.norledor.nmc.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norledor.nmc.common.Variables;
import com.norledor.nmc.entities.PhoneBook;
import com.norledor.nmc.helpers.ValidationHelper;
import com.norledor.nmc.smartnashik.R;
import com.norledor.nmc.smartnashik.WelcomeViewActivity;

public class PhoneBookCategoryRecycleViewAdapter extends RecyclerView.Adapter<PhoneBookCategoryViewHolder> {

	Context context;
	
	public PhoneBookCategoryRecycleViewAdapter(Context context){
		this.context = context;
	}
	
	@Override
	public int getItemCount() {
		return Variables.lstPhoneBook.size();
	}

	/**
	 * Circle colors cycle by position; for example, position 10 gives 10 % 8 = 2, which is
	 * light_purple_color.
	 */
	final int[] colors = new int[]{R.color.blue_color, R.color.purple_color,
			R.color.light_purple_color,R.color.pink_color, R.color.light_pink_color,
			R.color.orange_color, R.color.light_orange_color,R.color.yellow_color};
	
	@Override
	public void onBindViewHolder(final PhoneBookCategoryViewHolder holder,
			final int pos) {
		PhoneBook pb = Variables.lstPhoneBook.get(pos);
		String categoryTitle = "";
		
		// For "hi", the CategoryMarathi text is used, falling back to Category when it is blank;
		// for "en", Category is used directly.
		if(!Variables.SelectedLanguage.equalsIgnoreCase("en")) {
			if(Variables.SelectedLanguage.equalsIgnoreCase("hi")){
				categoryTitle = pb.CategoryMarathi;
				if(ValidationHelper.isNullOrBlank(categoryTitle)) {
					categoryTitle = pb.Category;
				}
			}
		} else{
			categoryTitle = pb.Category;
		}
		
		holder.categoryPreviewImageView.setImageResource
		(colors[pos % colors.length]);
		holder.categoryTitleTextView.setText(categoryTitle);
		holder.parentLayout.setTag(pos);
		// One listener serves all rows and reads the tapped row's position from its tag.
		holder.parentLayout.setOnClickListener(itemClickListener);
	}

	View.OnClickListener itemClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			if(context instanceof WelcomeViewActivity){
				int index = (Integer)v.getTag();
				Variables.SelectedPhoneBookCategoryIndex = index;
				
				WelcomeViewActivity mainActivity = (WelcomeViewActivity)context;
				mainActivity.displayView(29, true);
			}
		}	
	};
		@Override
	public PhoneBookCategoryViewHolder onCreateViewHolder(ViewGroup viewGroup,
			int viewType) {
		View itemView = LayoutInflater.from(viewGroup.getContext()).
		inflate(R.layout.phone_book_category_card_view, viewGroup, false);
		return new PhoneBookCategoryViewHolder(itemView);
	}
}
