/*
 * Shows one administration contact, read from the shared Variables.adminContact, as a dialog
 * pinned to the bottom of the screen. onCreateView picks the text fields by
 * Variables.SelectedLanguage and hides each row whose value is null or blank. It wires the phone
 * icons to callClickListener and the email text to emailClickListener. A call tap stores the
 * number in Variables.SelectedPhoneNumber and opens a confirmation AlertDialog. Its positive
 * button runs dialClickListener, which reads that shared number back and opens the dialer.
 */
package com.norledor.nmc.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norledor.nmc.common.Variables;
import com.norledor.nmc.dialogs.AlertDialog;
import com.norledor.nmc.entities.AdministrationContact;
import com.norledor.nmc.helpers.EmailManager;
import com.norledor.nmc.helpers.ValidationHelper;
import com.norledor.nmc.smartnashik.R;

public class AdministrationContactDetailFragment extends DialogFragment {

    /**
     * Kept as a field because dialClickListener must dismiss the dialog that callClickListener
     * built.
     */
    AlertDialog alertDialog;
    View rootView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Window settings are applied here, after the view exists: bottom edge, full width, height
        // of its content, and the DialogAnimation style.
        getDialog().getWindow().setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.FILL_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.windowAnimations = R.style.DialogAnimation;
        getDialog().getWindow().setAttributes(params);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // requestFeature has to be called before the window content is set, so it comes before the
        // layout is inflated; it removes the title bar.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        rootView = inflater.inflate(R.layout.administration_detail_layout, container, false);

        // Start as empty strings, so a language other than "en" or "hi" leaves the name hidden and
        // the designation and department labels empty.
        String fullName = "";
        String category = "";
        String department = "";

        final AdministrationContact contact = Variables.adminContact;

        if (Variables.SelectedLanguage.equalsIgnoreCase("en")) {
            // For "en", each English field is copied only when it is not blank.
            if (!ValidationHelper.isNullOrBlank(contact.FirstName))
                fullName = contact.FirstName + " " + contact.LastName;
            if (!ValidationHelper.isNullOrBlank(contact.Designation))
                category = contact.Designation;
            if (!ValidationHelper.isNullOrBlank(contact.Department))
                department = contact.Department;
        } else if (Variables.SelectedLanguage.equalsIgnoreCase("hi")) {

            // Null Marathi parts become empty strings before joining. A first name of "Ram" with a
            // null last name gives "Ram ", which trims to "Ram". If both are null the join is " ",
            // which trims to "" and falls back to the English name.
            fullName = (contact.FirstNameMarathi == null ? "" : contact.FirstNameMarathi) + " "
                    + (contact.LastNameMarathi == null ? "" : contact.LastNameMarathi);
            fullName = fullName.trim();
            if (ValidationHelper.isNullOrBlank(fullName))
                fullName = contact.FirstName + " " + contact.LastName;

            category = contact.DesignationMarathi;
            department = contact.DepartmentMarathi;

            // Designation and department each fall back to their English value independently when
            // the Marathi one is blank.
            if (ValidationHelper.isNullOrBlank(category))
                category = contact.Designation;

            if (ValidationHelper.isNullOrBlank(department))
                department = contact.Department;
        }

        TextView fullNameTextView = rootView.findViewById(R.id.fullNameTextView);
        if (!ValidationHelper.isNullOrBlank(fullName)) {
            fullNameTextView.setText(fullName);
            fullNameTextView.setVisibility(View.VISIBLE);
        } else
            fullNameTextView.setVisibility(View.GONE);

        TextView categoryTitleTextView = rootView.findViewById(R.id.categoryTitleTextView);
        categoryTitleTextView.setText(category);

        TextView departmentTextView = rootView.findViewById(R.id.departmentTextView);
        departmentTextView.setText(department);

        LinearLayout contactNumberLayout = rootView.findViewById(R.id.contactNumberLayout);
        // Each number row follows the same pattern. The call icon stores the number as its tag and
        // the designation as its content description, and callClickListener reads both back, so
        // one listener serves all three rows.
        if (!ValidationHelper.isNullOrBlank(contact.Phone)) {
            contactNumberLayout.setVisibility(View.VISIBLE);

            ((TextView) rootView.findViewById(R.id.contactNumberTextView)).setText(contact.Phone);

            ImageView smallFloat = rootView.findViewById(R.id.callButtonFloatSmall);
            smallFloat.setTag(contact.Phone);
            smallFloat.setContentDescription(contact.Designation);
            smallFloat.setOnClickListener(callClickListener);

        } else {
            contactNumberLayout.setVisibility(View.GONE);
        }

        LinearLayout mobileNumberLayout = rootView.findViewById(R.id.mobileNumberLayout);
        if (!ValidationHelper.isNullOrBlank(contact.Mobile)) {
            mobileNumberLayout.setVisibility(View.VISIBLE);

            ((TextView) rootView.findViewById(R.id.mobileNumberTextView)).setText(contact.Mobile);

            ImageView smallFloat = rootView.findViewById(R.id.callMobileButtonFloatSmall);
            smallFloat.setTag(contact.Mobile);
            smallFloat.setContentDescription(contact.Designation);
            smallFloat.setOnClickListener(callClickListener);
        } else {
            mobileNumberLayout.setVisibility(View.GONE);
        }

        LinearLayout alternateNumberLayout = rootView.findViewById(R.id.alternateLayout);
        if (!ValidationHelper.isNullOrBlank(contact.AlternateContactNumber)) {
            alternateNumberLayout.setVisibility(View.VISIBLE);

            ((TextView) rootView.findViewById(R.id.alternateTextView)).setText(contact.AlternateContactNumber);

            ImageView smallFloat = rootView.findViewById(R.id.alternateCallButtonFloatSmall);
            smallFloat.setTag(contact.AlternateContactNumber);
            smallFloat.setContentDescription(contact.Designation);
            smallFloat.setOnClickListener(callClickListener);
        } else {
            alternateNumberLayout.setVisibility(View.GONE);
        }

        // Fax is display only and has no click handler.
        if (!ValidationHelper.isNullOrBlank(contact.Fax)) {
            ((TextView) rootView.findViewById(R.id.faxTextView)).setText(contact.Fax);
            rootView.findViewById(R.id.faxLayout).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.faxLayout).setVisibility(View.GONE);
        }

        // The email text view is itself the tap target, so the address sent is whatever text it
        // shows.
        if (!ValidationHelper.isNullOrBlank(contact.Email)) {
            TextView emailTextView = rootView.findViewById(R.id.emailTextView);
            emailTextView.setText(contact.Email);
            emailTextView.setVisibility(View.VISIBLE);

            emailTextView.setOnClickListener(emailClickListener);
        } else {
            rootView.findViewById(R.id.emailTextView).setVisibility(View.GONE);
        }

        return rootView;
    }

    /**
     * Reads the number and designation from the tapped icon and saves the number in
     * Variables.SelectedPhoneNumber for dialClickListener. It then asks for confirmation with the
     * designation formatted into the alert_emergency message. Cancel has no listener.
     */
    View.OnClickListener callClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            String phoneNumber = (String) v.getTag();
            String designation = (String) v.getContentDescription();
            Variables.SelectedPhoneNumber = phoneNumber;

            alertDialog = new AlertDialog(getActivity());
            alertDialog.setTitle(getString(com.belretia.library.R.string.app_name));
            alertDialog.setMessage(String.format(getString(R.string.alert_emergency), designation));
            alertDialog.setPositiveButton(getString(R.string.caption_ok), dialClickListener);
            alertDialog.setNegativeButton(getString(R.string.caption_cancel), null);
            alertDialog.show();
        }
    };

    /**
     * ACTION_DIAL only opens the dialer with the number filled in; the user still places the call.
     * The number comes from the shared variable, so it is the one stored by the most recent call
     * tap.
     */
    View.OnClickListener dialClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            alertDialog.dismiss();
            Intent callIntent = new Intent(Intent.ACTION_DIAL);
            callIntent.setData(Uri.parse("tel:" + Variables.SelectedPhoneNumber));
            getActivity().startActivity(callIntent);
        }
    };

    /**
     * The address is the displayed text, which onCreateView set to contact.Email.
     */
    View.OnClickListener emailClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TextView emailTextView = (TextView) v;
            EmailManager.SendEmail(getActivity(), emailTextView.getText().toString());
        }
    };
}
