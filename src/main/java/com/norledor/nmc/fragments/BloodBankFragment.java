/*
 * Shows donors willing to give blood for a blood group chosen in a spinner, and lets the user set
 * their own ready-to-donate flag through a confirmed checkbox. Network calls run on plain
 * background threads. Each stores its result in the shared response field, then hands back to the
 * UI thread, where showDonors or the paging callback fills the adapter. The first page loads when
 * a group is selected or after the flag is uploaded, and later pages arrive through loadData when
 * the lazy list asks for more. The static Variables.ProgressDialog is created in onCreateView and
 * must exist before any load shows or dismisses it.
 */
package com.norledor.nmc.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.norledor.nmc.adapter.DonateBloodListAdapter;
import com.norledor.nmc.bl.UserManager;
import com.norledor.nmc.common.Connectivity;
import com.norledor.nmc.common.Variables;
import com.norledor.nmc.dal.DataDownloadServiceHelper;
import com.norledor.nmc.dal.DataUploadServiceHelper;
import com.norledor.nmc.dialogs.AlertDialog;
import com.norledor.nmc.dialogs.CircularProgressDialog;
import com.norledor.nmc.entities.Response;
import com.norledor.nmc.helpers.ValidationHelper;
import com.norledor.nmc.smartnashik.R;
import com.norledor.nmc.smartnashik.WelcomeViewActivity;
import com.norledor.nmc.widgets.LazyLoadingListView;

/**
 * Implements EndlessListener so the lazy list calls loadData when it wants the next page.
 */
public class BloodBankFragment extends Fragment implements LazyLoadingListView.EndlessListener {

    /**
     * Set only from the spinner at a position other than 0; every load, paging included, requests
     * donors for this group.
     */
    String selectedBloodGroup;
    String[] bloodGroups;
    LazyLoadingListView donorListView;
    TextView noDonorsTextView;
    Spinner bloodGroupSpinner;
    CheckBox donateCheckBox;
    /**
     * Starts as an empty Response so onCreateView can hand its lstPerson to the adapter and
     * loadData can read CurrentPage before any download; the load threads overwrite it.
     */
    Response response = new Response();
    UserManager userManager = new UserManager();
    DonateBloodListAdapter donorAdapter;
    ProgressBar progressBar;
    AlertDialog confirmDialog;

    /**
     * Compares case-insensitively against the spinner entries and selects the first match; with a
     * blank stored group or no match the spinner stays where it was.
     */
    void selectUserBloodGroup() {
        if (!ValidationHelper.isNullOrBlank(Variables.AppUserData.BloodGroup)) {

            for (int i = 0; i < bloodGroups.length; i++) {
                if (Variables.AppUserData.BloodGroup.equalsIgnoreCase(bloodGroups[i])) {
                    bloodGroupSpinner.setSelection(i);
                    break;
                }
            }
        }
    }

    /**
     * Stores the flag as 1 or 0 on the shared user data, saves the user details, then uploads the
     * flag and reloads the first page of donors.
     */
    void updateReadyToDonate(boolean readyToDonate) {

        Variables.AppUserData.ReadyToDonate = readyToDonate ? 1 : 0;
        userManager.UpdateUserDetails();
        registerDonateFlagAndReload();
    }

    void loadDonorsForSelectedGroup() {
        // Shown here on the UI thread and dismissed by showDonors, or straight away if the
        // fragment has left its activity.
        Variables.ProgressDialog.show();
        Thread thread = new Thread() {
            @Override
            public void run() {
                // Always asks for page "1", so a newly chosen group starts from the first page.
                response = DataDownloadServiceHelper.GetListOfPeopleToDonateBlood(selectedBloodGroup, "1");
                Activity activity = getActivity();
                // With no activity the UI cannot be touched, so the result is kept in response but
                // not shown.
                if (activity == null) {
                    Variables.ProgressDialog.dismiss();
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showDonors();
                    }
                });
            }
        };
        thread.start();
    }

    void registerDonateFlagAndReload() {
        Variables.ProgressDialog.show();
        Thread thread = new Thread() {
            @Override
            public void run() {

                // Reloads page 1 only when the flag upload reports success; otherwise showDonors
                // renders whatever response already holds.
                if (DataUploadServiceHelper.RegisterBloodDonateFlag()) {

                    response = DataDownloadServiceHelper.GetListOfPeopleToDonateBlood(selectedBloodGroup, "1");
                }
                Activity activity = getActivity();
                if (activity == null) {
                    Variables.ProgressDialog.dismiss();
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showDonors();
                    }
                });
            }
        };
        thread.start();
    }

    /**
     * Runs on the UI thread. Merges the current response's people through the adapter's addNew,
     * where paging uses addAll, tells the list that new data arrived, and chooses whether the list
     * or the no-donors text is visible; a null response or empty list shows the text.
     */
    void showDonors() {

        if (response != null && response.lstPerson != null && response.lstPerson.size() > 0) {

            donorAdapter.addNew(response.lstPerson);
            donorAdapter.notifyDataSetChanged();
            donorListView.addNewData();

            // Visibility follows the adapter's count after the merge rather than the size of this
            // response.
            if (donorAdapter.getCount() > 0) {
                donorListView.setVisibility(View.VISIBLE);
                noDonorsTextView.setVisibility(View.GONE);
            } else {

                noDonorsTextView.setVisibility(View.VISIBLE);
                donorListView.setVisibility(View.GONE);
            }

        } else {
            noDonorsTextView.setVisibility(View.VISIBLE);
            donorListView.setVisibility(View.GONE);
        }
        // Reached on every path, so it closes the dialog shown by either first-page load.
        Variables.ProgressDialog.dismiss();
    }

    @Override
    public void loadData() {
        WelcomeViewActivity.smoothProgressBar.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        Thread thread = new Thread() {
            @Override
            public void run() {

                // The page requested is one past the CurrentPage of the last response, so each
                // scroll continues from whichever load finished last. A failed load (null) keeps
                // the last response, whose page the next load continues from.
                final Response page = DataDownloadServiceHelper.GetListOfPeopleToDonateBlood(selectedBloodGroup, String.valueOf(response.CurrentPage + 1));
                // For example, with CurrentPage 2 the request is for "3"; if that returns null,
                // CurrentPage stays 2 and the next scroll asks for "3" again.
                if (page != null)
                    response = page;
                Activity activity = getActivity();
                if (activity == null)
                    return;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null or empty page appends nothing but still hides the progress bars.
                        if (page != null && page.lstPerson != null && page.lstPerson.size() > 0) {
                            donorAdapter.addAll(page.lstPerson);
                            donorAdapter.notifyDataSetChanged();
                            donorListView.addNewData();
                        }
                        progressBar.setVisibility(View.GONE);
                        WelcomeViewActivity.smoothProgressBar.setVisibility(View.GONE);
                    }
                });
            }
        };
        thread.start();
    }

    AdapterView.OnItemSelectedListener bloodGroupSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Offline, a toast is shown and no load starts.
            if (!Connectivity.isConnectingToInternet(getActivity())) {
                Toast.makeText(getActivity(), getString(R.string.no_internet), Toast.LENGTH_LONG).show();

            } else if (position != 0) {
                // Position 0 never starts a load, so the first entry of the blood_groups array
                // works as no selection.
                selectedBloodGroup = bloodGroups[position];
                loadDonorsForSelectedGroup();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    CompoundButton.OnCheckedChangeListener donateCheckedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            // Offline, only a toast is shown; the box keeps the state the user just gave it and no
            // flag is saved.
            if (!Connectivity.isConnectingToInternet(getActivity())) {
                Toast.makeText(getActivity(), getString(R.string.no_internet), Toast.LENGTH_LONG).show();

            } else {
                if (isChecked) {
                    // A new dialog is built only when none is on screen, so repeated checks do not
                    // stack dialogs.
                    if (confirmDialog == null || (confirmDialog != null && !confirmDialog.isShowing())) {
                        confirmDialog = new AlertDialog(getActivity());
                        confirmDialog.setTitle(getString(R.string.app_name));
                        confirmDialog.setMessage(getString(R.string.confirmation_msg_blood));
                        confirmDialog.setPositiveButton(getString(R.string.caption_ok), confirmClickListener);
                        confirmDialog.setNegativeButton(getString(R.string.caption_cancel), cancelClickListener);
                        confirmDialog.show();
                    }

                } else {
                    // Unchecking saves the flag as 0 at once, without confirmation.
                    updateReadyToDonate(false);
                }
            }
        }
    };

    View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            confirmDialog.dismiss();
            // Only the OK button sets the flag to 1.
            updateReadyToDonate(true);
        }
    };

    View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            confirmDialog.dismiss();
            // Unchecking fires donateCheckedListener again with false, which, when online, saves
            // the flag as 0 and reloads.
            donateCheckBox.setChecked(false);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_blood_bank, container, false);

        // Created before any load so the threads started from the spinner and checkbox find a
        // dialog to show and dismiss.
        Variables.ProgressDialog = new CircularProgressDialog(getActivity());

  /* Set blood groups in spinner for user to select */
        bloodGroups = getResources().getStringArray(R.array.blood_groups);

        bloodGroupSpinner = view.findViewById(R.id.bloodGroupSpinner);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, bloodGroups);
        bloodGroupSpinner.setAdapter(adapter);
        bloodGroupSpinner.setOnItemSelectedListener(bloodGroupSelectedListener);
        // The spinner listener is attached first, so this preselection can lead to the first donor
        // load.
        selectUserBloodGroup();

  /* Setup donate button */
        donateCheckBox = view.findViewById(R.id.donateBloodCheckBox);
        // Set before the listener is attached, so showing the stored state neither opens the
        // dialog nor uploads anything.
        donateCheckBox.setChecked(Variables.AppUserData.ReadyToDonate == 1);
        donateCheckBox.setOnCheckedChangeListener(donateCheckedListener);

  /* Set donors list and listener */
        progressBar = view.findViewById(R.id.progress);
        donorListView = view.findViewById(R.id.lazyLoadingListView);
        donorListView.setListener(this);
        // The adapter starts from the list held by the initial empty Response.
        donorAdapter = new DonateBloodListAdapter(this, response.lstPerson);
        donorListView.setAdapter(donorAdapter);
        noDonorsTextView = view.findViewById(R.id.noDonorsTextView);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Written on each resume, so the shared index follows this screen whenever it returns to
        // the front.
        Variables.SelectedFragmentIndex = 18;

        // Other host activities get no back icon.
        if (getActivity() instanceof WelcomeViewActivity) {
            ((WelcomeViewActivity) getActivity()).setBackIcon();
        }
    }
}
