/*
 * Runs a building-plan search form. The first onCreateView inflates and wires the layout, then
 * starts a background download of shivars, which fill the spinner after a fixed "All Shivars"
 * entry at position 0. Submitting checks connectivity and builds a path-style query from the
 * non-blank fields. A worker thread then fetches results into Variables.lstBuildingPlans and, back
 * on the UI thread, asks WelcomeViewActivity to show view 39. The shared Variables.ProgressDialog
 * is shown before each background job and dismissed when the job ends, or when the fragment has
 * lost its activity.
 */
package com.norledor.nmc.fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.norledor.nmc.common.AppLogging;
import com.norledor.nmc.common.Connectivity;
import com.norledor.nmc.common.Variables;
import com.norledor.nmc.dal.DataDownloadServiceHelper;
import com.norledor.nmc.dialogs.CircularProgressDialog;
import com.norledor.nmc.entities.Shivar;
import com.norledor.nmc.helpers.ValidationHelper;
import com.norledor.nmc.smartnashik.R;
import com.norledor.nmc.smartnashik.WelcomeViewActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class SearchBuildingPlanFragment extends Fragment implements View.OnClickListener {
    /**
     * Cached layout. onCreateView inflates and wires the layout only while this is null, so the
     * field setup and the shivar download run once per fragment instance.
     */
    View rootView;
    EditText architectNameEdit;
    EditText gpaHolderNameEdit;
    EditText ownerNameEdit;
    EditText permissionNoEdit;
    TextView permissionDateText;
    EditText surveyNoEdit;
    Spinner shivarSpinner;
    EditText completionNoEdit;
    TextView completionDateText;

    LinearLayout permissionDateLayout;
    LinearLayout completionDateLayout;

    /**
     * Downloaded shivars, in the same order as shivarNames from index 1 on. This stays null until
     * the download finishes, and also if the download returns null.
     */
    List<Shivar> shivars;
    /**
     * Spinner labels. Index 0 always holds the placeholder, so label i belongs to shivars.get(i -
     * 1).
     */
    List<String> shivarNames = new ArrayList<String>();
    ArrayAdapter<String> shivarAdapter;

    DatePickerDialog.OnDateSetListener permissionDateListener  = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            // monthOfYear is zero-based, and values are written without zero padding. For example,
            // day 5 with month index 0 becomes "5/1/" followed by the year. buildSearchQuery
            // parses this text back.
            permissionDateText.setText(String.valueOf(dayOfMonth) + "/" + String.valueOf(monthOfYear + 1) + "/" + String.valueOf(year));
            // Clears any error mark left on the text view.
            permissionDateText.setError(null);
        }
    };

    DatePickerDialog.OnDateSetListener completionDateListener  = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            // Same d/M/year text as the permission date, for the completion filter.
            completionDateText.setText(String.valueOf(dayOfMonth) + "/" + String.valueOf(monthOfYear + 1) + "/" + String.valueOf(year));
            completionDateText.setError(null);
        }
    };

    /**
     * Without connectivity this returns quietly, so the spinner shows only the placeholder.
     */
    void loadShivars() {
        if (!Connectivity.isConnectingToInternet(getActivity())) {
            return;
        }

        Variables.ProgressDialog.show();

        new Thread() {
            public void run() {
                // Runs on the worker thread, so names are appended to the adapter's backing list
                // here and the adapter is told about them afterwards on the UI thread.
                shivars = DataDownloadServiceHelper.LoadBuildingPlanShivars();
                if (shivars != null) {
                    for (Shivar shivar : shivars) {
                        shivarNames.add(shivar.ShivarName);
                    }
                }

                // getActivity() returns null once the fragment is detached, so only the dialog is
                // dismissed and the adapter is not touched.
                Activity activity = getActivity();
                if (activity == null) {
                    Variables.ProgressDialog.dismiss();
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        shivarAdapter.notifyDataSetChanged();
                        Variables.ProgressDialog.dismiss();
                    }
                });
            }
        }.start();
    }

    void clearForm() {
        architectNameEdit.setText("");
        gpaHolderNameEdit.setText("");
        ownerNameEdit.setText("");
        permissionNoEdit.setText("");
        permissionDateText.setText("");
        surveyNoEdit.setText("");
        // Position 0 is the placeholder, so a cleared form sends no shivar filter.
        shivarSpinner.setSelection(0);
        completionNoEdit.setText("");
        completionDateText.setText("");
    }

    void submitSearch() {
        if (!Connectivity.isConnectingToInternet(getActivity())) {
            Toast.makeText(getActivity(), R.string.no_internet, Toast.LENGTH_LONG).show();
            return;
        }

        try
        {
            Variables.ProgressDialog.show();
            // buildSearchQuery reads the views, so it runs here on the UI thread before the worker
            // starts.
            final String query = buildSearchQuery();
            new Thread() {
                public void run() {
                    // Replaces any earlier search result held in the shared variable.
                    Variables.lstBuildingPlans = DataDownloadServiceHelper.GetBuildingPlans(query);

                    final Activity activity = getActivity();
                    if (activity == null) {
                        Variables.ProgressDialog.dismiss();
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Only a WelcomeViewActivity host is switched to view 39. Under any
                            // other host, only the dialog is dismissed.
                            if (activity instanceof WelcomeViewActivity) {
                                ((WelcomeViewActivity)activity).displayView(39, true);
                            }
                            Variables.ProgressDialog.dismiss();
                        }
                    });
                }
            }.start();
        }catch(Exception e){
            // Catches only what is thrown on this thread: showing the dialog, building the query
            // or starting the thread. Exceptions inside the worker's run() do not reach this
            // handler.
            AppLogging.Log(getActivity(), e);
        }
    }

    /**
     * Appends one "/key/value" segment per non-blank filter, in fixed order, so an empty form
     * yields "". For example, owner "A B" with survey no "12" gives "/owner/A%20B/surveyno/12".
     * Values are not otherwise encoded.
     */
    String buildSearchQuery() {
        String query = "";

        // Process Architect Name
        String architectName = architectNameEdit.getText().toString();
        if (!ValidationHelper.isNullOrBlank(architectName)) {
            query += "/archname/" + architectName;
        }

        // Process GPA Holder Name
        String gpaHolderName = gpaHolderNameEdit.getText().toString();
        if (!ValidationHelper.isNullOrBlank(gpaHolderName)) {
            query += "/gpanmae/" + gpaHolderName;
        }

        // Process Owner Name
        String ownerName = ownerNameEdit.getText().toString();
        if (!ValidationHelper.isNullOrBlank(ownerName)) {
            query += "/owner/" + ownerName;
        }

        // Process Permission No
        String permissionNo = permissionNoEdit.getText().toString();
        if (!ValidationHelper.isNullOrBlank(permissionNo)) {
            query += "/permissionno/" + permissionNo;
        }

        // Process Survey No
        String surveyNo = surveyNoEdit.getText().toString();
        if (!ValidationHelper.isNullOrBlank(surveyNo)) {
            query += "/surveyno/" + surveyNo;
        }

        // Process Shivar
        int shivarPosition = shivarSpinner.getSelectedItemPosition();
        if (shivarPosition >= 1) {
            // Shifts past the placeholder. Spinner position 3 reads shivars.get(2).ShivarId.
            query += "/shivar/" + shivars.get(shivarPosition - 1).ShivarId;
        }

        // Process Completion No
        String completionNo = completionNoEdit.getText().toString();
        if (!ValidationHelper.isNullOrBlank(completionNo)) {
            query += "/compermissionno/" + completionNo;
        }

        // Process Permission Date
        String permissionDateStr = permissionDateText.getText().toString();
        if (!ValidationHelper.isNullOrBlank(permissionDateStr)) {
            // Numeric fields in SimpleDateFormat parsing accept fewer digits than the pattern, so
            // unpadded text such as "5/1/…" from the date listeners parses.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
            try {
                Date permissionDate = simpleDateFormat.parse(permissionDateStr);
                // Sent as whole seconds since the Unix epoch. The value is midnight of the chosen
                // day in the device's default time zone, with milliseconds divided by 1000.
                query += "/permissiondate/" + String.valueOf(permissionDate.getTime() / 1000);
            }catch (Exception ex) {
                // An unparsable date is logged and its filter is dropped. The rest of the query is
                // still built.
                AppLogging.Log(getActivity(), ex);
            }
        }

        // Process Completion Date
        String completionDateStr = completionDateText.getText().toString();
        if (!ValidationHelper.isNullOrBlank(completionDateStr)) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
            try {
                Date completionDate = simpleDateFormat.parse(completionDateStr);
                // Encoded the same way as the permission date: default-zone midnight in seconds.
                query += "/compermissiondate/" + String.valueOf(completionDate.getTime() / 1000);
            }catch (Exception ex) {
                AppLogging.Log(getActivity(), ex);
            }
        }

        // A space is not allowed in a URL: it goes as %20, as for the plan documents.
        return query.replace(" ", "%20");
    }

    @Override
    public void onClick(View v) {
        // Hides the keyboard for every click, before dispatching on the button id.
        Variables.hideSoftKeyboard(getActivity());
        switch (v.getId()) {
            case R.id.clearAllButton:
                clearForm();
                break;

            case R.id.submitButton:
                submitSearch();
                break;

            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_search_building_plan, container, false);
            // Replaces the shared dialog with one bound to the current activity, so later show and
            // dismiss calls from this fragment use it.
            Variables.ProgressDialog = new CircularProgressDialog(getActivity());

            if (shivarNames!= null) {
                // Inserted before loadShivars starts, so downloaded names land after the
                // placeholder at index 0.
                shivarNames.add(0, "--- All Shivars ---");
            }

            architectNameEdit = rootView.findViewById(R.id.architectNameEditText);
            gpaHolderNameEdit = rootView.findViewById(R.id.gpaHolderNameEditText);
            ownerNameEdit = rootView.findViewById(R.id.ownerNameEditText);
            permissionNoEdit = rootView.findViewById(R.id.buldingPermissonNoEditText);
            surveyNoEdit = rootView.findViewById(R.id.surveyNoEditText);

            completionNoEdit = rootView.findViewById(R.id.completionNoEditText);

            shivarSpinner = rootView.findViewById(R.id.shivarSpinner);
            // The adapter wraps the shivarNames list itself, so names added later show up after
            // notifyDataSetChanged.
            shivarAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, shivarNames);
            shivarSpinner.setAdapter(shivarAdapter);

            permissionDateText = rootView.findViewById(R.id.buildingPermissonDateTextView);
            permissionDateLayout = rootView.findViewById(R.id.buldingPermissonDateLayout);
            permissionDateLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
                    // The picker always opens at today's date in the default time zone, not at the
                    // date already in the field.
                    DatePickerDialog dialog = new DatePickerDialog(getActivity(), permissionDateListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));

                    // Not cancelable, so back or an outside touch does not close it. The dialog's
                    // own buttons still do.
                    dialog.setCancelable(false);
                    dialog.setTitle("Select building permission date");
                    dialog.show();
                }
            });

            completionDateText = rootView.findViewById(R.id.completionDateTextView);
            completionDateLayout = rootView.findViewById(R.id.completionDateLayout);
            completionDateLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
                    DatePickerDialog dialog = new DatePickerDialog(getActivity(), completionDateListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));

                    dialog.setCancelable(false);
                    dialog.setTitle("Select completion date");
                    dialog.show();
                }
            });

            Button button = rootView.findViewById(R.id.clearAllButton);
            button.setOnClickListener(this);

            button = rootView.findViewById(R.id.submitButton);
            button.setOnClickListener(this);

            loadShivars();
        } else {
            // the cached view is reused, so detach it from the container first
            container.removeView(rootView);
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recorded in shared state each time the screen becomes visible.
        Variables.SelectedFragmentIndex = 38;
        if (getActivity() instanceof WelcomeViewActivity) {
            ((WelcomeViewActivity)getActivity()).setBackIcon();
        }
    }
}
