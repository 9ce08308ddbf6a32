package com.norledor.nmc.fragments;

import android.widget.Toast;

import com.norledor.nmc.common.Constants;
import com.norledor.nmc.common.Variables;
import com.norledor.nmc.dal.DataDownloadServiceHelper;
import com.norledor.nmc.smartnashik.R;
import com.norledor.nmc.smartnashik.WelcomeViewActivity;

class TaxDetailsThread extends Thread {
    TaxUtilityFragment fragment;
    String indexNumber;

    @Override
    public void run() {
        if (Variables.taxType.equals(Constants.TAXType.PROPERTYTAX)) {
            Variables.propertyTaxDetails = DataDownloadServiceHelper.GetPropertyTaxDetails(indexNumber);
            fragment.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (Variables.propertyTaxDetails != null) {
                        if (fragment.getActivity() instanceof WelcomeViewActivity)
                            ((WelcomeViewActivity) fragment.getActivity()).displayView(23, true);
                    } else {
                        Toast.makeText(fragment.getActivity(),
                                String.format(fragment.getString(R.string.validation_msg_tax_index_number),
                                        fragment.getString(R.string.caption_property_tax)), Toast.LENGTH_LONG).show();
                    }
                }
            });
        } else if (Variables.taxType.equals(Constants.TAXType.WATERTAX)) {
            Variables.waterTaxDetails = DataDownloadServiceHelper.GetWaterTaxDetails(indexNumber);
            fragment.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (Variables.waterTaxDetails != null) {
                        if (fragment.getActivity() instanceof WelcomeViewActivity)
                            ((WelcomeViewActivity) fragment.getActivity()).displayView(23, true);
                    } else {
                        Toast.makeText(fragment.getActivity(),
                                String.format(fragment.getString(R.string.validation_msg_tax_index_number),
                                        fragment.getString(R.string.caption_water_tax)), Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
        Variables.ProgressDialog.dismiss();
    }
}
