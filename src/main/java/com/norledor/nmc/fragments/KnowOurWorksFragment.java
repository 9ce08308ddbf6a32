/*
 * Lets the user filter works by division, department and area through three spinners, then fetches
 * the matching sites on submit. onCreateView builds the view once and puts a header entry at index
 * 0 of each name list. It binds those lists to adapters and calls loadData, which downloads
 * divisions, departments and wards on a background thread, appends their names after the headers
 * and notifies the adapters on the UI thread. Because of the header, spinner position p stands for
 * entry p-1 of the matching entity list. Choosing a division narrows the ward list, and submit
 * turns the three selections into ids, downloads the sites into Variables.lstSites and asks the
 * host activity to switch views.
 */
package com.norledor.nmc.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import com.norledor.nmc.common.Connectivity;
import com.norledor.nmc.common.Constants;
import com.norledor.nmc.common.Variables;
import com.norledor.nmc.dal.DataDownloadServiceHelper;
import com.norledor.nmc.dialogs.CircularProgressDialog;
import com.norledor.nmc.entities.KnowOurWorkDepartment;
import com.norledor.nmc.entities.KnowOurWorkDivision;
import com.norledor.nmc.entities.Ward;
import com.norledor.nmc.smartnashik.R;
import com.norledor.nmc.smartnashik.WelcomeViewActivity;

import java.util.ArrayList;
import java.util.List;

public class KnowOurWorksFragment extends Fragment {
    View rootView;
    Spinner divisionSpinner, departmentSpinner, wardSpinner;
    Button cancelButton, submitButton;
    /**
     * Entity lists filled by loadData. If a download returns null, the list is null and the
     * matching name list keeps only its header.
     */
    List<KnowOurWorkDivision> divisions;
    List<KnowOurWorkDepartment> departments;
    List<Ward> wards;
    ArrayAdapter<String> divisionAdapter, departmentAdapter, wardAdapter;
    List<String> divisionNames = new ArrayList<String>();
    List<String> departmentNames = new ArrayList<String>();
    List<String> wardNames = new ArrayList<String>();
    /**
     * Wards currently offered in the ward spinner, kept in step with wardNames so that
     * filteredWards[i] matches wardNames[i+1]; submit relies on this to look up WardNo.
     */
    List<Ward> filteredWards = new ArrayList<Ward>();
    boolean validationFailed = false;
    /**
     * Filter values passed to GetSites; each becomes "0" when its spinner is left on the header
     * row.
     */
    String selectedWardNo = "0", selectedDivisionId = "0",selectedDepartmentId="0";

    /**
     * Does nothing without a connection, so the spinners then show only their header rows. Names
     * are appended on the worker thread, and the adapters are notified only afterwards, on the UI
     * thread.
     */
    void loadData() {
        if (Connectivity.isConnectingToInternet(getActivity())) {
            Variables.ProgressDialog.show();

            new Thread() {
                public void run() {
                    // Project statuses are stored in shared Variables and are not shown by this
                    // fragment.
                    Variables.lstProjectStatus = DataDownloadServiceHelper.LoadProjectStatus();
                    divisions = DataDownloadServiceHelper.LoadKnowOurWorkDivisions();
                    if (divisions != null)
                        for (KnowOurWorkDivision division : divisions)
                            divisionNames.add(division.DivisionName);

                    departments = DataDownloadServiceHelper.LoadKnowOurWorkDepartments();
                    if (departments != null)
                        for (KnowOurWorkDepartment department : departments)
                            departmentNames.add(department.DepartmentName);

                    wards = DataDownloadServiceHelper.LoadWards();
                    if (wards != null) {
                        if (filteredWards != null)
                            filteredWards.clear();

                        for (Ward ward : wards) {
                            wardNames.add(ward.WardName);
                            filteredWards.add(ward);
                        }
                    }


                    // If the fragment was detached during the download there is no activity to
                    // post to, so only the dialog is dismissed and the loaded names are not shown.
                    Activity activity = getActivity();
                    if (activity == null) {
                        Variables.ProgressDialog.dismiss();
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            notifyAdapters();
                            Variables.ProgressDialog.dismiss();
                        }
                    });
                }
            }.

                    start();
        }

    }

    @SuppressLint("NewApi")
    void setSpinnerBackground(Spinner spinner) {
        // setBackground exists only from API 16 (Jelly Bean), so older devices fall back to the
        // deprecated setBackgroundDrawable; the NewApi suppression covers the newer branch.
        if (Constants.CURRENT_SDK >= Build.VERSION_CODES.JELLY_BEAN)
            spinner.setBackground(getResources().getDrawable(R.drawable.spinner_selector));
        else
            spinner.setBackgroundDrawable(getResources().getDrawable(R.drawable.spinner_selector));
    }

    void notifyAdapters() {
        divisionAdapter.notifyDataSetChanged();
        departmentAdapter.notifyDataSetChanged();
        wardAdapter.notifyDataSetChanged();
    }
    /**
     * Reapplies the selector background to the department spinner on every selection; it filters
     * nothing.
     */
    AdapterView.OnItemSelectedListener departmentItemListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            Spinner spinner = (Spinner) adapterView;
            setSpinnerBackground(spinner);

        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };
    AdapterView.OnItemSelectedListener divisionItemListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            if (position != 0) {
                if (wards != null) {
                    if (filteredWards != null)
                        filteredWards.clear();
                    if (wardNames != null) {
                        wardNames.clear();
                        // The header is re-added after the clear so that position 0 still means
                        // all areas.
                        wardNames.add(0, "--- All Area ---");
                    }
                    for (Ward ward : wards) {
                        if (ward.DivisionId == divisions.get(position - 1).Id) {
                            wardNames.add(ward.WardName);
                            filteredWards.add(ward);
                        }
                    }
                }
            }

            else if (wards != null) {
                if (filteredWards != null)
                    filteredWards.clear();
                if (wardNames != null) {
                    wardNames.clear();
                    wardNames.add(0, "--- All Area ---");
                }
                for (Ward ward : wards) {
                            wardNames.add(ward.WardName);
                            filteredWards.add(ward);
                }
            }
            if (filteredWards != null)
                wardAdapter.notifyDataSetChanged();

            // Resets the ward choice to the header so that an area from the previous division
            // cannot stay selected.
            wardSpinner.setSelection(0);
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    /**
     * Shared by both buttons, it dispatches on the clicked view's id.
     */
    View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.cancelButton:
                    goBack();
                    break;
                case R.id.submitButton:
                    submit();
                    break;
            }
        }
    };

    /**
     * Leaves this screen through the activity's own back handling, which needs the fragment to be
     * attached.
     */
    void goBack() {
        getActivity().onBackPressed();
    }

    void submit() {
        if (!Connectivity.isConnectingToInternet(getActivity())) {
            Toast.makeText(getActivity(), R.string.no_internet, Toast.LENGTH_LONG).show();
            return;
        }

        if (validate()) {
            // A header position maps to "0"; otherwise position p reads entity p-1. For example,
            // ward spinner position 3 reads filteredWards.get(2).WardNo, which is why
            // filteredWards must match the list the ward spinner shows.
            selectedDivisionId = divisionSpinner.getSelectedItemPosition() > 0 ? String.valueOf(divisions.get(divisionSpinner.getSelectedItemPosition() - 1).Id) : "0";
            selectedDepartmentId=departmentSpinner.getSelectedItemPosition()>0?String.valueOf(departments.get(departmentSpinner.getSelectedItemPosition()-1).Id):"0";
            selectedWardNo = wardSpinner.getSelectedItemPosition() > 0 ? String.valueOf(filteredWards.get(wardSpinner.getSelectedItemPosition() - 1).WardNo) : "0";
            Variables.ProgressDialog.show();
            new Thread() {
                public void run() {
                    // The result is stored in Variables.lstSites rather than returned, and the
                    // view switch below runs only after this assignment.
                    Variables.lstSites = DataDownloadServiceHelper.GetSites(selectedDivisionId, selectedDepartmentId,selectedWardNo);
                    final Activity activity = getActivity();
                    if (activity == null) {
                        Variables.ProgressDialog.dismiss();
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Only a WelcomeViewActivity host can switch views; with any other
                            // host, only the dialog is dismissed.
                            if (activity instanceof WelcomeViewActivity) {
                                ((WelcomeViewActivity) activity).displayView(35, true);
                            }
                            Variables.ProgressDialog.dismiss();
                        }
                    });
                }
            }.

                    start();
        }
    }

    boolean validate() {
        validationFailed = false;
        return !validationFailed;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across calls so that the spinners, lists and selections
        // survive a return to this fragment, and loadData runs only on the first build.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_know_our_works, container, false);
            // Replaces the shared dialog with one bound to the current activity; loadData and
            // submit then show and dismiss it.
            Variables.ProgressDialog = new CircularProgressDialog(getActivity());

            // The headers are inserted before the adapters exist and before loadData appends, so
            // they always sit at index 0.
            if (wardNames != null)
                wardNames.add(0, "--- All Area ---");
            if (divisionNames != null)
                divisionNames.add(0, "--- All Divisions ---");
            if(departmentNames!=null)
                departmentNames.add(0,"--- All Departments ---");

            divisionSpinner = rootView.findViewById(R.id.divisionSpinner);
            divisionAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, divisionNames);
            divisionSpinner.setAdapter(divisionAdapter);
            divisionSpinner.setOnItemSelectedListener(divisionItemListener);

            departmentSpinner=rootView.findViewById(R.id.departmentSpinner);
            departmentAdapter=new ArrayAdapter<String>(getActivity(),android.R.layout.simple_spinner_dropdown_item, departmentNames);
            departmentSpinner.setAdapter(departmentAdapter);
            departmentSpinner.setOnItemSelectedListener(departmentItemListener);

            wardSpinner = rootView.findViewById(R.id.wardSpinner);
            // Only the ward spinner uses the app's own item layout. It gets no selection listener,
            // and its position is read only at submit.
            wardAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item_view, wardNames);
            wardSpinner.setAdapter(wardAdapter);

            cancelButton = rootView.findViewById(R.id.cancelButton);
            cancelButton.setOnClickListener(buttonClickListener);
            submitButton = rootView.findViewById(R.id.submitButton);
            submitButton.setOnClickListener(buttonClickListener);
            loadData();
        } else {
            // Detaches the cached view from the container in case it is still a child there, since
            // a view can have only one parent and it is returned to be added again.
            if (container != null)
                container.removeView(rootView);
        }
        return rootView;
    }
    @Override
    public void onResume() {
        super.onResume();
        // Records this screen's index in shared Variables and has the host show its back icon.
        Variables.SelectedFragmentIndex = 4;
        if (getActivity() instanceof WelcomeViewActivity) {
            ((WelcomeViewActivity) getActivity()).setBackIcon();
        }
    }

}
