/*
 * Collects one complaint and hands it to the offline store. onCreate fills the name and number
 * from Variables.AppUserData, fills the department and ward spinners, and prompts to switch on GPS
 * when it is off. onStart creates a LocationFinder whose fixes arrive in onLocationChanged.
 * onResume applies a typical complaint picked in SearchTypicalComplaintActivity, read from
 * Variables.SelectedTypicalComplaintPos. A photo goes from captureImage through the camera,
 * onActivityResult and a preview dialog, with its path kept in Variables.fileUri. Submit validates
 * every field, builds a RegisterComplaint, saves it, starts DataUploadService and leaves when the
 * confirmation closes.
 */
package com.norledor.nmc.smartnashik;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.norledor.nmc.bl.ComplaintManager;
import com.norledor.nmc.bl.CorporationManager;
import com.norledor.nmc.common.AppLogging;
import com.norledor.nmc.common.Connectivity;
import com.norledor.nmc.common.Variables;
import com.norledor.nmc.dialogs.AlertDialog;
import com.norledor.nmc.dialogs.ShowCapturedImageDialog;
import com.norledor.nmc.entities.ComplaintDepartment;
import com.norledor.nmc.entities.RegisterComplaint;
import com.norledor.nmc.entities.TypicalComplaint;
import com.norledor.nmc.entities.Ward;
import com.norledor.nmc.helpers.ValidationHelper;
import com.norledor.nmc.location.LocationFinder;
import com.norledor.nmc.location.onGPSLocationChangeListener;
import com.norledor.nmc.services.DataUploadService;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The complaint form, opened once Variables.lstTypicalComplaint and Variables.lstComplaintDepartments
 * are loaded. The user picks a department, and one of the typical complaints in
 * SearchTypicalComplaintActivity or types a title; the position comes from GPS and an optional
 * photo from the camera. As in RegisterComplaintFragment, the complaint is saved offline and
 * DataUploadService sends it.
 */
public class RegisterComplaintActivity extends BackArrowActivity implements onGPSLocationChangeListener {

    /**
     * The name and number come from Variables.AppUserData rather than user typing, yet
     * validateForm still checks and marks them like the other fields.
     */
    TextView nameTextView, contactNumberTextView, complaintTitleTextView;
    Spinner complaintDepartmentSpinner, wardSpinner;
    EditText complaintTitleEditText, landmarkEditText, locationEditText, pincodeEditText, complaintDetailEditText;
    ImageView previewImageView;
    /**
     * Kept in the same order as the wardSpinner items after the caption, so spinner position p
     * maps to wards.get(p - 1).
     */
    List<Ward> wards;
    /**
     * Non-null only after onResume applied a pick; it then supplies the title and id, and the
     * typed title is hidden and no longer required.
     */
    TypicalComplaint typicalComplaint;
    /**
     * Both stay 0 until the first fix reaches onLocationChanged, so a complaint submitted before
     * any fix carries 0, 0.
     */
    double latitude = 0;
    double longitude = 0;
    /**
     * Created in onStart only while GPS is on; it stays null otherwise, which is why every
     * lifecycle method checks it.
     */
    LocationFinder locationFinder;
    /**
     * Reset at the start of each validateForm so only one field per pass takes focus.
     */
    boolean hasRequestedFocus = false;

    /**
     * One listener serves the title text, the camera button and the submit button, dispatching on
     * the view id.
     */
    View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.complaintTitleTextView:
                    // The picked position comes back through
                    // Variables.SelectedTypicalComplaintPos, read in onResume when this screen
                    // returns to the front.
                    startActivity(new Intent(RegisterComplaintActivity.this, SearchTypicalComplaintActivity.class));
                    overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
                    break;
                case R.id.takePictureButton:
                    captureImage();
                    break;
                case R.id.submitButton:
                    submitComplaint();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_complaint);
        setUpToolbar();
        // Neither a photo nor a title picked for an earlier complaint carries over.
        Variables.fileUri = null;
        Variables.SelectedTypicalComplaintPos = -1;

        nameTextView = findViewById(R.id.nameTextView);
        nameTextView.setText(Variables.AppUserData.Name);
        contactNumberTextView = findViewById(R.id.contactNumberTextView);
        contactNumberTextView.setText(Variables.AppUserData.ContactNumber);
        complaintTitleTextView = findViewById(R.id.complaintTitleTextView);
        complaintTitleTextView.setOnClickListener(buttonClickListener);
        complaintTitleEditText = findViewById(R.id.complaintTitleEditText);

        List<String> departmentItems = new ArrayList<String>();
        // Position 0 is this caption, so checkSpinner rejects it and buildRegisterComplaint
        // subtracts 1 to index Variables.lstComplaintDepartments.
        departmentItems.add("--- Select Department ---");
        for (ComplaintDepartment department : Variables.lstComplaintDepartments) {
            departmentItems.add(department.DepartmentName);
        }
        complaintDepartmentSpinner = findViewById(R.id.complaintDepartmentSpinner);
        complaintDepartmentSpinner.setAdapter(new ArrayAdapter<String>(this, R.layout.spinner_item_view, departmentItems));

        // The ward list is kept in a field because buildRegisterComplaint reads the chosen Ward
        // object back from it.
        wards = new CorporationManager().GetNewWards();
        List<String> wardItems = new ArrayList<String>();
        wardItems.add("--- Select Ward/Prabhag ---");
        for (Ward ward : wards) {
            wardItems.add("Ward No: " + ward.WardNo + " - " + ward.WardName);
        }
        wardSpinner = findViewById(R.id.wardSpinner);
        wardSpinner.setAdapter(new ArrayAdapter<String>(this, R.layout.spinner_item_view, wardItems));

        landmarkEditText = findViewById(R.id.landmarkEditText);
        locationEditText = findViewById(R.id.locationEditText);
        pincodeEditText = findViewById(R.id.pincodeEditText);
        complaintDetailEditText = findViewById(R.id.complaintDetailEditText);
        previewImageView = findViewById(R.id.previewImageView);
        findViewById(R.id.takePictureButton).setOnClickListener(buttonClickListener);
        findViewById(R.id.submitButton).setOnClickListener(buttonClickListener);

        // Only a prompt: cancelling leaves the form usable without tracking, and latitude and
        // longitude then stay 0.
        if (!isGpsEnabled()) {
            final AlertDialog alertDialog = new AlertDialog(this);
            alertDialog.setTitle(getString(R.string.app_name));
            alertDialog.setMessage(getString(R.string.caption_help_location));
            alertDialog.setPositiveButton(getString(R.string.caption_ok), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                }
            });
            alertDialog.setNegativeButton(getString(R.string.caption_cancel), null);
            alertDialog.show();
        }
    }

    /**
     * Only the GPS provider counts; a failed check counts as off.
     */
    boolean isGpsEnabled() {
        try {
            return ((LocationManager) getSystemService(LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
            AppLogging.Log(this, e);
            return false;
        }
    }

    /**
     * Returns early with a toast on devices without a camera; otherwise the target path is fixed
     * before the camera starts, because the camera app writes to EXTRA_OUTPUT and onActivityResult
     * decodes that same path.
     */
    void captureImage() {
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            Toast.makeText(this, R.string.camera_not_available, Toast.LENGTH_LONG).show();
            return;
        }
        // The photo is saved in the app's image folder, where DataUploadService looks for it.
        Variables.fileUri = Uri.fromFile(Variables.getOutputMediaFile(1));
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Variables.fileUri);
        // Request code 100 is the only one onActivityResult handles; results for any other code
        // are ignored.
        startActivityForResult(intent, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 100) {
            return;
        }
        // The dialog's capturedBitmap doubles as the success flag: it stays null when the shot was
        // cancelled or failed, or when the file could not be decoded.
        final ShowCapturedImageDialog dialog = new ShowCapturedImageDialog(this);
        if (resultCode == RESULT_OK) {
            // A 1/8 scale is plenty for a preview.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 8;
            // For example, a 4000x3000 photo decodes to a 500x375 bitmap, which keeps memory low
            // for the dialog and the preview.
            dialog.capturedBitmap = BitmapFactory.decodeFile(Variables.fileUri.getPath(), options);
        }
        if (dialog.capturedBitmap == null) {
            // Dropping the URI keeps a failed or cancelled shot out of the Image name that
            // buildRegisterComplaint stores.
            Variables.fileUri = null;
            // RESULT_CANCELED gets the cancelled message; any other case, including RESULT_OK with
            // an undecodable file, gets the failure message.
            Toast.makeText(this, resultCode == RESULT_CANCELED ? R.string.image_operation_cancelled
                    : R.string.image_operation_failure, Toast.LENGTH_SHORT).show();
            return;
        }
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Retry clears the bitmap: the photo is taken again.
                if (dialog.capturedBitmap == null) {
                    // captureImage sets a fresh Variables.fileUri, so the retaken photo goes to a
                    // new path.
                    captureImage();
                } else {
                    // The preview shows the reduced bitmap, while Variables.fileUri still points
                    // at the full-size file named in the complaint.
                    previewImageView.setImageBitmap(dialog.capturedBitmap);
                    previewImageView.setVisibility(View.VISIBLE);
                }
            }
        });
        dialog.show();
    }

    /**
     * Keeps the latest position for the complaint, and fills the address from the first fix while
     * the field is still blank.
     */
    @Override
    public void onLocationChanged(Location location) {
        // Every fix overwrites the position, so the complaint carries the latest one at submit
        // time.
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        // Geocoding needs the network, so it is skipped offline; each later fix retries while the
        // field is blank, so an address can still appear once the connection returns.
        if (ValidationHelper.isNullOrBlank(locationEditText.getText().toString())
                && Connectivity.isConnectingToInternet(this)) {
            try {
                // At most one address is requested; getFromLocation can throw, for example an
                // IOException when the service is unavailable, and that is only logged.
                List<Address> addresses = new Geocoder(this, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
                if (addresses.size() > 0) {
                    locationEditText.setText(addresses.get(0).getAddressLine(0));
                }
            } catch (Exception e) {
                AppLogging.Log(this, e);
            }
        }
    }

    /**
     * Marks the field with the message when the value is not valid.
     */
    boolean check(boolean isValid, TextView field, int messageId) {
        if (!isValid) {
            field.setError(getString(messageId));
            // Only the first failing check in a validateForm pass takes focus, so the cursor lands
            // on the earliest invalid field in check order.
            if (!hasRequestedFocus) {
                field.requestFocus();
                hasRequestedFocus = true;
            }
        }
        // Returns the input unchanged so that callers can keep the result and combine it later.
        return isValid;
    }

    /**
     * Whitespace-only text counts as empty, as ValidationHelper.isNullOrBlank judges it.
     */
    boolean isFilled(EditText field) {
        return !ValidationHelper.isNullOrBlank(field.getText().toString());
    }

    /**
     * A spinner is valid past its caption (position 0); an invalid one is marked.
     */
    boolean checkSpinner(Spinner spinner) {
        boolean isValid = spinner.getSelectedItemPosition() > 0;
        // The background swap also removes an earlier invalid mark once a real item is picked.
        spinner.setBackgroundResource(isValid ? R.drawable.spinner_selector : R.drawable.invalid_spinner_selector);
        return isValid;
    }

    /**
     * Checks every field, so that all invalid ones are marked at once; the first one takes focus.
     */
    boolean validateForm() {
        // Without this reset, focus would move only on the first submit.
        hasRequestedFocus = false;
        // Each result goes into its own variable and they are combined only at the end; a chain of
        // && would stop at the first failure and leave the later fields unmarked.
        boolean isDepartmentValid = checkSpinner(complaintDepartmentSpinner);
        // A picked typical complaint satisfies the title on its own; otherwise the typed title
        // must not be blank.
        boolean isTitleValid = check(typicalComplaint != null || isFilled(complaintTitleEditText), complaintTitleEditText,
                R.string.validation_msg_complaint_title);
        boolean isNameValid = check(ValidationHelper.isValidText(nameTextView.getText()), nameTextView, R.string.validation_msg_name);
        boolean isContactNumberValid = check(ValidationHelper.isValidPhoneNumber(contactNumberTextView.getText()),
                contactNumberTextView, R.string.validation_msg_contact_number);
        boolean isWardValid = checkSpinner(wardSpinner);
        boolean isLandmarkValid = check(isFilled(landmarkEditText), landmarkEditText, R.string.validation_msg_landmark);
        boolean isLocationValid = check(isFilled(locationEditText), locationEditText, R.string.validation_msg_location);
        // The pincode is optional; given, it is a city one: six characters from "422001" on.
        String pincode = pincodeEditText.getText().toString();
        // A blank pincode passes; for example, 422001 and 422013 pass, while 422000, 42201 and
        // 411001 fail.
        boolean isPincodeValid = check(ValidationHelper.isNullOrBlank(pincode)
                        || (pincode.length() == 6 && pincode.startsWith("422") && !pincode.equals("422000")),
                pincodeEditText, R.string.validation_msg_pincode);
        boolean isComplaintDetailValid = check(isFilled(complaintDetailEditText), complaintDetailEditText,
                R.string.validation_msg_complaint_detail);
        // Submission needs every check to be true.
        return isDepartmentValid && isTitleValid && isNameValid && isContactNumberValid && isWardValid && isLandmarkValid
                && isLocationValid && isPincodeValid && isComplaintDetailValid;
    }

    /**
     * Runs only after validateForm passed, so both spinners are past position 0 and the - 1
     * indexes are in range; for example, ward position 3 reads wards.get(2).
     */
    RegisterComplaint buildRegisterComplaint() {
        RegisterComplaint complaint = new RegisterComplaint();
        complaint.Latitude = latitude;
        complaint.Longitude = longitude;
        complaint.Name = nameTextView.getText().toString();
        // The email is not on the form; it comes straight from Variables.AppUserData.
        complaint.Email = Variables.AppUserData.Email;
        complaint.ContactNumber = contactNumberTextView.getText().toString();
        Ward ward = wards.get(wardSpinner.getSelectedItemPosition() - 1);
        complaint.Ward = ward.WardName;
        // The ids are stored as strings, taken from the Ward chosen in the spinner.
        complaint.WardId = String.valueOf(ward.WardId);
        complaint.DivisionId = String.valueOf(ward.DivisionId);
        complaint.DepartmentId = String.valueOf(Variables.lstComplaintDepartments
                .get(complaintDepartmentSpinner.getSelectedItemPosition() - 1).DepartmentId);
        // A picked typical complaint names the complaint; otherwise the typed title does.
        complaint.ComplaintTitle = typicalComplaint != null ? typicalComplaint.value : complaintTitleEditText.getText().toString();
        // An empty id marks a complaint whose title was typed rather than picked.
        complaint.TypicalComplaintId = typicalComplaint != null ? typicalComplaint.key : "";
        complaint.ComplaintDetails = complaintDetailEditText.getText().toString();
        complaint.Landmark = landmarkEditText.getText().toString();
        complaint.Location = locationEditText.getText().toString();
        complaint.Pincode = pincodeEditText.getText().toString();
        // Only the photo's file name is stored.
        complaint.Image = (Variables.fileUri != null) ? Variables.fileUri.getLastPathSegment() : "";
        // Milliseconds since the epoch, as text, taken at submit time rather than when the form
        // opened.
        complaint.TimeStamp = String.valueOf(System.currentTimeMillis());
        return complaint;
    }

    void submitComplaint() {
        if (!validateForm()) {
            return;
        }
        // The complaint is saved before the service starts, so the service can find it among the
        // offline complaints it sends.
        new ComplaintManager().SaveOfflineComplaint(buildRegisterComplaint());
        // Cleared after saving so a later complaint from this screen does not reuse the photo.
        Variables.fileUri = null;
        startService(new Intent(this, DataUploadService.class));

        AlertDialog alertDialog = new AlertDialog(this);
        alertDialog.setTitle(getString(R.string.app_name));
        // Connectivity only picks the wording; the complaint has been saved either way.
        alertDialog.setMessage(getString(Connectivity.isConnectingToInternet(this)
                ? R.string.saved_complaint : R.string.saved_complaint_no_internet));
        alertDialog.setPositiveButton(getString(R.string.caption_ok), null);
        // Any dismissal, by OK or otherwise, leaves the screen through onBackPressed.
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                onBackPressed();
            }
        });
        alertDialog.show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Tracking starts here, so it also starts when GPS was switched on from the help dialog.
        if (locationFinder == null && isGpsEnabled()) {
            locationFinder = new LocationFinder(this);
            locationFinder.onInit();
            locationFinder.setGPSLocationChangeListener(this);
        }
        // The finder follows the activity lifecycle: started here, resumed in onResume, paused in
        // onPause and stopped in onStop.
        if (locationFinder != null) {
            locationFinder.onStart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // SearchTypicalComplaintActivity leaves the picked title's position here.
        if (Variables.SelectedTypicalComplaintPos >= 0) {
            typicalComplaint = Variables.lstTypicalComplaint.get(Variables.SelectedTypicalComplaintPos);
            complaintTitleTextView.setText(typicalComplaint.value);
            // Clears an error left by an earlier validation and hides the typed-title box, since
            // the picked title now satisfies the title check.
            complaintTitleEditText.setError(null);
            complaintTitleEditText.setVisibility(View.GONE);
        }
        if (locationFinder != null) {
            locationFinder.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (locationFinder != null) {
            locationFinder.onPause();
        }
    }

    @Override
    protected void onStop() {
        // Stopped before super.onStop, the mirror of onStart, where it starts after super.onStart.
        if (locationFinder != null) {
            locationFinder.onStop();
        }
        super.onStop();
    }
}
