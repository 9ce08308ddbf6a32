/*
 * Lists the phone contacts held by PersonalContactFragment, each with a checkbox, and lets the
 * user pick up to five of them into the fragment's lstSelectedContacts. getView fills a row and
 * ticks its box when the contact is already selected. Tapping the row toggles the box and adds or
 * removes the contact. Both lists live on the fragment; this adapter only reads and edits them.
 */
package com.norledor.nmc.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.norledor.nmc.entities.Contact;
import com.norledor.nmc.fragments.PersonalContactFragment;
import com.norledor.nmc.smartnashik.R;
import com.norledor.nmc.widgets.CircularImageView;

public class PersonalContactListAdapter extends BaseAdapter {

	LayoutInflater inflater;
	PersonalContactFragment fragment;

	public PersonalContactListAdapter(PersonalContactFragment fragment) {
		inflater = (LayoutInflater) fragment.getActivity().getSystemService(
				Activity.LAYOUT_INFLATER_SERVICE);
		this.fragment = fragment;
	}

	/**
	 * Contacts match when the name and the phone number are both equal ignoring case, not by
	 * object identity; removeSelectedContact uses the same rule.
	 */
	boolean isContactSelected(Contact contact) {
		boolean isContains = false;
		for (Contact item : this.fragment.lstSelectedContacts) {
			if (item.Name.equalsIgnoreCase(contact.Name)
					&& item.PhoneNumber.equalsIgnoreCase(contact.PhoneNumber)) {
				isContains = true;
				break;
			}
		}
		return isContains;
	}

	void removeSelectedContact(Contact contact) {
		for (Contact item : this.fragment.lstSelectedContacts) {
			if (item.Name.equalsIgnoreCase(contact.Name)
					&& item.PhoneNumber.equalsIgnoreCase(contact.PhoneNumber)) {
				// The break right after the removal stops the loop from going on over a list it
				// has just changed, and it means only the first match is removed.
				this.fragment.lstSelectedContacts.remove(item);
				break;
			}
		}
	}

	@Override
	public int getCount() {
		return fragment.lstPhoneContact.size();
	}

	@Override
	public Object getItem(int position) {
		return fragment.lstPhoneContact.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (vi == null) {
			vi = inflater.inflate(R.layout.personal_contact_item, null);
		}

		Contact contact = fragment.lstPhoneContact.get(index);
		TextView contactName = (TextView) vi.findViewById(R.id.contactname);
		TextView contactNumber = (TextView) vi.findViewById(R.id.contactNumber);
		CircularImageView contactImage = (CircularImageView) vi
				.findViewById(R.id.contactPreviewImageView);
		CheckBox checkBox = (CheckBox) vi.findViewById(R.id.contactCheckBox);

		contactName.setText(contact.Name);
		contactNumber.setText(contact.PhoneNumber);
		contactImage.setVisibility(View.GONE);
		checkBox.setTag(index);
		checkBox.setChecked(isContactSelected(fragment.lstPhoneContact
				.get(index)));

		// The checkbox cannot be tapped by itself; the whole row takes the click, so checkListener
		// is the only place its state changes.
		checkBox.setEnabled(false);
		checkBox.setClickable(false);
		vi.setOnClickListener(checkListener);
		return vi;
	}

	View.OnClickListener checkListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			CheckBox checkBox = (CheckBox) v.findViewById(R.id.contactCheckBox);
			checkBox.setChecked(!checkBox.isChecked());
			int index = (Integer) checkBox.getTag();

			if (checkBox.isChecked()) {
				// With five already selected, the box is set back to unchecked and a toast states
				// the limit, so a tap on a sixth contact leaves the list at five.
				if(fragment.lstSelectedContacts.size()<5){
					fragment.lstSelectedContacts.add(fragment.lstPhoneContact
							.get(index));
				} else {
					checkBox.setChecked(false);
					Toast.makeText(fragment.getActivity(), String.format(fragment.getString(R.string.validation_msg_max_contacts), 5), Toast.LENGTH_LONG).show();
				}
			} else {
				removeSelectedContact(fragment.lstPhoneContact.get(index));
			}
		}
	};
}
