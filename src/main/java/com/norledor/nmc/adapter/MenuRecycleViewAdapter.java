/*
 * Fills the home menu RecyclerView with items whose titles depend on the language and whose icons
 * are fixed by item Id. Tapping a card routes by that Id when the context is a
 * WelcomeViewActivity. Some Ids call dedicated activity methods or start separate activities with
 * a slide animation, and every other Id goes to displayView as the view number. The item list can
 * be appended to or replaced, and both methods refresh the whole list.
 */
package com.norledor.nmc.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.norledor.nmc.common.Connectivity;
import com.norledor.nmc.common.Variables;
import com.norledor.nmc.entities.MenuItem;
import com.norledor.nmc.helpers.ValidationHelper;
import com.norledor.nmc.smartnashik.NearByToiletActivity;
import com.norledor.nmc.smartnashik.NewsActivity;
import com.norledor.nmc.smartnashik.R;
import com.norledor.nmc.smartnashik.WelcomeViewActivity;

import java.util.List;

public class MenuRecycleViewAdapter extends RecyclerView.Adapter<MenuViewHolder> {
	Context context;
	List<MenuItem> items;

	public MenuRecycleViewAdapter(Context context, List<MenuItem> menuItems) {
		this.context = context;
		this.items = menuItems;
	}
	
	/**
	 * Appends and then calls notifyDataSetChanged, so every visible card is rebound.
	 */
	public void addItem(List<MenuItem> menuItems) {
		this.items.addAll(menuItems);
		this.notifyDataSetChanged();
	}
	
	/**
	 * Clears and refills the same list object, keeping the one passed to the constructor.
	 */
	public void addNewItems(List<MenuItem> menuItems) {
		this.items.clear();
		this.items.addAll(menuItems);
		this.notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public void onBindViewHolder(final MenuViewHolder holder, int position) {
		MenuItem item = items.get(position);
		// The title stays empty unless the language is "en" or "hi". Under "hi", a blank Marathi
		// title falls back to Title.
		String title = "";
		
		if (Variables.SelectedLanguage.equalsIgnoreCase("en")) {
			title = item.Title;
		} else if (Variables.SelectedLanguage.equalsIgnoreCase("hi")) {
			title = item.TitleInMarathi;
			if (ValidationHelper.isNullOrBlank(title)) {
				title = item.Title;
			}
		}
		holder.menuTitleTextView.setText(title);

		// Maps the Id to an icon. Ids 46 and 47 get a transparent drawable, and an unlisted Id
		// sets no image, so the holder keeps the one it showed before.
		if (item.Id == 1) {
			holder.menuIconImageView.setImageResource(R.drawable.ic_complaint);
		} else if (item.Id == 2) {
			holder.menuIconImageView.setImageResource(R.drawable.ic_faq);
		} else if (item.Id == 3) {
			holder.menuIconImageView.setImageResource(R.drawable.ic_help_center);
		} else if (item.Id == 4) {
			holder.menuIconImageView.setImageResource(R.drawable.ic_know_our_works);
		} else if (item.Id == 5) {
			holder.menuIconImageView.setImageResource(R.drawable.ic_property_tax);
		} else if (item.Id == 6) {
			holder.menuIconImageView.setImageResource(R.drawable.ic_water_tax);
		} else if (item.Id == 7) {
			holder.menuIconImageView.setImageResource(R.drawable.ic_corporators);
		} else if (item.Id == 8) {
			holder.menuIconImageView.setImageResource(R.drawable.ic_administration);
		} else if (item.Id == 9) {
			holder.menuIconImageView.setImageResource(R.drawable.ic_phone_book);
		} else if (item.Id == 10) {
			holder.menuIconImageView.setImageResource(R.drawable.ic_birth_certificate);
		} else if (item.Id == 11) {
			holder.menuIconImageView.setImageResource(R.drawable.ic_death_certificate);
		} else if (item.Id == 16) {
			holder.menuIconImageView.setImageResource(R.drawable.ic_feedback);
		} else if (item.Id == 17) {
			holder.menuIconImageView.setImageResource(R.drawable.ic_news);
		} else if (item.Id == 18) {
			holder.menuIconImageView.setImageResource(R.drawable.ic_blood);
		} else if (item.Id == 38) {
			holder.menuIconImageView.setImageResource(R.drawable.ic_building_plan);
		} else if (item.Id == 41) {
			holder.menuIconImageView.setImageResource(R.drawable.ic_pest_control);
		} else if (item.Id == 42) {
			holder.menuIconImageView.setImageResource(R.drawable.ic_ghanta_gadi);
		} else if (item.Id == 43) {
			holder.menuIconImageView.setImageResource(R.drawable.ic_civic_service);
		} else if (item.Id == 44) {
			holder.menuIconImageView.setImageResource(R.drawable.ic_nearby_toilet);
		} else if (item.Id == 46 || item.Id == 47) {
			holder.menuIconImageView.setImageResource(R.drawable.ic_transparent);
		}

		// Creates a new listener on each bind, and the click reads the Id back from the tag, e.g.
		// tag 17 starts NewsActivity.
		holder.parentLayout.setTag(item.Id);
		holder.parentLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				int itemTag = Integer.parseInt(String.valueOf(view.getTag()));

				if (context instanceof WelcomeViewActivity) {
					WelcomeViewActivity welcomeViewActivity = ((WelcomeViewActivity)context);

					if (itemTag == 1) {
						welcomeViewActivity.navigateToComplaintSection();
					} 
					else if (itemTag == 3) {
						welcomeViewActivity.MakeNMCCallCenterCall();
					}
					else if (itemTag == 2 && Variables.IsFAQDownloading) {
						Toast.makeText(welcomeViewActivity, R.string.faq_downloading, Toast.LENGTH_LONG).show();
					}
					else if (itemTag == 17) {
						welcomeViewActivity.startActivity(new Intent(welcomeViewActivity, NewsActivity.class));
						// The slide transition is set right after startActivity so it applies to
						// that launch.
						welcomeViewActivity.overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
					}
					else if (itemTag == 41) {
						welcomeViewActivity.navigateToPestControlSection();
					}
					else if (itemTag == 42) {
						welcomeViewActivity.navigateToGhantaGadiSection();
					}
					else if (itemTag == 43) {
						// Id 43 checks the connection first and stays on the current screen with a
						// toast when offline.
						if (!Connectivity.isConnectingToInternet(context)) {
							Toast.makeText(context, R.string.no_internet, Toast.LENGTH_LONG).show();
							return;
						}
						welcomeViewActivity.displayView(43, true); 
					}
					else if (itemTag == 44) {
						welcomeViewActivity.startActivity(new Intent(welcomeViewActivity, NearByToiletActivity.class));
						welcomeViewActivity.overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
					}
					else {
						// Any Id not matched above, such as 7 or 18, is passed unchanged as the
						// view number.
						welcomeViewActivity.displayView(itemTag, true);
					}
				}
        	}
        });
	}

	@Override
	public MenuViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		View itemView = LayoutInflater.from(viewGroup.getContext())
									  .inflate(R.layout.menu_item_card_view, viewGroup, false);
		return new MenuViewHolder(itemView);
	}
}
