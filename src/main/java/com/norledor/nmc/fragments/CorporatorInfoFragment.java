/*
 * Shows the details of Variables.SelectedCorporator: photo, name, party, ward, phone numbers, fax,
 * email, address and description. onCreateView hides the row of each blank field and fills in the
 * rest. For "hi" it prefers the Marathi name and address, falling back to the English ones. Each
 * call button carries its number in the view tag and the corporator's name in its content
 * description. callButtonClickListener stores that number in Variables.SelectedPhoneNumber and
 * shows a confirm dialog. The dialog's OK runs dialClickListener, which opens the dialer with the
 * stored number. imageLoadingListener shows the progress bar while the photo loads.
 */
package com.norledor.nmc.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.norledor.nmc.common.Variables;
import com.norledor.nmc.dialogs.AlertDialog;
import com.norledor.nmc.helpers.EmailManager;
import com.norledor.nmc.helpers.ValidationHelper;
import com.norledor.nmc.smartnashik.R;

/**
 * Fragment to display the corporator information
 * 
 */
public class CorporatorInfoFragment extends Fragment {

	ProgressBar imageLoadingProgressBar;
	/**
	 * Kept as a field so dialClickListener can dismiss the dialog that callButtonClickListener
	 * created.
	 */
	AlertDialog alertDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_corporator_info,
				container, false);

		ImageView corporatorImageView = rootView
				.findViewById(R.id.corporatorImageView);
		imageLoadingProgressBar = rootView
				.findViewById(R.id.imageLoadingProgressBar);

		// Loads the photo asynchronously. The progress bar is assigned just above because the
		// listener's callbacks use it.
		Variables.imageLoader.displayImage(Variables.SelectedCorporator.ImageURL,
				corporatorImageView, Variables.options, imageLoadingListener);

		// Name and address stay empty for languages other than "en" and "hi". An empty address
		// then hides its row further down.
		String name = "";
		String address = "";
		if (Variables.SelectedLanguage.equalsIgnoreCase("en")) {
			name = Variables.SelectedCorporator.Name;
			address = Variables.SelectedCorporator.Address;
		} else if (Variables.SelectedLanguage
				.equalsIgnoreCase("hi")) {
			name = Variables.SelectedCorporator.NameMarathi;
			// If NameMarathi is blank, the English Name is used; the same fallback applies to the
			// address below.
			if (ValidationHelper
					.isNullOrBlank(Variables.SelectedCorporator.NameMarathi)) {
				name = Variables.SelectedCorporator.Name;
			}
			address = Variables.SelectedCorporator.AddressMarathi;
			if (ValidationHelper
					.isNullOrBlank(Variables.SelectedCorporator.AddressMarathi)) {
				address = Variables.SelectedCorporator.Address;
			}
		}

		((TextView) rootView.findViewById(R.id.corporatorNameTextView))
				.setText(name);

		if (!ValidationHelper
				.isNullOrBlank(Variables.SelectedCorporator.Party)) {
			((TextView) rootView.findViewById(R.id.partyTextView))
					.setText(Variables.SelectedCorporator.Party);
			rootView.findViewById(R.id.partyLayout)
					.setVisibility(View.VISIBLE);
		} else {
			rootView.findViewById(R.id.partyLayout)
					.setVisibility(View.GONE);
		}

		TextView electedWardNumberTextView = rootView
				.findViewById(R.id.electedWardNumberTextView);
		if (!ValidationHelper
				.isNullOrBlank(Variables.SelectedCorporator.WardNo)) {
			// Inserts the ward number into the caption string resource's format.
			electedWardNumberTextView.setText(String.format(
					getString(R.string.caption_ward_number),
					Variables.SelectedCorporator.WardNo));
			electedWardNumberTextView.setVisibility(View.VISIBLE);
		} else {
			electedWardNumberTextView.setVisibility(View.GONE);
		}

		LinearLayout mobileLayout = rootView
				.findViewById(R.id.mobileLayout);
		if (!ValidationHelper
				.isNullOrBlank(Variables.SelectedCorporator.MobileNumber)) {
			mobileLayout.setVisibility(View.VISIBLE);
			TextView mobileTextView = rootView
					.findViewById(R.id.mobileTextView);
			mobileTextView.setText(Variables.SelectedCorporator.MobileNumber);
			ImageView callButton = rootView
					.findViewById(R.id.callButtonFloatSmall);
			// This listener is shared by the mobile, alternate and landline buttons. The tag holds
			// the number to dial, and the content description holds the name shown in the confirm
			// dialog.
			callButton.setTag(Variables.SelectedCorporator.MobileNumber);
			callButton.setContentDescription(Variables.SelectedCorporator.Name);
			callButton.setOnClickListener(callButtonClickListener);
		} else {
			mobileLayout.setVisibility(View.GONE);
		}

		LinearLayout alternateMobileLayout = rootView
				.findViewById(R.id.alternateMobileLayout);
		if (!ValidationHelper
				.isNullOrBlank(Variables.SelectedCorporator.AlternateMobileNumber)) {
			alternateMobileLayout.setVisibility(View.VISIBLE);
			((TextView) rootView.findViewById(R.id.alternateMobileTextView))
					.setText(Variables.SelectedCorporator.AlternateMobileNumber);
			ImageView callButton = rootView
					.findViewById(R.id.alternateCallButtonFloatSmall);
			callButton
					.setTag(Variables.SelectedCorporator.AlternateMobileNumber);
			callButton.setContentDescription(Variables.SelectedCorporator.Name);
			callButton.setOnClickListener(callButtonClickListener);
		} else {
			alternateMobileLayout.setVisibility(View.GONE);
		}

		LinearLayout landlineLayout = rootView
				.findViewById(R.id.landlineLayout);
		if (!ValidationHelper
				.isNullOrBlank(Variables.SelectedCorporator.Landline)) {
			landlineLayout.setVisibility(View.VISIBLE);
			((TextView) rootView.findViewById(R.id.landlineTextView))
					.setText(Variables.SelectedCorporator.Landline);
			ImageView callButton = rootView
					.findViewById(R.id.landlineCallButtonFloatSmall);
			callButton.setTag(Variables.SelectedCorporator.Landline);
			callButton.setContentDescription(Variables.SelectedCorporator.Name);
			callButton.setOnClickListener(callButtonClickListener);
		} else {
			landlineLayout.setVisibility(View.GONE);
		}

		if (!ValidationHelper.isNullOrBlank(Variables.SelectedCorporator.Fax)) {
			((TextView) rootView.findViewById(R.id.faxTextView))
					.setText(Variables.SelectedCorporator.Fax);
			rootView.findViewById(R.id.faxLayout)
					.setVisibility(View.VISIBLE);
		} else {
			rootView.findViewById(R.id.faxLayout)
					.setVisibility(View.GONE);
		}

		// The email text itself is tappable, and emailClickListener uses the displayed text as the
		// address.
		if (!ValidationHelper.isNullOrBlank(Variables.SelectedCorporator.Email)) {
			TextView emailTextView = rootView
					.findViewById(R.id.emailTextView);
			emailTextView.setText(Variables.SelectedCorporator.Email);
			emailTextView.setVisibility(View.VISIBLE);
			emailTextView.setOnClickListener(emailClickListener);
		} else {
			rootView.findViewById(R.id.emailTextView)
					.setVisibility(View.GONE);
		}

		// Show/Hide address and description base on text
		if (!ValidationHelper.isNullOrBlank(address)) {
			((TextView) rootView.findViewById(R.id.addressTextView))
					.setText(address);
			rootView.findViewById(R.id.addressTextView)
					.setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.captionAddressTextView)
					.setVisibility(View.VISIBLE);
		} else {
			rootView.findViewById(R.id.addressTextView)
					.setVisibility(View.GONE);
			rootView.findViewById(R.id.captionAddressTextView)
					.setVisibility(View.GONE);
		}

		if (!ValidationHelper
				.isNullOrBlank(Variables.SelectedCorporator.Description)) {
			((TextView) rootView.findViewById(R.id.descriptionTextView))
					.setText(Variables.SelectedCorporator.Description);
			rootView.findViewById(R.id.descriptionTextView)
					.setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.captionInfoTextView)
					.setVisibility(View.VISIBLE);
		} else {
			rootView.findViewById(R.id.descriptionTextView)
					.setVisibility(View.GONE);
			rootView.findViewById(R.id.captionInfoTextView)
					.setVisibility(View.GONE);
		}
		return rootView;
	}

	OnClickListener callButtonClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Reads the number and name that onCreateView attached to the tapped button.
			String phoneNumber = (String) v.getTag();
			String contactName = (String) v.getContentDescription();
			// Stored in shared state because dialClickListener runs later, after OK is pressed,
			// and reads it from there.
			Variables.SelectedPhoneNumber = phoneNumber;
			alertDialog = new AlertDialog(getActivity());
			alertDialog.setTitle(getString(com.belretia.library.R.string.app_name));
			alertDialog.setMessage(String.format(
					getString(R.string.alert_emergency), contactName));
			alertDialog.setPositiveButton(getString(R.string.caption_ok),
					dialClickListener);
			alertDialog.setNegativeButton(getString(R.string.caption_cancel),
					null);
			alertDialog.show();
		}
	};

	OnClickListener dialClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			alertDialog.dismiss();
			// ACTION_DIAL opens the dialer with the number filled in; the user still has to start
			// the call.
			Intent phoneCallIntent = new Intent(Intent.ACTION_DIAL);
			phoneCallIntent.setData(Uri.parse("tel:"
					+ Variables.SelectedPhoneNumber));
			getActivity().startActivity(phoneCallIntent);
		}
	};

	/**
	 * Shows the progress bar when loading starts and hides it when loading either fails or
	 * completes.
	 */
	SimpleImageLoadingListener imageLoadingListener = new SimpleImageLoadingListener() {
		@Override
		public void onLoadingStarted(String imageUri, View view) {
			imageLoadingProgressBar.setVisibility(View.VISIBLE);
		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
			imageLoadingProgressBar.setVisibility(View.GONE);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			imageLoadingProgressBar.setVisibility(View.GONE);
		}
	};

	OnClickListener emailClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			TextView emailTextView = (TextView) v;
			EmailManager
					.SendEmail(getActivity(), emailTextView.getText().toString());
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		
		// Records this screen's index in shared state on every resume.
		Variables.SelectedFragmentIndex = 10;
	}
}
