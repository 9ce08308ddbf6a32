/*
 * Binds phone book entries to list rows for a fragment, choosing English or Marathi text by
 * Variables.SelectedLanguage and hiding each section whose value is blank. Tapping either call
 * button opens a confirmation dialog; the chosen number is kept in Variables.SelectedPhoneNumber
 * and the dialog in the alertDialog field, which dialClickListener uses to close it and open the
 * dialer. Tapping an email address hands it to EmailManager. Unqualified R in this file is the
 * library's R, so app resources are written fully qualified.
 */
package com.norledor.nmc.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belretia.library.R;
import com.norledor.nmc.common.Variables;
import com.norledor.nmc.dialogs.AlertDialog;
import com.norledor.nmc.entities.PhoneBookItem;
import com.norledor.nmc.helpers.EmailManager;
import com.norledor.nmc.helpers.ValidationHelper;

import java.util.List;

public class ContactListAdapter  extends BaseAdapter {

    List<PhoneBookItem> phoneBookItems;
    private Fragment fragment;
    /**
     * Last dialog opened by callClickListener, kept so that dialClickListener can dismiss it.
     */
    AlertDialog alertDialog;

    public ContactListAdapter(Fragment fragment, List<PhoneBookItem> items)
    {
        this.fragment = fragment;
        this.phoneBookItems = items;
    }

    /**
     * Appends without calling notifyDataSetChanged, so the caller has to notify the list view
     * afterwards for the rows to refresh.
     */
    public void addAll(List<PhoneBookItem> items)
    {
        this.phoneBookItems.addAll(items);
    }
    /**
     * Replaces the contents in place, also without notifying; as with addAll, the list passed to
     * the constructor is the one that changes.
     */
    public void addNew(List<PhoneBookItem> items)
    {
        this.phoneBookItems.clear();
        this.phoneBookItems.addAll(items);
    }
    @Override
    public int getCount() {
        return phoneBookItems.size();
    }

    @Override
    public Object getItem(int position) {
        return phoneBookItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Call button tap: the tag holds the number and the content description holds the display
     * name, both set in getView. The number goes to a shared field because the positive button's
     * listener receives the dialog button, not this view.
     */
    View.OnClickListener callClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String phoneNumber = (String)v.getTag();
            String name = (String)v.getContentDescription();
            Variables.SelectedPhoneNumber = phoneNumber;
            alertDialog = new AlertDialog(fragment.getActivity());
            alertDialog.setTitle(fragment.getString(R.string.app_name));
            // Unprefixed R here is com.belretia.library.R, so app_name comes from that library.
            String title = String.format(fragment.getString(com.norledor.nmc.smartnashik.R.string.alert_emergency), name);
            alertDialog.setMessage(title);
            alertDialog.setPositiveButton(fragment.getString(com.norledor.nmc.smartnashik.R.string.caption_ok), dialClickListener);
            alertDialog.setNegativeButton(fragment.getString(com.norledor.nmc.smartnashik.R.string.caption_cancel), null);
            alertDialog.show();
        }
    };
    View.OnClickListener dialClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            alertDialog.dismiss();
            // ACTION_DIAL opens the dialer with the number filled in; the user still has to place
            // the call.
            Intent callIntent = new Intent(Intent.ACTION_DIAL);
            callIntent.setData(Uri.parse("tel:"+ Variables.SelectedPhoneNumber));
            fragment.getActivity().startActivity(callIntent);
        }
    };
    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // Rows may be recycled, so on each bind every section below is either made visible with
        // fresh text or set to gone.
        View mView = view;
        if(mView == null){
            LayoutInflater inflater = (LayoutInflater)fragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mView = inflater.inflate(com.norledor.nmc.smartnashik.R.layout.contact_list_item, null);
        }

        String address=  "";
        String name = "";
        String description = "";

        PhoneBookItem phoneBookItem = phoneBookItems.get(position);

        // For "en" the English fields are used. For "hi" the Marathi fields are used, each falling
        // back to its English field when blank; for example, a blank AddressMarathi shows Address.
        // Any other language leaves all three empty, so the name shows blank and the address and
        // description are hidden.
        if(Variables.SelectedLanguage.equalsIgnoreCase("en"))
        {
            name = phoneBookItem.Name;
            description = phoneBookItem.Description;
            address = phoneBookItem.Address;
        }
        else if(Variables.SelectedLanguage.equalsIgnoreCase("hi"))
        {
            name = phoneBookItem.NameMarathi;
            description = phoneBookItem.DescriptionMarathi;
            address = phoneBookItem.AddressMarathi;

            if(ValidationHelper.isNullOrBlank(name))
                name = phoneBookItem.Name;
            if(ValidationHelper.isNullOrBlank(description))
                description = phoneBookItem.Description;
            if(ValidationHelper.isNullOrBlank(address))
                address = phoneBookItem.Address;
        }

        ((TextView)mView.findViewById(com.norledor.nmc.smartnashik.R.id.contactNameTextView)).setText(name);

        LinearLayout contactNumberLayout = (LinearLayout)mView.findViewById(com.norledor.nmc.smartnashik.R.id.contactNumberLayout);
        if(ValidationHelper.isNullOrBlank(phoneBookItem.Telephone) == false) {
            contactNumberLayout.setVisibility(View.VISIBLE);
            ((TextView) mView.findViewById(com.norledor.nmc.smartnashik.R.id.contactNumberTextView)).setText(phoneBookItem.Telephone);
            // Both call buttons share callClickListener; each carries its own number in the tag
            // and the chosen name as content description.
            ImageView callButton = (ImageView) mView.findViewById(com.norledor.nmc.smartnashik.R.id.callButtonFloatSmall);
            callButton.setTag(phoneBookItem.Telephone);
            callButton.setContentDescription(name);
            callButton.setOnClickListener(callClickListener);
        }
        else {
            contactNumberLayout.setVisibility(View.GONE);
        }

        LinearLayout alternateLayout = (LinearLayout) mView.findViewById(com.norledor.nmc.smartnashik.R.id.alternateLayout);
        if(ValidationHelper.isNullOrBlank(phoneBookItem.AlternateContactNumber) == false) {
            alternateLayout.setVisibility(View.VISIBLE);
            ((TextView) mView.findViewById(com.norledor.nmc.smartnashik.R.id.alternateTextView)).setText(phoneBookItem.AlternateContactNumber);
            ImageView callButton = (ImageView) mView.findViewById(com.norledor.nmc.smartnashik.R.id.alternateButtonFloatSmall);
            callButton.setTag(phoneBookItem.AlternateContactNumber);
            callButton.setContentDescription(name);
            callButton.setOnClickListener(callClickListener);
        }
        else
            alternateLayout.setVisibility(View.GONE);

        if(ValidationHelper.isNullOrBlank(phoneBookItem.Fax) == false) {
            ((TextView) mView.findViewById(com.norledor.nmc.smartnashik.R.id.faxTextView)).setText(phoneBookItem.Fax);
            mView.findViewById(com.norledor.nmc.smartnashik.R.id.faxLayout).setVisibility(View.VISIBLE);
        }
        else
            mView.findViewById(com.norledor.nmc.smartnashik.R.id.faxLayout).setVisibility(View.GONE);

        // The email listener reads the address back from this text view, so the text set here is
        // what EmailManager receives.
        if(ValidationHelper.isNullOrBlank(phoneBookItem.Email) == false) {
            TextView emailTextView = ((TextView) mView.findViewById(com.norledor.nmc.smartnashik.R.id.emailTextView));
            emailTextView.setText(phoneBookItem.Email);
            emailTextView.setVisibility(View.VISIBLE);
            emailTextView.setOnClickListener(emailClickListener);
        }
        else
            mView.findViewById(com.norledor.nmc.smartnashik.R.id.emailTextView).setVisibility(View.GONE);

        // The address and its caption are shown or hidden together, using the language-chosen
        // value rather than always the English one.
        if(ValidationHelper.isNullOrBlank(address) == false) {
            ((TextView) mView.findViewById(com.norledor.nmc.smartnashik.R.id.addressTextView)).setText(address);
            mView.findViewById(com.norledor.nmc.smartnashik.R.id.addressTextView).setVisibility(View.VISIBLE);
            mView.findViewById(com.norledor.nmc.smartnashik.R.id.captionAddressTextView).setVisibility(View.VISIBLE);
        }
        else
        {
            mView.findViewById(com.norledor.nmc.smartnashik.R.id.addressTextView).setVisibility(View.GONE);
            mView.findViewById(com.norledor.nmc.smartnashik.R.id.captionAddressTextView).setVisibility(View.GONE);
        }

        if(ValidationHelper.isNullOrBlank(description) == false) {
            ((TextView) mView.findViewById(com.norledor.nmc.smartnashik.R.id.descriptionTextView)).setText(description);
            mView.findViewById(com.norledor.nmc.smartnashik.R.id.descriptionTextView).setVisibility(View.VISIBLE);
            mView.findViewById(com.norledor.nmc.smartnashik.R.id.captionInfoTextView).setVisibility(View.VISIBLE);
        }
        else
        {
            mView.findViewById(com.norledor.nmc.smartnashik.R.id.descriptionTextView).setVisibility(View.GONE);
            mView.findViewById(com.norledor.nmc.smartnashik.R.id.captionInfoTextView).setVisibility(View.GONE);
        }
        return mView;
    }
    /**
     * Sends to whatever address the tapped text view shows.
     */
    View.OnClickListener emailClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TextView emailTextView = (TextView)v;
            String emailId = emailTextView.getText().toString();
            EmailManager.SendEmail(fragment.getActivity(), emailId);
        }
    };
}
