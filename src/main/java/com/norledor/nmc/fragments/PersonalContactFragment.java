/*
 * Loads the saved picks from ContactManager and attaches PersonalContactListAdapter when the view
 * is built. It then reads the phone's contacts at once, or asks for permission and reads them in
 * the result callback. Save runs DeleteSavedContacts, saves each ticked contact in list order and
 * hands the list to WelcomeViewActivity. Save and Cancel both end by going back.
 */
package com.norledor.nmc.fragments;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.norledor.nmc.adapter.PersonalContactListAdapter;
import com.norledor.nmc.bl.ContactManager;
import com.norledor.nmc.common.Variables;
import com.norledor.nmc.entities.Contact;
import com.norledor.nmc.smartnashik.R;
import com.norledor.nmc.smartnashik.WelcomeViewActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user tick up to five of the device's contacts for the side drawer. Save replaces the
 * stored personal contacts and refreshes the drawer's list.
 */
public class PersonalContactFragment extends Fragment {

    /**
     * Matched in onRequestPermissionsResult; results that arrive with any other request code are
     * ignored.
     */
    static final int READ_CONTACTS_REQUEST = 2;

    /**
     * The device's contacts, one per phone number, listed by PersonalContactListAdapter.
     */
    public List<Contact> lstPhoneContact = new ArrayList<Contact>();
    /**
     * The ticked contacts, first the saved ones; PersonalContactListAdapter adds and removes them.
     */
    public List<Contact> lstSelectedContacts;

    /**
     * Keeps the stored personal contacts; the view reloads them from here each time it is built.
     */
    ContactManager contactManager = new ContactManager();
    PersonalContactListAdapter contactListAdapter;

    /**
     * Only the Save button writes anything; Cancel skips straight to going back, so the drawer is
     * updated on Save alone.
     */
    View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.saveButton) {
                contactManager.DeleteSavedContacts();
                for (Contact contact : lstSelectedContacts) {
                    contactManager.SavePersonalContact(contact);
                }
                ((WelcomeViewActivity) getActivity()).SetUpdatedContact(lstSelectedContacts);
            }
            // Reached by both buttons, so the screen closes whether or not anything was saved.
            getActivity().onBackPressed();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_personal_contact, container, false);
        // Filled before the adapter is built, because the adapter receives only this fragment and
        // reads its public lists.
        lstSelectedContacts = contactManager.GetPersonalContacts();
        contactListAdapter = new PersonalContactListAdapter(this);
        ((ListView) view.findViewById(R.id.personalContactListView)).setAdapter(contactListAdapter);
        view.findViewById(R.id.saveButton).setOnClickListener(buttonClickListener);
        view.findViewById(R.id.cancelButton).setOnClickListener(buttonClickListener);

        // With the permission already granted the list fills at once. Otherwise it stays empty
        // until the user answers the request.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED) {
            loadPhoneContacts();
        } else {
            // The drawer calls the picked contacts with ACTION_CALL, which needs CALL_PHONE.
            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE}, READ_CONTACTS_REQUEST);
        }
        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, which is READ_CONTACTS because it comes first in the
        // request array. CALL_PHONE's answer does not matter here, and a denial leaves the list
        // empty with no message.
        if (requestCode == READ_CONTACTS_REQUEST && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadPhoneContacts();
        }
    }

    /**
     * Reads the device's phone numbers with their contact names, sorted by name.
     */
    void loadPhoneContacts() {
        // Cleared first so that a second load replaces the entries rather than adding duplicates.
        lstPhoneContact.clear();
        // The Phone table has one row per number, so a contact with two numbers is listed twice.
        // Column 0 is the name and column 1 the number, following the projection order.
        Cursor cursor = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
        // A null cursor leaves the list empty, but the adapter is still notified below.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Contact contact = new Contact();
                contact.Name = cursor.getString(0);
                contact.PhoneNumber = cursor.getString(1);
                lstPhoneContact.add(contact);
            }
            cursor.close();
        }
        // Called after the cursor is closed, so the list redraws from lstPhoneContact alone.
        contactListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Records 34 each time this screen comes to the front.
        Variables.SelectedFragmentIndex = 34;
        if (getActivity() instanceof WelcomeViewActivity) {
            ((WelcomeViewActivity) getActivity()).setBackIcon();
        }
    }
}
