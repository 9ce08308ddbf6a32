/*
 * Fills the sliding menu's contact list and lets the user place a call after confirming. getView
 * reuses recycled rows, colours each preview by position and stores the phone number and name on
 * the row itself, so one shared click listener needs no position. That listener saves the number
 * in Variables.SelectedPhoneNumber and opens an AlertDialog whose OK button runs callListener.
 * callListener reads the number back from there and starts an ACTION_CALL intent.
 */
package com.norledor.nmc.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norledor.nmc.common.Variables;
import com.norledor.nmc.dialogs.AlertDialog;
import com.norledor.nmc.entities.Contact;
import com.norledor.nmc.smartnashik.R;

import java.util.List;

public class SlidingMenuContactListAdapter extends BaseAdapter {
    Context context;
    List<Contact> contacts;

    /**
     * Preview colours cycle through these eight resources by position, e.g. position 10 gives 10 %
     * 8 = 2, light_purple_color.
     */
    final int[] colors = {
            R.color.blue_color, R.color.purple_color, R.color.light_purple_color,
            R.color.pink_color, R.color.light_pink_color, R.color.orange_color,
            R.color.light_orange_color, R.color.yellow_color
    };
    /**
     * Latest confirmation dialog, replaced on each tap; callListener dismisses whichever one is
     * stored here.
     */
    AlertDialog dialog;

    public SlidingMenuContactListAdapter(Context context, List<Contact> contacts) {
        this.context = context;
        this.contacts = contacts;
    }

    /**
     * Replaces the rows; the argument must not be this adapter's own list, or clear would empty it
     * before the copy.
     */
    public void addNewContacts(List<Contact> contacts) {
        this.contacts.clear();
        this.contacts.addAll(contacts);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return this.contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id does not follow its contact across addNewContacts.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so the root's layout params from the XML are not applied.
            view = inflater.inflate(R.layout.sliding_menu_contact_list_item, null);
        }

        Contact contact = this.contacts.get(position);
        ImageView contactPreviewImageView = (ImageView) view.findViewById(R.id.contactPreviewImageView);
        contactPreviewImageView.setImageResource(this.colors[position % this.colors.length]);

        TextView contactNameTextView = (TextView) view.findViewById(R.id.contactNameTextView);
        contactNameTextView.setText(contact.Name);

        TextView contactNumberTextView = (TextView) view.findViewById(R.id.contactNumberTextView);
        contactNumberTextView.setText(contact.PhoneNumber);

        // The tag and content description carry the data the listener needs, and each bind
        // rewrites them so recycled rows stay correct.
        view.setTag(contact.PhoneNumber);
        view.setContentDescription(contact.Name);
        view.setOnClickListener(this.showConfirmListener);

        return view;
    }

    // To display contact detail dialog box for confirmation
    View.OnClickListener showConfirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final String phoneNumber = (String) v.getTag();
            final String name = (String) v.getContentDescription();

            Variables.SelectedPhoneNumber = phoneNumber;
            dialog = new AlertDialog(context);
            dialog.setTitle(context.getString(R.string.app_name));
            dialog.setMessage(String.format(context.getString(R.string.alert_emergency), name));
            dialog.setPositiveButton(context.getString(R.string.caption_ok), callListener);
            dialog.setNegativeButton(context.getString(R.string.caption_cancel), null);
            dialog.show();
        }
    };

    // To call phone number
    View.OnClickListener callListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dialog.dismiss();
            // ACTION_CALL dials at once, without showing the dialer first, and needs the
            // CALL_PHONE permission.
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse("tel:" + Variables.SelectedPhoneNumber));
            context.startActivity(callIntent);
        }
    };
}
