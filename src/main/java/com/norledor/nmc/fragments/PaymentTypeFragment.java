/*
 * Copies the amount due into the matching tax details from shared Variables when its view is
 * built, then shows that amount. Each button is routed to the next screen through
 * WelcomeViewActivity.displayView.
 */
package com.norledor.nmc.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norledor.nmc.common.Constants;
import com.norledor.nmc.common.Variables;
import com.norledor.nmc.smartnashik.R;
import com.norledor.nmc.smartnashik.WelcomeViewActivity;

/**
 * Lets the user pay the tax shown on the tax detail screen (index 23) by card (index 25) or by net
 * banking (index 26). The registered user pays the whole amount due: the net outstanding of a
 * property tax, the total balance of a water tax.
 */
public class PaymentTypeFragment extends Fragment {

    /**
     * One listener serves all three buttons and dispatches by view id. Any id other than the two
     * payment buttons, which here is only the cancel button, goes back.
     */
    View.OnClickListener paymentTypeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            WelcomeViewActivity mainActivity = (WelcomeViewActivity) getActivity();
            if (v.getId() == R.id.cardPaymentButton) {
                mainActivity.displayView(25, true);
            } else if (v.getId() == R.id.netBankingButton) {
                mainActivity.displayView(26, true);
            } else {
                mainActivity.onBackPressed();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_payment_type, container, false);

        // The card and net-banking screens pay AmountPaid and record PaidBy.
        float amount = 0;
        if (Variables.taxType.equals(Constants.TAXType.PROPERTYTAX)) {
            amount = Variables.propertyTaxDetails.NetOutStanding;
            // These values are written when the view is built, before the user picks a method.
            // Both payment screens therefore already find them set.
            Variables.propertyTaxDetails.AmountPaid = amount;
            Variables.propertyTaxDetails.PaidBy = Variables.AppUserData.Name;
        } else if (Variables.taxType.equals(Constants.TAXType.WATERTAX)) {
            amount = Variables.waterTaxDetails.TotalBalance;
            Variables.waterTaxDetails.AmountPaid = amount;
            Variables.waterTaxDetails.PaidBy = Variables.AppUserData.Name;
        }
        ((TextView) view.findViewById(R.id.amountTextView)).setText("Rs. " + amount + "/-");

        view.findViewById(R.id.cardPaymentButton).setOnClickListener(paymentTypeClickListener);
        view.findViewById(R.id.netBankingButton).setOnClickListener(paymentTypeClickListener);
        view.findViewById(R.id.cancelButton).setOnClickListener(paymentTypeClickListener);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Records 24 each time this screen comes to the front. The back icon is set only when the
        // host is WelcomeViewActivity.
        Variables.SelectedFragmentIndex = 24;
        if (getActivity() instanceof WelcomeViewActivity) {
            ((WelcomeViewActivity) getActivity()).setBackIcon();
        }
    }
}
