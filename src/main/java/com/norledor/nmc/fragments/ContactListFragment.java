/*
 * Shows the phone book entries of the category at Variables.SelectedPhoneBookCategoryIndex in a
 * list, with a search box and, for the "Hospital" category, a row of sub-category buttons.
 * onCreateView builds the list from a copy of that category's items. Each keystroke in the search
 * box, and each tap on a sub-category button, runs filterContacts. filterContacts narrows a fresh
 * copy first by the sub-category held in selectedCategory, then by the search text, and passes the
 * result to the adapter. The views, the adapter and categories are all set in onCreateView, and
 * the listeners rely on them.
 */
package com.norledor.nmc.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norledor.nmc.adapter.ContactListAdapter;
import com.norledor.nmc.common.Variables;
import com.norledor.nmc.dal.PhoneBookHelper;
import com.norledor.nmc.entities.PhoneBookItem;
import com.norledor.nmc.helpers.ValidationHelper;
import com.norledor.nmc.smartnashik.R;
import com.norledor.nmc.smartnashik.WelcomeViewActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment to display PhoneBook items for selected category
 * 
 */
public class ContactListFragment extends Fragment {
	View rootView;
	ListView contactListView;
	ContactListAdapter contactListAdapter;
	EditText searchEditText;
	TextView noSearchContactsTextView;
	List<String> categories;
	/**
	 * Label of the tapped sub-category button; only categoryClickListener changes it.
	 */
	String selectedCategory = "";

	/**
	 * Returns a copy of the phone book items of the selected category
	 */
	List<PhoneBookItem> getPhoneBookItems() {
		// Builds a new list, sized to the category's item count, that holds the same item
		// references. Callers can then replace or narrow it without touching the shared list in
		// Variables.lstPhoneBook.
		List<PhoneBookItem> phoneBookItems = new ArrayList<PhoneBookItem>(
				Variables.lstPhoneBook
						.get(Variables.SelectedPhoneBookCategoryIndex).lstPhoneBookItems
						.size());

		for (PhoneBookItem item : Variables.lstPhoneBook
				.get(Variables.SelectedPhoneBookCategoryIndex).lstPhoneBookItems) {
			phoneBookItems.add(item);
		}
		return phoneBookItems;
	}

	/**
	 * Perform search on name, description, address, phone numbers, fax and
	 * email.
	 */
	void filterContacts(String searchString) {
		// Always starts from the full category, so each call filters from scratch rather than
		// narrowing the previous result.
		List<PhoneBookItem> result = getPhoneBookItems();

		// The sub-category filter applies only to Hospital, and is skipped when the first label
		// ("All") is selected. Matching is a case-insensitive substring test on Description:
		// selecting "Eye" keeps an item whose Description is "Eye Clinic". Items with a null
		// Description are dropped.
		if (getSelectedCategoryName().equalsIgnoreCase("Hospital")) {
			if (!categories.get(0).equalsIgnoreCase(selectedCategory)) {
				List<PhoneBookItem> matches = new ArrayList<PhoneBookItem>();
				for (PhoneBookItem item : result) {
					if (item.Description != null
							&& item.Description.toLowerCase().contains(
									selectedCategory.toLowerCase())) {
						matches.add(item);
					}
				}
				result = matches;
			}
		}

		// A blank search leaves the list unchanged. Otherwise an item is kept if any of its seven
		// text fields contains the search text, ignoring case and skipping null fields. For
		// example, "road" keeps an item whose Address is "MG Road".
		if (!ValidationHelper.isNullOrBlank(searchString)) {
			List<PhoneBookItem> matches = new ArrayList<PhoneBookItem>();
			for (PhoneBookItem item : result) {
				if ((item.Name != null && item.Name.toLowerCase().contains(
						searchString.toLowerCase()))
						|| (item.Description != null && item.Description
								.toLowerCase().contains(
										searchString.toLowerCase()))
						|| (item.Address != null && item.Address.toLowerCase()
								.contains(searchString.toLowerCase()))
						|| (item.Telephone != null && item.Telephone
								.toLowerCase().contains(
										searchString.toLowerCase()))
						|| (item.AlternateContactNumber != null && item.AlternateContactNumber
								.toLowerCase().contains(
										searchString.toLowerCase()))
						|| (item.Fax != null && item.Fax.toLowerCase()
								.contains(searchString.toLowerCase()))
						|| (item.Email != null && item.Email.toLowerCase()
								.contains(searchString.toLowerCase()))) {
					matches.add(item);
				}
			}
			result = matches;
		}
		// On a match, shows the list and hands the result to the adapter. When nothing matches,
		// only the views are swapped, and the adapter keeps its previous contents.
		if (result != null && result.size() > 0) {
			noSearchContactsTextView.setVisibility(View.GONE);
			contactListView.setVisibility(View.VISIBLE);
			contactListAdapter.addNew(result);
			contactListAdapter.notifyDataSetChanged();
		} else {
			noSearchContactsTextView.setVisibility(View.VISIBLE);
			contactListView.setVisibility(View.GONE);
		}
	}

	/**
	 * Searches will be performed as soon as user enters any string
	 */
	TextWatcher searchTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence text, int start, int before,
				int count) {
			// Runs on every change, including the empty text set by the clear button, which
			// restores the full (sub-category filtered) list.
			filterContacts(text.toString());
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
		}

		@Override
		public void afterTextChanged(Editable arg0) {
		}
	};

	/**
	 * Clears text in search box
	 */
	OnClickListener clearSearchClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Clears only when there is text, so tapping on an empty box triggers no refilter.
			if (!ValidationHelper.isNullOrBlank(searchEditText.getText()
					.toString())) {
				searchEditText.setText("");
			}
		}
	};

	/**
	 * Returns the category name from phone book item
	 */
	String getSelectedCategoryName() {
		// Reads the same shared index as getPhoneBookItems, so both refer to the same category.
		return Variables.lstPhoneBook.get(
				Variables.SelectedPhoneBookCategoryIndex).Category;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_contact_list, container,
				false);
		LinearLayout contactsLayout = rootView
				.findViewById(R.id.contactsLayout);
		LinearLayout searchLayout = rootView
				.findViewById(R.id.searchLayout);
		TextView noContactsLabel = rootView
				.findViewById(R.id.noContactsTextView);

		noSearchContactsTextView = rootView
				.findViewById(R.id.noSearchContactsTextView);
		searchEditText = rootView
				.findViewById(R.id.searchEditText);
		// The search row is shown for "en" and hidden for "hi". Any other language leaves the
		// layout's own visibility.
		searchEditText.addTextChangedListener(searchTextWatcher);
		if (Variables.SelectedLanguage.equalsIgnoreCase("en")) {
			searchLayout.setVisibility(View.VISIBLE);
		} else if (Variables.SelectedLanguage
				.equalsIgnoreCase("hi")) {
			searchLayout.setVisibility(View.GONE);
		}
		rootView.findViewById(R.id.clearSearchImageView)
				.setOnClickListener(clearSearchClickListener);

		// For Hospital, shows the button row and puts "All" at index 0. filterContacts treats
		// index 0 as "no sub-category filter", and addCategoryButtons preselects it. For other
		// categories, categories stays unset, which is fine because filterContacts reads it only
		// for Hospital.
		if (Variables.lstPhoneBook.get(Variables.SelectedPhoneBookCategoryIndex).Category
				.equalsIgnoreCase("Hospital")) {
			rootView
					.findViewById(R.id.HorizontalScrollView)
					.setVisibility(View.VISIBLE);
			categories = PhoneBookHelper.GetHospitalCategories();
			categories.add(0, "All");
			addCategoryButtons();
		} else {
			rootView
					.findViewById(R.id.HorizontalScrollView)
					.setVisibility(View.GONE);
		}

		contactListView = rootView
				.findViewById(R.id.contactListView);
		// The adapter is created only when the category has items. Otherwise contactListAdapter
		// stays unset and the "no contacts" label is shown.
		List<PhoneBookItem> phoneBookItems = getPhoneBookItems();

		if (phoneBookItems != null && phoneBookItems.size() > 0) {
			noContactsLabel.setVisibility(View.GONE);
			contactsLayout.setVisibility(View.VISIBLE);
			contactListAdapter = new ContactListAdapter(this, phoneBookItems);
			contactListView.setAdapter(contactListAdapter);
		} else {
			noContactsLabel.setVisibility(View.VISIBLE);
			contactsLayout.setVisibility(View.GONE);
		}

		return rootView;
	}

	/**
	 * Creates hospital categories buttons dynamically
	 */
	void addCategoryButtons() {
		// Adds one button per label. Each has width 0 and weight 1, so all buttons share the row
		// width equally. The first button is marked selected to match the initial "All" state.
		LinearLayout horizontalLinearLayout = rootView
				.findViewById(R.id.HorizontalLinearLayout);
		for (int i = 0; i < categories.size(); i++) {
			TextView button = (TextView) getActivity().getLayoutInflater()
					.inflate(R.layout.category_button, null);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			layoutParams.setMargins(5, 10, 5, 10);
			button.setLayoutParams(layoutParams);
			button.setPadding(20, 10, 20, 10);
			if (i == 0)
				button.setSelected(true);
			button.setText(categories.get(i));
			button.setOnClickListener(categoryClickListener);
			horizontalLinearLayout.addView(button);
		}
	}

	/**
	 * Clears the selection of category buttons
	 */
	void clearCategorySelection() {
		// Deselects every button in the row, so that at most one stays selected after a tap.
		LinearLayout horizontalLinearLayout = rootView
				.findViewById(R.id.HorizontalLinearLayout);
		for (int i = 0; i < horizontalLinearLayout.getChildCount(); i++) {
			horizontalLinearLayout.getChildAt(i).setSelected(false);
		}
	}

	/**
	 * Marks the tapped button as the only selected one and stores its label. It then refilters
	 * using the current search text, so both filters combine.
	 */
	OnClickListener categoryClickListener = new OnClickListener() {
		public void onClick(View v) {
			clearCategorySelection();
			TextView button = (TextView) v;
			button.setSelected(true);
			selectedCategory = button.getText().toString();
			filterContacts(searchEditText.getText().toString());
		}
	};

	@Override
	public void onResume() {
		super.onResume();

		// Records this screen's index in shared state on every resume. Inside WelcomeViewActivity
		// it also switches the toolbar to the back icon.
		Variables.SelectedFragmentIndex = 29;

		if(getActivity() instanceof WelcomeViewActivity) {
			((WelcomeViewActivity)getActivity()).setBackIcon();
		}
	}
}
