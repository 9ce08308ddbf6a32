/*
 * Collects a name, contact number and feedback text and uploads them with
 * DataUploadServiceHelper.SaveFeedback; the first two are prefilled from the app user's data.
 * Submit checks connectivity, validates every field, shows the shared progress dialog and runs the
 * upload on a worker thread. The result is reported on the UI thread with a toast, and success
 * leaves the screen through the activity's back handling. Cancel goes back without saving.
 */
package com.norledor.nmc.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.norledor.nmc.common.Connectivity;
import com.norledor.nmc.common.Variables;
import com.norledor.nmc.dal.DataUploadServiceHelper;
import com.norledor.nmc.helpers.ValidationHelper;
import com.norledor.nmc.smartnashik.R;
import com.norledor.nmc.smartnashik.WelcomeViewActivity;

public class FeedbackFragment extends Fragment
{
    EditText nameEditText, contactNumberEditText, feedbackEditText;
    Button submitButton, cancelButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_feedback, container, false);

        nameEditText = rootView.findViewById(R.id.nameEditText);
        nameEditText.setText(Variables.AppUserData.Name);

        contactNumberEditText = rootView.findViewById(R.id.contactNumberEditText);
        contactNumberEditText.setText(Variables.AppUserData.ContactNumber);

        feedbackEditText = rootView.findViewById(R.id.feedbackEditText);

        submitButton = rootView.findViewById(R.id.submitButton);
        submitButton.setOnClickListener(clickListener);

        cancelButton = rootView.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(clickListener);

        return rootView;
    }

    void goBack()
    {
        // Delegates to the activity's back handling, so leaving this screen follows the same path
        // as the back key.
        getActivity().onBackPressed();
    }

    void submitFeedback()
    {
        if (Connectivity.isConnectingToInternet(getActivity()) == false)
        {
            Toast.makeText(getActivity(), R.string.no_internet, Toast.LENGTH_LONG).show();
            return;
        }

        if (validateForm())
        {
            // The field text is copied into final strings on the UI thread before the worker
            // starts, so the thread itself reads no views.
            final String feedback = feedbackEditText.getText().toString();
            final String contactNumber = contactNumberEditText.getText().toString();
            final String name = nameEditText.getText().toString();

            // Dismissed in the UI callback on both success and failure, or at once when the
            // fragment has left its activity.
            Variables.ProgressDialog.show();

            Thread thread = new Thread()
            {
                @Override
                public void run()
                {
                    // Runs on this worker thread, off the UI thread.
                    final boolean success = DataUploadServiceHelper.SaveFeedback(name, contactNumber, feedback);

                    // A fragment that has left its activity gets null here. The dialog is then
                    // dismissed from this thread and no result is shown.
                    final Activity activity = getActivity();
                    if (activity == null)
                    {
                        Variables.ProgressDialog.dismiss();
                        return;
                    }

                    activity.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (success)
                            {
                                Toast.makeText(activity, R.string.success_msg_feedback, Toast.LENGTH_LONG).show();
                                goBack();
                            }
                            else
                            {
                                Toast.makeText(activity, R.string.fail_msg_feedback, Toast.LENGTH_LONG).show();
                            }

                            Variables.ProgressDialog.dismiss();
                        }
                    });
                }
            };

            thread.start();
        }
    }

    View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
            case R.id.submitButton:
                submitFeedback();
                break;

            case R.id.cancelButton:
                goBack();
                break;

            default:
                break;
            }
        }
    };

    /**
     * Reset by validateForm, so that on each submission focus goes only to the first invalid
     * field.
     */
    boolean focusRequested = false;

    boolean validateForm()
    {
        boolean result;

        focusRequested = false;

        // Each validator is called before && so none is skipped. With a blank name and blank
        // feedback, validateName sets its error and takes focus, validatePhoneNumber passes,
        // validateFeedback still sets its error, and the result is false.
        result = validateName();
        result = validatePhoneNumber() && result;
        result = validateFeedback() && result;

        return result;
    }

    // Name must be specified
    boolean validateName()
    {
        if (ValidationHelper.isValidText(nameEditText.getText()) == false)
        {
            nameEditText.setError(getString(R.string.validation_msg_name));

            if (focusRequested == false)
            {
                nameEditText.requestFocus();
                focusRequested = true;
            }

            return false;
        }

        return true;
    }

    boolean validatePhoneNumber()
    {
        // The number format is decided by ValidationHelper.isValidPhoneNumber. A failure sets an
        // error and takes focus only if no earlier field did.
        if (ValidationHelper.isValidPhoneNumber(contactNumberEditText.getText()) == false)
        {
            contactNumberEditText.setError(getString(R.string.validation_msg_contact_number));

            if (focusRequested == false)
            {
                contactNumberEditText.requestFocus();
                focusRequested = true;
            }

            return false;
        }

        return true;
    }

    boolean validateFeedback()
    {
        // Only null or blank text fails, so any non-blank feedback is accepted.
        if (ValidationHelper.isNullOrBlank(feedbackEditText.getText().toString()) == true)
        {
            feedbackEditText.setError(getString(R.string.validation_msg_feedback));

            if (focusRequested == false)
            {
                feedbackEditText.requestFocus();
                focusRequested = true;
            }

            return false;
        }

        return true;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Records this screen's index in shared state and, under WelcomeViewActivity, shows the
        // back icon.
        Variables.SelectedFragmentIndex = 16;

        if (getActivity() instanceof WelcomeViewActivity)
        {
            WelcomeViewActivity mainActivity = (WelcomeViewActivity) getActivity();
            mainActivity.setBackIcon();
        }
    }
}
