/*
 * Shows a property-tax or water-tax bill, chosen by the shared Variables.taxType, with pay and
 * cancel buttons. onCreateView sets the header caption for the tax type, binds twenty TextView
 * fields and wires the buttons. It then calls fillPropertyTax or fillWaterTax to copy values from
 * Variables.propertyTaxDetails or Variables.waterTaxDetails. Water tax has fewer fields, so its
 * fill method also hides the rows that do not apply. Pay asks the hosting WelcomeViewActivity for
 * another view, cancel acts as back, and onResume records the screen index.
 */
package com.norledor.nmc.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norledor.nmc.common.Constants;
import com.norledor.nmc.common.Variables;
import com.norledor.nmc.entities.PropertyTax;
import com.norledor.nmc.entities.WaterTax;
import com.norledor.nmc.helpers.ValidationHelper;
import com.norledor.nmc.smartnashik.R;
import com.norledor.nmc.smartnashik.WelcomeViewActivity;

public class TaxDetailFragment extends Fragment {
    Button payTaxButton, cancelButton;
    /**
     * Twenty detail fields. Property tax fills all of them; water tax fills nine and hides the
     * rows of the other eleven.
     */
    TextView indexNoView, houseNoView, ownerNameView, addressView, billNoView, billDateView, subWardView, sollarView,
            arrearDemandView, currentDemandView, totalBalanceView, shastiView,
            excessView, outstandingView, dueDateView, beforeDueDateView, afterDueDateView,
            solarRebateView, rebateView, onlineRebateView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the view
        View view = inflater.inflate(R.layout.fragment_tax_detail, container, false);
        // Header
        TextView headerTextView = view.findViewById(R.id.captionHeader);
        // If taxtype is property tax
        if (Variables.taxType.equals(Constants.TAXType.PROPERTYTAX)) {
            // Format the string
            String headerFormat = getString(R.string.tax_details);
            // Set the caption header text
            headerTextView.setText(String.format(headerFormat, getString(R.string.caption_property_tax)));
        }
        // Else if taxtype is water tax
        else if (Variables.taxType.equals(Constants.TAXType.WATERTAX)) {
            // Format the string
            String headerFormat = getString(R.string.tax_details);
            // Set the caption header text
            headerTextView.setText(String.format(headerFormat, getString(R.string.caption_water_tax)));
        }

        // Get the instances of views
        indexNoView = view.findViewById(R.id.indexNoTextView);
        // Every field must be bound before the fill methods run further down, since both write
        // straight into these views.
        houseNoView = view.findViewById(R.id.houseNoTextView);
        ownerNameView = view.findViewById(R.id.ownerNameTextView);
        addressView = view.findViewById(R.id.addressTextView);
        billNoView = view.findViewById(R.id.billNoTextView);
        billDateView = view.findViewById(R.id.billDateTextView);
        subWardView = view.findViewById(R.id.subwardTextView);
        sollarView = view.findViewById(R.id.sollarTextView);
        arrearDemandView = view.findViewById(R.id.arrearDemandTextView);
        currentDemandView = view.findViewById(R.id.currentDemandTextView);
        totalBalanceView = view.findViewById(R.id.totalBalanceTextView);
        shastiView = view.findViewById(R.id.shastiTextView);
        excessView = view.findViewById(R.id.excessTextView);
        outstandingView = view.findViewById(R.id.outstandingTextView);
        dueDateView = view.findViewById(R.id.dueDateTextView);
        beforeDueDateView = view.findViewById(R.id.beforeDueDateTextView);
        afterDueDateView = view.findViewById(R.id.afterDueDateTextView);
        solarRebateView = view.findViewById(R.id.solarRebateTextView);
        rebateView = view.findViewById(R.id.rebateTextView);
        onlineRebateView = view.findViewById(R.id.onlineRebateTextView);

        // Cancel button
        cancelButton = view.findViewById(R.id.cancelButton);
        // Set the onclick listener
        cancelButton.setOnClickListener(new View.OnClickListener() {
            // Delegates to the activity's back handling instead of removing the fragment itself.
            @Override
            public void onClick(View v) {
                // Perform the back button on activity
                getActivity().onBackPressed();
            }
        });

        // Pay tax button
        payTaxButton = view.findViewById(R.id.payTaxButton);
        // Set the onclick listener
        payTaxButton.setOnClickListener(payTaxListener);

        // If taxtype is property or water tax
        if (Variables.taxType.equals(Constants.TAXType.PROPERTYTAX)) {
            // Fill the property or water tax details
            fillPropertyTax();
        } else if (Variables.taxType.equals(Constants.TAXType.WATERTAX)) {
            // If taxType matches neither type, no fill method runs, and the fields, like the
            // header above, keep their layout text.
            fillWaterTax();
        }

        return view;
    }

    /**
     * Set as a field initialiser, so it already exists when onCreateView passes it to the pay
     * button.
     */
    View.OnClickListener payTaxListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only a WelcomeViewActivity host can navigate; with any other host the press is
            // ignored.
            if (!(getActivity() instanceof WelcomeViewActivity)) return;
            // Get the welcome view activity instance
            WelcomeViewActivity welcomeViewActivity = (WelcomeViewActivity) getActivity();
            welcomeViewActivity.displayView(24, true);
        }
    };

    /**
     * Copies each property-tax value into its view. A null Variables.propertyTaxDetails leaves the
     * whole screen unfilled.
     */
    void fillPropertyTax() {
        if (Variables.propertyTaxDetails != null) {
            // Get all the data
            PropertyTax propertyTax = Variables.propertyTaxDetails;

            // The index number is written only when non-blank, so a blank value keeps the layout's
            // text rather than showing an empty field.
            if (!ValidationHelper.isNullOrBlank(propertyTax.IndexNo))
                indexNoView.setText(propertyTax.IndexNo);
            houseNoView.setText(propertyTax.HouseNo);
            ownerNameView.setText(propertyTax.OwnerName);
            addressView.setText(propertyTax.Address);
            billNoView.setText(propertyTax.BillNo);
            billDateView.setText(propertyTax.BillDate);
            subWardView.setText(propertyTax.SubWard);
            sollarView.setText(propertyTax.Sollar);
            // String.valueOf converts these values to their default text form, so no rounding or
            // currency format is applied.
            arrearDemandView.setText(String.valueOf(propertyTax.ArrearsOutstanding));
            currentDemandView.setText(String.valueOf(propertyTax.CurrentOutstanding));
            totalBalanceView.setText(String.valueOf(propertyTax.TotalBalance));
            shastiView.setText(propertyTax.Shasti);
            excessView.setText(propertyTax.Excess);
            outstandingView.setText(String.valueOf(propertyTax.NetOutStanding));
            dueDateView.setText(propertyTax.DueDate);
            beforeDueDateView.setText(String.valueOf(propertyTax.BeforeDueDate));
            afterDueDateView.setText(String.valueOf(propertyTax.AfterDueDate));
            solarRebateView.setText(propertyTax.SolarRebate);
            rebateView.setText(propertyTax.Rebate);
            onlineRebateView.setText(String.valueOf(propertyTax.OnlineDiscount));
        }
    }

    /**
     * Fills the nine water-tax fields and hides the eleven rows that apply only to property tax; a
     * null Variables.waterTaxDetails fills and hides nothing. Each hidden row is the field's
     * parent, which must be a LinearLayout or the cast throws.
     */
    void fillWaterTax() {
        if (Variables.waterTaxDetails != null) {
            WaterTax waterTax = Variables.waterTaxDetails;

            // Same rule as for property tax: a blank index number keeps the layout's text.
            if (!ValidationHelper.isNullOrBlank(waterTax.IndexNo))
                indexNoView.setText(waterTax.IndexNo);
            ownerNameView.setText(waterTax.OwnerName);
            addressView.setText(waterTax.Address);
            subWardView.setText(waterTax.SubWard);
            arrearDemandView.setText(String.valueOf(waterTax.ArrearsOutstanding));
            currentDemandView.setText(String.valueOf(waterTax.CurrentOutstanding));
            totalBalanceView.setText(String.valueOf(waterTax.TotalBalance));
            excessView.setText(waterTax.Excess);
            onlineRebateView.setText(String.valueOf(waterTax.OnlineDiscount));

            ((LinearLayout) houseNoView.getParent()).setVisibility(View.GONE);
            ((LinearLayout) billNoView.getParent()).setVisibility(View.GONE);
            ((LinearLayout) billDateView.getParent()).setVisibility(View.GONE);
            ((LinearLayout) sollarView.getParent()).setVisibility(View.GONE);
            ((LinearLayout) shastiView.getParent()).setVisibility(View.GONE);
            ((LinearLayout) outstandingView.getParent()).setVisibility(View.GONE);
            ((LinearLayout) dueDateView.getParent()).setVisibility(View.GONE);
            ((LinearLayout) beforeDueDateView.getParent()).setVisibility(View.GONE);
            ((LinearLayout) afterDueDateView.getParent()).setVisibility(View.GONE);
            ((LinearLayout) solarRebateView.getParent()).setVisibility(View.GONE);
            ((LinearLayout) rebateView.getParent()).setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set the selected fragment index
        Variables.SelectedFragmentIndex = 23;

        // Only a WelcomeViewActivity host gets the back icon; the index above is recorded for any
        // host.
        if (getActivity() instanceof WelcomeViewActivity) {
            ((WelcomeViewActivity) getActivity()).setBackIcon();
        }
    }
}
