/*
 * Fills a ListView with blood donors, each row showing a colour swatch, name, blood group and
 * contact number. Tapping a row opens a confirmation AlertDialog, and OK opens the phone dialer
 * with that donor's number. The number travels between the two listeners through
 * Variables.SelectedPhoneNumber, and the dialog through the alertDialog field. So the dial
 * listener always acts on the row tapped last.
 */
package com.norledor.nmc.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norledor.nmc.common.Variables;
import com.norledor.nmc.dialogs.AlertDialog;
import com.norledor.nmc.entities.Person;
import com.norledor.nmc.smartnashik.R;

import java.util.List;

public class DonateBloodListAdapter extends BaseAdapter {
	/**
	 * addAll and addNew change this list in place and neither calls notifyDataSetChanged, so the
	 * caller has to refresh the ListView itself.
	 */
	List<Person> persons;
	AlertDialog alertDialog;
	private Fragment fragment;
	/**
	 * The swatch colour is picked by position modulo 8, so row 10 gets index 2.
	 */
	final int[] colors = new int[] { R.color.blue_color, R.color.purple_color, R.color.light_purple_color, R.color.pink_color, R.color.light_pink_color, R.color.orange_color, R.color.light_orange_color, R.color.yellow_color };

	public DonateBloodListAdapter(Fragment fragment, List<Person> persons) {
		this.fragment = fragment;
		this.persons = persons;
	}

	public void addAll(List<Person> persons) {
		this.persons.addAll(persons);
	}

	/**
	 * Replaces the contents rather than the list object, so the list given to the constructor
	 * keeps backing the adapter.
	 */
	public void addNew(List<Person> persons) {
		this.persons.clear();
		this.persons.addAll(persons);
	}

	@Override
	public int getCount() {
		return persons.size();
	}

	@Override
	public Object getItem(int position) {
		return persons.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		// Only a fresh row is inflated. Every field below is set on each call because a recycled
		// row still holds another donor's values.
		if (convertView == null) {
			LayoutInflater mInflater = (LayoutInflater) fragment.getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			vi = mInflater.inflate(R.layout.person_list_item, null);
		}

		Person person = persons.get(position);

		ImageView categoryPreviewImageView = (ImageView) vi.findViewById(R.id.categoryPreviewImageView);
		categoryPreviewImageView.setImageResource(colors[position%colors.length]);

		TextView nameTextView = (TextView) vi.findViewById(R.id.personNameTextView);
		nameTextView.setText(person.Name);

		TextView bloodGroupTextView = (TextView) vi.findViewById(R.id.bloodGroupTextView);
		bloodGroupTextView.setText(person.BloodGroup);

		TextView contactNumberTextView = (TextView) vi.findViewById(R.id.contactNumberTextView);
		contactNumberTextView.setText(person.ContactNumber);

		// Name and number are stored on the row itself, as content description and tag, so one
		// shared click listener can read them back.
		vi.setContentDescription(person.Name);

		vi.setTag(person.ContactNumber);
		vi.setOnClickListener(itemClickListener);
		return vi;
	}

	OnClickListener itemClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			String selectedContactNumber = (String) v.getTag();
			String name = (String) v.getContentDescription();

			Variables.SelectedPhoneNumber = selectedContactNumber;

			alertDialog = new AlertDialog(fragment.getActivity());
			alertDialog.setTitle(fragment.getString(com.belretia.library.R.string.app_name));
			alertDialog.setMessage(String.format(fragment.getString(R.string.alert_emergency), name));
			alertDialog.setPositiveButton(fragment.getString(R.string.caption_ok), dialListener);
			alertDialog.setNegativeButton(fragment.getString(R.string.caption_cancel), null);
			alertDialog.show();
		}
	};

	OnClickListener dialListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Dismisses the dialog first, then dials the number saved by the row click.
			// ACTION_DIAL with a "tel:" URI fills in the dialer but does not place the call.
			alertDialog.dismiss();

			Intent callIntent = new Intent(Intent.ACTION_DIAL);
			callIntent.setData(Uri.parse("tel:" + Variables.SelectedPhoneNumber));
			fragment.getActivity().startActivity(callIntent);
		}
	};
}
