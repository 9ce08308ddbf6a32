/*
 * Shows the fields of the building plan held in Variables.SelectedBuildingPlan and opens its
 * certificate or plan PDF in an outside viewer. A button click picks the URL, and
 * downloadOrOpenPdf maps it to a file in the shared building-plan folder. It then either opens
 * that file directly or starts DownloadBuildingPlanFromURL, which shows a horizontal progress
 * dialog, writes the file on a background thread, and opens it through openPdf on the UI thread.
 * The pdfFile field links the two paths: it is set before the task starts and read by openPdf when
 * the download ends.
 */
package com.norledor.nmc.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.norledor.nmc.common.AppLogging;
import com.norledor.nmc.common.Constants;
import com.norledor.nmc.common.Variables;
import com.norledor.nmc.entities.BuildingPlan;
import com.norledor.nmc.helpers.ValidationHelper;
import com.norledor.nmc.smartnashik.R;
import com.norledor.nmc.smartnashik.WelcomeViewActivity;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Serves as the click listener for both PDF buttons, told apart by view id in onClick.
 */
public class BuildingPlanDetailFragment extends Fragment implements View.OnClickListener {

    TextView architectNameView;
    TextView gpaHolderNameView;
    TextView ownerNameView;
    TextView permissionNoView;
    TextView permissionDateView;
    TextView surveyNoView;
    TextView shivarView;
    TextView completionNoView;
    TextView completionDateView;
    /**
     * Points at the file for the last requested URL; openPdf opens this file.
     */
    File pdfFile;
    ProgressDialog progressDialog;

    /**
     * Each field is written only when its value is not blank, so blank values leave whatever text
     * the layout gives the view; with no selected plan nothing is written.
     */
    void showPlanDetails() {
        if (Variables.SelectedBuildingPlan != null) {
            BuildingPlan buildingPlan = Variables.SelectedBuildingPlan;

            if (!ValidationHelper.isNullOrBlank(buildingPlan.ArchitectName)) {
                architectNameView.setText(buildingPlan.ArchitectName);
            }
            if (!ValidationHelper.isNullOrBlank(buildingPlan.GPAHolderName)) {
                gpaHolderNameView.setText(buildingPlan.GPAHolderName);
            }
            if (!ValidationHelper.isNullOrBlank(buildingPlan.OwnerName)) {
                ownerNameView.setText(buildingPlan.OwnerName);
            }
            if (!ValidationHelper.isNullOrBlank(buildingPlan.PermissionNo)) {
                permissionNoView.setText(buildingPlan.PermissionNo);
            }
            if (!ValidationHelper.isNullOrBlank(buildingPlan.PermissionDate)) {
                permissionDateView.setText(buildingPlan.PermissionDate);
            }
            if (!ValidationHelper.isNullOrBlank(buildingPlan.SurveyNo)) {
                surveyNoView.setText(buildingPlan.SurveyNo);
            }
            if (!ValidationHelper.isNullOrBlank(buildingPlan.ShivarName)) {
                shivarView.setText(buildingPlan.ShivarName);
            }
            if (!ValidationHelper.isNullOrBlank(buildingPlan.CompletionNo)) {
                completionNoView.setText(buildingPlan.CompletionNo);
            }
            if (!ValidationHelper.isNullOrBlank(buildingPlan.CompletionDate)) {
                completionDateView.setText(buildingPlan.CompletionDate);
            }
        }
    }

    /**
     * The file name is the text after the last slash, so a URL ending in "plans/site 4.pdf" is
     * stored as "site 4.pdf", and URLs with the same last segment share one cached file. An
     * existing file is opened without any download.
     */
    void downloadOrOpenPdf(String pdfUrl) {
   /* Create local folder for storing the pdf */
        if (!Constants.BuildingPlanFolder.exists()) {
            // mkdirs also creates missing parent folders, so the task can write into this folder
            // afterwards.
            Constants.BuildingPlanFolder.mkdirs();
        }

        String fileName = pdfUrl.substring(pdfUrl.lastIndexOf("/") + 1);
        pdfFile = new File(Constants.BuildingPlanFolder, fileName);

        if (!pdfFile.exists()) {
            new DownloadBuildingPlanFromURL().execute(pdfUrl, fileName);

        } else {
            openPdf();
        }
    }

    /**
     * Any exception from starting the viewer, such as no app able to show PDFs, becomes the
     * no-viewer toast.
     */
    void openPdf() {

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(pdfFile), "application/pdf");
            startActivity(intent);

        } catch (Exception ex) {
            Toast.makeText(getActivity(), R.string.no_pdf_viewer, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Runs from onPreExecute on the UI thread. The dialog is not cancelable, so it stays until
     * onDownloadFinished dismisses it, and its range of 0 to 100 matches the percentages the task
     * publishes.
     */
    void showDownloadProgress() {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Downloading file. Please wait...");
        progressDialog.setIndeterminate(false);
        progressDialog.setMax(100);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    public void onClick(View v) {
        // A blank URL for the chosen button gives a toast naming what is missing instead of a
        // download.
        switch (v.getId()) {
            case R.id.viewCertificateButton:
                if (!ValidationHelper.isNullOrBlank(Variables.SelectedBuildingPlan.CertificateURL)) {
                    downloadOrOpenPdf(Variables.SelectedBuildingPlan.CertificateURL);
                } else {
                    Toast.makeText(getActivity(), R.string.no_building_plan_certificate_available, Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.viewBuildingPlanButton:
                if (!ValidationHelper.isNullOrBlank(Variables.SelectedBuildingPlan.BuildingPlanURL)) {
                    downloadOrOpenPdf(Variables.SelectedBuildingPlan.BuildingPlanURL);
                } else {
                    Toast.makeText(getActivity(), R.string.no_building_plan_available, Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_building_plan_detail, container, false);

        architectNameView = view.findViewById(R.id.architectNameTextView);
        gpaHolderNameView = view.findViewById(R.id.gpaHolderNameTextView);
        ownerNameView = view.findViewById(R.id.ownerNameTextView);
        permissionNoView = view.findViewById(R.id.permissionNoTextView);
        permissionDateView = view.findViewById(R.id.permissionDateTextView);
        surveyNoView = view.findViewById(R.id.surveyNoTextView);
        shivarView = view.findViewById(R.id.shivarTextView);
        completionNoView = view.findViewById(R.id.completionNoTextView);
        completionDateView = view.findViewById(R.id.completionDateTextView);

        Button viewCertificate = view.findViewById(R.id.viewCertificateButton);
        viewCertificate.setOnClickListener(this);

        Button viewBuildingPlan = view.findViewById(R.id.viewBuildingPlanButton);
        viewBuildingPlan.setOnClickListener(this);

        // Runs after every view is found, since it writes into them.
        showPlanDetails();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Variables.SelectedFragmentIndex = 40;

        if (getActivity() instanceof WelcomeViewActivity) {
            ((WelcomeViewActivity) getActivity()).setBackIcon();
        }
    }

    /**
     * Takes the URL and the file name, in that order, and returns the file name on success or null
     * on any exception.
     */
    class DownloadBuildingPlanFromURL extends AsyncTask<String, String, String> {
        protected String doInBackground(String... params) {

            try {
                String pdfUrl = params[0];

                // Spaces are encoded only in the URL fetched; the file name keeps them, matching
                // the name downloadOrOpenPdf checks.
                if (pdfUrl.contains(" ")) {
                    pdfUrl = pdfUrl.replace(" ", "%20");
                }

                String fileName = params[1];

                URL url = new URL(pdfUrl);

                URLConnection connection = url.openConnection();
                // Time-outs in milliseconds: 5 seconds between reads, 10 seconds to connect.
                connection.setReadTimeout(5000);
                connection.setConnectTimeout(10000);

   /* Get Data */
                InputStream inputStream = connection.getInputStream();
                // 10 KiB buffer, the same size as the chunk array below.
                BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream, 10 * 1024);

   /* Create FileOutputStream for writing data */
                File file = new File(Constants.BuildingPlanFolder + "/" + fileName);
                FileOutputStream outputStream = new FileOutputStream(file);

                long total = 0;
                // Progress is bytes so far times 100 divided by this length; for a 204800-byte
                // file, after 51200 bytes the loop publishes "25".
                int length = connection.getContentLength();
                byte data[] = new byte[10 * 1024];
                int count;
                while ((count = bufferedInputStream.read(data)) != -1) {
                    // total is a long so that total * 100 does not overflow an int for large
                    // files.
                    total += count;

      /* Write data */
                    outputStream.write(data, 0, count);

      /* Update Progress dialog */
                    publishProgress("" + (int) ((total * 100) / length));
                }

  /* Close streams */
                outputStream.flush();
                outputStream.close();
                bufferedInputStream.close();
                // Returning the name signals success to onDownloadFinished.
                return fileName;

            } catch (Exception ex) {
                AppLogging.Log(getActivity(), ex);
                // A partial file would be taken as cached by downloadOrOpenPdf, so it is removed.
                new File(Constants.BuildingPlanFolder, params[1]).delete();
            }
            return null;
        }

        protected void onDownloadProgress(String... progress) {
            // Turns the published string back into an int for the dialog.
            progressDialog.setProgress(Integer.parseInt(progress[0]));
        }

        protected void onDownloadFinished(String fileName) {
            progressDialog.dismiss();

            // Null means the download threw, so the user sees the no-internet message and no
            // viewer opens.
            if (fileName == null) {
                Toast.makeText(getActivity(), R.string.no_internet, Toast.LENGTH_LONG).show();
                return;
            }
            // pdfFile was set by downloadOrOpenPdf before the task started, so this opens the file
            // just written.
            openPdf();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showDownloadProgress();
        }

        @Override
        protected void onProgressUpdate(String... values) {
            // AsyncTask runs this and onPostExecute on the UI thread; both only forward to the
            // helpers above.
            onDownloadProgress(values);
        }

        @Override
        protected void onPostExecute(String fileName) {
            onDownloadFinished(fileName);
        }
    }
}
