/*
 * Collects a complaint through a form, validates it, stores it through ComplaintManager and then
 * starts DataUploadService. onCreateView fills four spinners, each with a placeholder at position
 * 0, from shared Variables data, resource arrays and CorporationManager wards, and prefills the
 * user fields from Variables.AppUserData. Choosing a complaint department rebuilds the typical
 * complaint list, and picking the "other" entry reveals a typed title and a second department
 * spinner; buildRegisterComplaint later reads whichever controls are visible. A LocationFinder,
 * started once location services are on, feeds GPS fixes into latitude and longitude and
 * reverse-geocodes an address into the location field, and the lifecycle callbacks forward start,
 * resume, pause and stop to it. The camera button stores the target image Uri in
 * Variables.fileUri, whose file name ends up in the complaint.
 */
package com.norledor.nmc.fragments;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.norledor.nmc.bl.ComplaintManager;
import com.norledor.nmc.bl.CorporationManager;
import com.norledor.nmc.bl.NotificationManager;
import com.norledor.nmc.common.AppLogging;
import com.norledor.nmc.common.Connectivity;
import com.norledor.nmc.common.Constants;
import com.norledor.nmc.common.Variables;
import com.norledor.nmc.dialogs.AlertDialog;
import com.norledor.nmc.entities.ComplaintDepartment;
import com.norledor.nmc.entities.RegisterComplaint;
import com.norledor.nmc.entities.Ward;
import com.norledor.nmc.helpers.ValidationHelper;
import com.norledor.nmc.location.LocationFinder;
import com.norledor.nmc.location.onGPSLocationChangeListener;
import com.norledor.nmc.services.DataUploadService;
import com.norledor.nmc.smartnashik.R;
import com.norledor.nmc.smartnashik.WelcomeViewActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class RegisterComplaintFragment extends Fragment{
	
	View rootView;
	TextView nameTextView;
	TextView emailEditText;
	TextView contactNumberTextView;
	Spinner complaintDepartmentSpinner;
	Spinner typicalComplaintSpinner;
	Spinner departmentSpinner;
	Spinner wardSpinner;
	EditText landmarkEditText;
	EditText locationEditText;
	EditText pincodeEditText;
	EditText complaintTitleEditText;
	EditText complaintDetailEditText;
	FloatingActionButton takePictureButton;
	Button cancelButton;
	Button submitButton;
	ImageView previewImageView;
	ProgressDialog progressDialog;
	String[] typicalComplaints;
	String[] complaintDepartmentIds;
	String[] departments;
	String[] departmentIds;
	/**
	 * Backing list of typicalComplaintAdapter; the listeners change it in place and then call
	 * notifyDataSetChanged, and index 0 holds the select-complaint caption after every rebuild.
	 */
	List<String> typicalComplaintItems;
	/**
	 * Wards in spinner order; ward spinner position p maps to wards.get(p - 1) because position 0
	 * is the placeholder.
	 */
	List<Ward> wards;
	
	NotificationManager notificationManager = new NotificationManager();
	ComplaintManager complaintManager = new ComplaintManager();
	ArrayAdapter<String> typicalComplaintAdapter;
	/**
	 * Set by the first failing validator in a pass so only that field takes focus; validateForm
	 * clears it before each pass.
	 */
	boolean hasRequestedFocus = false;
	/**
	 * Last GPS fix; both stay 0 until updateLocationAddress receives a non-null location, and
	 * buildRegisterComplaint copies them as they are.
	 */
	double longitude = 0;
	double latitude = 0;
	LocationFinder locationFinder;
	AlertDialog alertDialog;

	public RegisterComplaintFragment()
	{
		// onCreateView clears and reseeds this list, so the adapter created there starts with only
		// the caption.
		typicalComplaintItems = new ArrayList<String>();
	}
	
	/**
	 * Hides the soft keyboard on any touch of a spinner; returning false leaves the event
	 * unconsumed so the spinner still opens its dropdown.
	 */
	@SuppressLint("ClickableViewAccessibility") 
	View.OnTouchListener spinnerTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View arg0, MotionEvent arg1) {
			Variables.hideSoftKeyboard(getActivity());
			return false;
		}		
	};
	
	/**
	 * Written by showLocationHelpDialog on a background thread and read in the Runnable it posts
	 * to the UI thread.
	 */
	boolean locationServicesEnabled = false;
	View.OnClickListener gpsSettingsListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Dismisses the prompt first, then asks the host to open location settings; with any
			// other host only the dismissal happens.
			alertDialog.dismiss();
			if(getActivity() instanceof WelcomeViewActivity)
			{
				((WelcomeViewActivity) getActivity()).StartLocationSettings();
			}
		}
	};
	
	OnItemSelectedListener departmentSelectedListener = new OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> spinner, View view,
				int position, long id) {
			// Position 0 is the placeholder, so a real department at position p is
			// Variables.lstComplaintDepartments.get(p - 1); for example position 3 reads index 2.
			if(position > 0)
			{
				typicalComplaintItems.clear();
				
				ComplaintDepartment department = Variables.lstComplaintDepartments.get(position - 1);
				List<String> typicalComplaints = department.lstTypicalComplaints;
				// With typical complaints the user picks from the spinner; with none (null or
				// empty) the list keeps only the caption, the spinner is hidden and the typed
				// title is shown instead.
				if(typicalComplaints != null && typicalComplaints.size() > 0)
				{
					typicalComplaintItems.addAll(typicalComplaints);
					complaintTitleEditText.setVisibility(View.GONE);
					typicalComplaintSpinner.setVisibility(View.VISIBLE);
				}
				else
				{
					complaintTitleEditText.setVisibility(View.VISIBLE);
					typicalComplaintSpinner.setVisibility(View.GONE);
				}
				
				// The caption is inserted after the entries so it lands at index 0, which
				// validateComplaintTitle treats as no choice.
				typicalComplaintItems.add(0, getString(R.string.caption_select_complaint));
			}
			else
			{
				typicalComplaintItems.clear();
				typicalComplaintItems.add(0, getString(R.string.caption_select_complaint));
				complaintTitleEditText.setVisibility(View.GONE);
				typicalComplaintSpinner.setVisibility(View.VISIBLE);
			}
			
			
			// The adapter wraps typicalComplaintItems, so it must be told after the in-place
			// changes above or the dropdown shows stale rows.
			typicalComplaintAdapter.notifyDataSetChanged();
			
			Spinner currentSpinner = (Spinner)spinner;
			// Restores the normal background, clearing any invalid marker markSpinnerInvalid set
			// on this spinner.
			setNormalSpinnerBackground(currentSpinner);
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
			
		}		
	};
	
	OnItemSelectedListener typicalComplaintSelectedListener = new OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> spinner, View view,
				int position, long id) {
			// This compares the entry shown at the selected position with the "other" caption.
			if(typicalComplaintItems.get(position).equalsIgnoreCase(getString(R.string.caption_other)))
			{
				// Only the "other" entry shows the extra department spinner, its caption and the
				// typed title; buildRegisterComplaint then takes the typed title and, if one is
				// picked, this department's id.
				departmentSpinner.setVisibility(View.VISIBLE);
				complaintTitleEditText.setVisibility(View.VISIBLE);
				
				TextView departmentCaptionTextView = rootView.findViewById(R.id.captionDepartmentTextView);
				departmentCaptionTextView.setVisibility(View.VISIBLE);
			}
			else
			{
				complaintTitleEditText.setVisibility(View.GONE);
				departmentSpinner.setVisibility(View.GONE);
				
				TextView departmentCaptionTextView = rootView.findViewById(R.id.captionDepartmentTextView);
				departmentCaptionTextView.setVisibility(View.GONE);
				
			}
			
			// Every selection change clears the typed title, its error and the extra department
			// choice, so a value from an earlier "other" pick is not carried over.
			complaintTitleEditText.setText("");
			complaintTitleEditText.setError(null);
			departmentSpinner.setSelection(0);
			
			Spinner currentSpinner = (Spinner)spinner;
			setNormalSpinnerBackground(currentSpinner);
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
			
		}
		
	};
	
	OnItemSelectedListener wardSelectedListener = new OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> spinner, View view,
				int arg2, long arg3) {
			
			// Selecting any ward, even the placeholder, clears the invalid background;
			// validateWard sets it again on the next submit.
			Spinner currentSpinner = (Spinner)spinner;
			setNormalSpinnerBackground(currentSpinner);
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
			
		}
		
	};
	
	OnItemSelectedListener departmentSpinnerSelectedListener = new OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> spinner, View arg1,
				int arg2, long arg3) {
			
			// Same background reset as the other spinners.
			Spinner currentSpinner = (Spinner)spinner;
			setNormalSpinnerBackground(currentSpinner);
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
			
		}
		
	};
	
	View.OnClickListener buttonClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			// One listener serves the three buttons, dispatching on view id.
			int id = view.getId();
			
			switch(id)
			{
				case R.id.takePictureButton:
					
					// Without a camera only a toast is shown and Variables.fileUri stays
					// unchanged.
					if(isDeviceSupportCamera())
					{
						captureImage();
					}
					else
					{
						Toast.makeText(getActivity(), getString(R.string.camera_not_available), Toast.LENGTH_LONG).show();
					}
					
					break;
				
				case R.id.submitButton:
					submitComplaint();
					break;
					
				case R.id.cancelButton:
					goBack();
					break;
			}
		}		
	};
	
	DialogInterface.OnClickListener exitDialogListener = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Drops the pending image Uri before leaving, so a later complaint built from
			// Variables.fileUri does not pick up this image.
			Variables.fileUri = null;
			getActivity().onBackPressed();
		}
	};
	
	private void captureImage() {
		// Request code 100 goes through the activity's startActivityForResult, so the result is
		// delivered to the host activity's onActivityResult, not this fragment's.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		// The Uri is kept in shared Variables before launch so its path is still known when
		// buildRegisterComplaint reads the image name.
		Variables.fileUri = getOutputMediaUri(1); // create
																// a file to
																// save the
																// image
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Variables.fileUri); // set the
																		// image
																		// file
																		// name

		// start the image capture Intent
		getActivity().startActivityForResult(intent, 100);
	}

	private boolean isDeviceSupportCamera() {
		if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Makes the preview visible with the given bitmap and gives it focus; it only touches views,
	 * so it needs onCreateView to have run and must be called on the UI thread.
	 */
	public void UpdatePreviewImage(Bitmap imageBmap)
	{
		previewImageView.setImageBitmap(imageBmap);
		previewImageView.setVisibility(View.VISIBLE);
		previewImageView.requestFocus();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_register_complaint, container, false);
		
		// Department labels follow Variables.lstComplaintDepartments order after a placeholder at
		// 0, matching the p - 1 lookups in the listener and buildRegisterComplaint.
		List<String> departmentItems = new ArrayList<String>();
		departmentItems.add(0, "--- Select Department ---");
		for(ComplaintDepartment department : Variables.lstComplaintDepartments)
		{
			departmentItems.add(department.DepartmentName);
		}
		
		typicalComplaintItems.clear();
		typicalComplaintItems.add(0, getString(R.string.caption_select_complaint));
		typicalComplaints = getResources().getStringArray(R.array.typical_complaints);
		complaintDepartmentIds = getResources().getStringArray(R.array.complaint_department_id);
		// departments feeds the extra department spinner and departmentIds is indexed by that
		// spinner's position, so the two resource arrays must stay aligned entry for entry.
		departments = getResources().getStringArray(R.array.departments);
		departmentIds = getResources().getStringArray(R.array.department_ids);
		
		CorporationManager corporationMgr = new CorporationManager();
		wards = corporationMgr.GetNewWards();
		List<String> wardItems = new ArrayList<String>();
		// Labels read like "Ward No: 5 - Name" after a placeholder at 0, in the order GetNewWards
		// returned.
		wardItems.add(0, "--- Select Ward/Prabhag ---");
		for(Ward ward : wards)
		{
			wardItems.add("Ward No: " + ward.WardNo + " - " + ward.WardName);
		}
		
		
		nameTextView = rootView.findViewById(R.id.nameTextView);
		nameTextView.setText(Variables.AppUserData.Name);
		
		emailEditText = rootView.findViewById(R.id.emailEditText);
		emailEditText.setText(Variables.AppUserData.Email);
		// Email is hidden but still prefilled, so buildRegisterComplaint sends the stored user
		// email.
		emailEditText.setVisibility(View.GONE);
		
		contactNumberTextView = rootView.findViewById(R.id.contactNumberTextView);
		contactNumberTextView.setText(Variables.AppUserData.ContactNumber);
		
		complaintDepartmentSpinner = rootView.findViewById(R.id.complaintDepartmentSpinner);
        ArrayAdapter<String> complaintDepartmentAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, departmentItems);
        complaintDepartmentSpinner.setAdapter(complaintDepartmentAdapter);
        complaintDepartmentSpinner.setOnItemSelectedListener(departmentSelectedListener);
        complaintDepartmentSpinner.setOnTouchListener(spinnerTouchListener);
		
		typicalComplaintSpinner = rootView.findViewById(R.id.typicalComplaintSpinner);
		typicalComplaintAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, typicalComplaintItems);
		typicalComplaintSpinner.setAdapter(typicalComplaintAdapter);
		typicalComplaintSpinner.setOnItemSelectedListener(typicalComplaintSelectedListener);
		typicalComplaintSpinner.setOnTouchListener(spinnerTouchListener);
		
		departmentSpinner = rootView.findViewById(R.id.departmentSpinner);
		ArrayAdapter<String> departmentAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, departments);
		departmentSpinner.setAdapter(departmentAdapter);
		departmentSpinner.setOnItemSelectedListener(departmentSpinnerSelectedListener);
		departmentSpinner.setOnTouchListener(spinnerTouchListener);
		
		wardSpinner = rootView.findViewById(R.id.wardSpinner);
		// The ward spinner uses its own item layout; the other spinners use the platform dropdown
		// item.
		ArrayAdapter<String> wardAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item_view, wardItems);
		wardSpinner.setAdapter(wardAdapter);
		wardSpinner.setOnItemSelectedListener(wardSelectedListener);
		wardSpinner.setOnTouchListener(spinnerTouchListener);
		
		landmarkEditText = rootView.findViewById(R.id.landmarkEditText);
		locationEditText = rootView.findViewById(R.id.locationEditText);
		pincodeEditText = rootView.findViewById(R.id.pincodeEditText);
		complaintTitleEditText = rootView.findViewById(R.id.complaintTitleEditText);
		complaintDetailEditText = rootView.findViewById(R.id.complaintDetailEditText);
		takePictureButton = rootView.findViewById(R.id.takePictureButton);
		takePictureButton.setOnClickListener(buttonClickListener);
		submitButton = rootView.findViewById(R.id.submitButton);
		submitButton.setOnClickListener(buttonClickListener);
		cancelButton = rootView.findViewById(R.id.cancelButton);
		cancelButton.setOnClickListener(buttonClickListener);
		previewImageView = rootView.findViewById(R.id.previewImageView);
		
		// The location services check runs off the UI thread; showLocationHelpDialog posts its
		// view work back through runOnUiThread.
		Thread thread = new Thread()
		{
		    @Override
		    public void run() {
		    	showLocationHelpDialog();	     
		    }
		};
		thread.start();
		
		return rootView;
	}
	
	void showLocationHelpDialog()
	{
		if(getActivity() instanceof WelcomeViewActivity)
		{
			// Any host other than WelcomeViewActivity leaves the flag false, so the help dialog is
			// shown.
			locationServicesEnabled = ((WelcomeViewActivity) getActivity()).CheckLocationServices();
		}
		
		getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() 
            {
            	if(!locationServicesEnabled)
            	{
            		// A new dialog is built only when none exists or the current one is closed, so
            		// repeated checks do not stack prompts.
            		if(alertDialog == null || (alertDialog != null && !alertDialog.isShowing()))
            		{
    	        		alertDialog = new AlertDialog(getActivity());
    	        		alertDialog.setTitle(getString(com.belretia.library.R.string.app_name));
    	        		alertDialog.setMessage(getString(R.string.caption_help_location));
    	        		alertDialog.setPositiveButton(getString(R.string.caption_ok), gpsSettingsListener);
    	        		alertDialog.setNegativeButton(getString(R.string.caption_cancel), null);
    	        		alertDialog.show();
            		}
            	}
            	else if(locationFinder == null)
            	{
            		// onStart may already have created a finder, so the null check keeps a second
            		// one from being started.
            		startLocationTracking();
            	}
            }
        });
	}
	
	void updateLocationAddress(Location gpsLocation)
	{
		// Coordinates are recorded for every non-null fix; the address text is filled only when
		// the field is blank and a connection is reported.
		String addr = "";
		if(gpsLocation != null)
		{
			longitude = gpsLocation.getLongitude();
			latitude = gpsLocation.getLatitude();
			
			// an address already in the field is left as it is
			if(!ValidationHelper.isNullOrBlank(locationEditText.getText().toString()))
			{
				return;
			}
			if(!Connectivity.isConnectingToInternet(getActivity()))
			{
				return;
			}
			try
			{
				Geocoder geocoder = new Geocoder(getActivity(), Locale.getDefault());
		        // Asks for a single result and joins its first three address lines with ", ", for
		        // example "A, B, C"; with no result addr stays empty.
		        List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
		        if (addresses.size() > 0) {
		        	addr =  addresses.get(0).getAddressLine(0) + ", " + 
		        			addresses.get(0).getAddressLine(1) + ", " + 
		        			addresses.get(0).getAddressLine(2);
		        }
			}
        	catch (Exception e) {
        		// A geocoding failure is logged and leaves addr empty.
        		AppLogging.Log(getActivity(), e);
			}
		}
		
		// A null location reaches this line with an empty addr, so the field is emptied even if it
		// held text.
		locationEditText.setText(addr);
	}
	
	@SuppressLint("NewApi")
	void setNormalSpinnerBackground(Spinner spinner)
	{
		// Uses setBackground from API 16 (Jelly Bean) on and the older setBackgroundDrawable below
		// it, by the level in Constants.CURRENT_SDK.
		if(Constants.CURRENT_SDK >= Build.VERSION_CODES.JELLY_BEAN)
		{
			spinner.setBackground(getResources().getDrawable(R.drawable.spinner_selector));
		}
		else
		{
			spinner.setBackgroundDrawable(getResources().getDrawable(R.drawable.spinner_selector));
		}
	}
	
	void goBack()
	{
		getActivity().onBackPressed();
	}
	
	@SuppressLint("NewApi")
	void markSpinnerInvalid(Spinner spinner)
	{
		if(Constants.CURRENT_SDK >= Build.VERSION_CODES.JELLY_BEAN)
		{
			spinner.setBackground(getResources().getDrawable(R.drawable.invalid_spinner_selector));
		}
		else
		{
			spinner.setBackgroundDrawable(getResources().getDrawable(R.drawable.invalid_spinner_selector));
		}
		
		// Only the first invalid control of a validateForm pass takes focus.
		if(!hasRequestedFocus)
		{
			spinner.requestFocus();
			hasRequestedFocus = true;
		}
	}

	Uri getOutputMediaUri(int type) {
		// Variables.getOutputMediaFile(type) supplies the file; this only wraps it in a file Uri.
		return Uri.fromFile(Variables.getOutputMediaFile(type));
	}
	
	void submitComplaint()
	{
		// Nothing is saved when any field fails; the failing fields keep their error markers.
		if(validateForm())
        {
			// The complaint is stored before DataUploadService is started at the end of this
			// block.
			complaintManager.SaveOfflineComplaint(buildRegisterComplaint());
			
			if(progressDialog != null)
			{
				progressDialog.dismiss();
			}
			
			AlertDialog alertDialog = new AlertDialog(getActivity());
            alertDialog.setTitle(getString(com.belretia.library.R.string.app_name));
            
            String infoMsg;
            // The message differs only by whether a connection is reported right now; the
            // complaint is stored either way.
            if(Connectivity.isConnectingToInternet(getActivity()))
            {
            	infoMsg = getString(R.string.saved_complaint);
            }
            else
            {
            	infoMsg = getString(R.string.saved_complaint_no_internet);
            }
            
            alertDialog.setMessage(infoMsg);
            alertDialog.setPositiveButton(getString(R.string.caption_ok), null);
            alertDialog.show();
            
            // The fragment is left right after the dialog is shown, then the upload service is
            // started from the same activity.
            getActivity().onBackPressed();
            
            Intent serviceIntent = new Intent(getActivity(), DataUploadService.class);
            getActivity().startService(serviceIntent);
        }
	}
	
	boolean validateForm()
	{
		// Every validator runs, with no short-circuit, so all bad fields are marked at once; focus
		// goes to the first failure in call order, starting with the department spinner.
		hasRequestedFocus = false;
		boolean isDepartmentValid = validateDepartment();
		boolean isComplaintTitleValid = validateComplaintTitle();
		boolean isNameValid = validateName();
		boolean isContactNumberValid = validateContactNumber();
		boolean isWardValid = validateWard();
		boolean isLandmarkValid = validateLandmark();
		boolean isLocationValid = validateLocation();
		boolean isPincodeValid = validatePincode();
		boolean isComplaintDetailValid = validateComplaintDetail();
		
		return(isComplaintTitleValid && isNameValid && isContactNumberValid
				&& isWardValid && isLandmarkValid && isLocationValid
				&& isPincodeValid && isDepartmentValid
				&& isComplaintDetailValid);
	}

	boolean validateComplaintTitle()
	{
		// A visible typical-complaint spinner left on the caption at position 0 fails at once,
		// before the typed title is checked.
		if(typicalComplaintSpinner.getVisibility() == View.VISIBLE)
		{
			int selectdItemIndex = typicalComplaintSpinner.getSelectedItemPosition();
			if(selectdItemIndex == 0)
				{
					markSpinnerInvalid(typicalComplaintSpinner);
				return false;
			}
		}
		
		// The typed title is required whenever it is visible: for the "other" choice or for a
		// department without typical complaints.
		if(complaintTitleEditText.getVisibility() == View.VISIBLE)
		{
			if(ValidationHelper.isNullOrBlank(complaintTitleEditText.getText().toString())) 
			{
				complaintTitleEditText.setError(getString(R.string.validation_msg_complaint_title));
				if(!hasRequestedFocus)
				{
					complaintTitleEditText.requestFocus();
					hasRequestedFocus = true;
				}
				
				return false;
			}
		}
		
		return true;
	}
	
	boolean validateName()
	{
		// Name and contact number are prefilled from stored user data but still checked, so an
		// invalid stored value blocks submission.
		if(!ValidationHelper.isValidText(nameTextView.getText())) 
		{
			nameTextView.setError(getString(R.string.validation_msg_name));
			if(!hasRequestedFocus)
			{
				nameTextView.requestFocus();
				hasRequestedFocus = true;
			}
			
			return false;
		}
		
		return true;
	}
	
	boolean validateContactNumber()
	{
		if(!ValidationHelper.isValidPhoneNumber(contactNumberTextView.getText())) 
		{
			contactNumberTextView.setError(getString(R.string.validation_msg_contact_number));
			if(!hasRequestedFocus)
			{
				contactNumberTextView.requestFocus();
				hasRequestedFocus = true;
			}
			
			return false;
		}
		
		return true;
	}
	
	boolean validateWard()
	{
		// Position 0 is the placeholder label, not a ward.
		if(wardSpinner.getSelectedItemPosition() == 0)
		{
			markSpinnerInvalid(wardSpinner);
			return false;
		}
		
		return true;
	}
	
	boolean validateLandmark()
	{
		if(ValidationHelper.isNullOrBlank(landmarkEditText.getText().toString())) 
		{
			landmarkEditText.setError(getString(R.string.validation_msg_landmark));
			if(!hasRequestedFocus)
			{
				landmarkEditText.requestFocus();
				hasRequestedFocus = true;
			}
			
			return false;
		}
		
		return true;
	}
	
	boolean validateLocation()
	{
		// The field may have been filled by updateLocationAddress; only blank text fails.
		if(ValidationHelper.isNullOrBlank(locationEditText.getText().toString())) 
		{
			locationEditText.setError(getString(R.string.validation_msg_location));
			if(!hasRequestedFocus)
			{
				locationEditText.requestFocus();
				hasRequestedFocus = true;
			}
			
			return false;
		}
		
		return true;
	}
	
	boolean validatePincode()
	{
		String pincode = pincodeEditText.getText().toString();
		// Pincode is optional and blank passes. Otherwise it must be six characters starting with
		// 422 and not exactly 422000; for example 422003 passes while 411001, 42200 and 422000
		// fail.
		if(!ValidationHelper.isNullOrBlank(pincode))
		{
			if(pincode.length() != 6 || !pincode.substring(0, 3).equalsIgnoreCase("422") || pincode.equalsIgnoreCase("422000"))
			{
				pincodeEditText.setError(getString(R.string.validation_msg_pincode));
				if(!hasRequestedFocus)
				{
					pincodeEditText.requestFocus();
					hasRequestedFocus = true;
				}
				
				return false;
			}
		}
		
		return true;
	}
	
	boolean validateDepartment()
	{
		// Position 0 is the placeholder, meaning no department chosen.
		if(complaintDepartmentSpinner.getSelectedItemPosition() == 0)
		{
			markSpinnerInvalid(complaintDepartmentSpinner);
			return false;
		}
		
		return true;
	}
	
	boolean validateComplaintDetail()
	{
		if(ValidationHelper.isNullOrBlank(complaintDetailEditText.getText().toString()))
		{
			complaintDetailEditText.setError(getString(R.string.validation_msg_complaint_detail));
			if(!hasRequestedFocus)
			{
				complaintDetailEditText.requestFocus();
				hasRequestedFocus = true;
			}
			
			return false;
		}
		
		return true;
	}
	
	RegisterComplaint buildRegisterComplaint()
	{
		RegisterComplaint complaint = new RegisterComplaint();
		complaint.Latitude = latitude;
		complaint.Longitude = longitude;
		complaint.Name = nameTextView.getText().toString();
		complaint.Email = emailEditText.getText().toString();
		complaint.ContactNumber = contactNumberTextView.getText().toString();
		// Spinner positions are one past list indexes because of the placeholder, so ward position
		// 1 reads wards.get(0); validateForm keeps both positions above 0 before this runs.
		complaint.Ward = wards.get(wardSpinner.getSelectedItemPosition() - 1).WardName;
		int index = complaintDepartmentSpinner.getSelectedItemPosition();
		ComplaintDepartment department = Variables.lstComplaintDepartments.get(index - 1);
		complaint.DepartmentId = String.valueOf(department.DepartmentId);
		// A department chosen for an "other" complaint takes the place of the complaint department.
		if(departmentSpinner.getVisibility() == View.VISIBLE && departmentSpinner.getSelectedItemPosition() > 0)
		{
			// departmentIds is indexed by the raw spinner position with no -1, so entry p of
			// departmentIds must match entry p of departments.
			complaint.DepartmentId = departmentIds[departmentSpinner.getSelectedItemPosition()];
		}
		complaint.ComplaintDetails = complaintDetailEditText.getText().toString();
		complaint.Landmark = landmarkEditText.getText().toString();
		complaint.Location = locationEditText.getText().toString();
		complaint.Pincode = pincodeEditText.getText().toString();
		
		// The title comes from whichever control is visible, the typed one when both are ("other");
		// if neither is visible, ComplaintTitle is not set.
		if(typicalComplaintSpinner.getVisibility() == View.VISIBLE && complaintTitleEditText.getVisibility() != View.VISIBLE)
		{
			complaint.ComplaintTitle = typicalComplaintSpinner.getSelectedItem().toString();
		}
		else if(complaintTitleEditText.getVisibility() == View.VISIBLE)
		{
			complaint.ComplaintTitle = complaintTitleEditText.getText().toString();
		}
		
		 // Only the file name after the last '/' is kept; for example a path ending in /IMG_1.jpg
		 // gives IMG_1.jpg, and with no pending image the name is empty.
		 String imageName = "";
		 if(Variables.fileUri != null)
		 {
			 String path = Variables.fileUri.getPath();
			 imageName = path.substring(path.lastIndexOf("/") + 1);
		 }
		
		complaint.Image = imageName;
		
		// Milliseconds since the epoch, as text.
		complaint.TimeStamp = String.valueOf(new Date().getTime());
		
		return complaint;
	}
	
	void startLocationTracking()
	{
		// onInit, the change listener and onStart are called in this order; each fix goes to
		// updateLocationAddress.
		locationFinder = new LocationFinder(getActivity());
		locationFinder.onInit();
		locationFinder.setGPSLocationChangeListener(new onGPSLocationChangeListener() {
			
			@Override
			public void onLocationChanged(Location gpsLocation) {
				updateLocationAddress(gpsLocation);				
			}
		});
		locationFinder.onStart();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Records this screen's index in shared Variables on every resume.
		Variables.SelectedFragmentIndex = 19;
		if(locationFinder != null)
		{
			locationFinder.onResume();
		}		
		
		if(getActivity() instanceof WelcomeViewActivity)
		{
			((WelcomeViewActivity) getActivity()).setBackIcon();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		
		// An existing finder is restarted; otherwise tracking begins only if the host reports
		// location services on.
		if(locationFinder != null)
		{
			locationFinder.onStart();
		}
		else
		{
			boolean locServAvailable = false;
			if(getActivity() instanceof WelcomeViewActivity)
			{
				locServAvailable = ((WelcomeViewActivity) getActivity()).CheckLocationServices();
			}
			if(locServAvailable)
			{
				startLocationTracking();
			}
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		// Pause and stop are forwarded only when tracking was started.
		if(locationFinder != null)
		{
			locationFinder.onPause();
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();

		if(locationFinder != null)
		{
			locationFinder.onStop();
		}
	}

}
