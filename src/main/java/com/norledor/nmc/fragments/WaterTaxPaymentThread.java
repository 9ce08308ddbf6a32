/*
 * Submits a water tax payment record to a SOAP service on a worker thread and shows the returned
 * receipt number as a toast. It fills a Transaction with a fixed index number, amount and
 * transaction id, plus the current user's name as payer. It then parses the reply through the
 * fragment's parseSoapResponse. fragment must be set before start(), and the shared progress
 * dialog is dismissed on every path.
 */
package com.norledor.nmc.fragments;

import android.widget.Toast;

import com.norledor.nmc.common.Constants;
import com.norledor.nmc.common.Variables;
import com.norledor.nmc.dal.DataUploadServiceHelper;
import com.norledor.nmc.entities.SoapResponse;
import com.norledor.nmc.entities.Transaction;
import com.norledor.nmc.helpers.ValidationHelper;

class WaterTaxPaymentThread extends Thread {
    TaxUtilityFragment fragment;

    @Override
    public void run() {
        // Changes shared state that the tax screens read to choose captions, lookups and
        // transactions.
        Variables.taxType = Constants.TAXType.WATERTAX;
        Transaction transaction = new Transaction();
        transaction.IndexNo = "10600222";
        transaction.Amount = 1;
        transaction.PaidBy = Variables.AppUserData.Name;
        transaction.TransactionId = "6554613321648798798";
        String soapResponse = DataUploadServiceHelper.GetSoapResponse("https://watertax.example/paidreceipt/soap", transaction);
        if (!ValidationHelper.isNullOrBlank(soapResponse)) {
            final SoapResponse parsedResponse = fragment.parseSoapResponse(soapResponse);
            // A blank reply or a null parse result ends the thread without any message.
            if (parsedResponse != null) {
                fragment.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(fragment.getActivity(), parsedResponse.ReceiptNo, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
        Variables.ProgressDialog.dismiss();
    }
}
