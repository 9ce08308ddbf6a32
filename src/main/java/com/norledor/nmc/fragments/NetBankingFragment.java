/*
 * Lets the user pick a bank and pay the current water or property tax by net banking through the
 * payment SDK. On creation it fills a spinner with a placeholder followed by the bank names the
 * SDK returns, and builds the payer's details from shared app state. Proceed checks connectivity
 * and the bank choice, then on a background thread records a pending transaction with the tax's
 * SOAP service. Only an accepted reply starts the SDK payment, whose callback saves a successful
 * transaction and opens the result screen. The tax type, tax details and progress dialog are all
 * read from the shared Variables state.
 */
package com.norledor.nmc.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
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

import com.belretia.sdk.Callback;
import com.belretia.sdk.CitrusClient;
import com.belretia.sdk.CitrusUser;
import com.belretia.sdk.TransactionResponse;
import com.belretia.sdk.classes.Amount;
import com.belretia.sdk.payment.MerchantPaymentOption;
import com.belretia.sdk.payment.NetbankingOption;
import com.belretia.sdk.payment.PaymentType;
import com.belretia.sdk.response.CitrusError;
import com.norledor.nmc.bl.TransactionManager;
import com.norledor.nmc.bl.UserManager;
import com.norledor.nmc.common.AppLogging;
import com.norledor.nmc.common.Connectivity;
import com.norledor.nmc.common.Constants;
import com.norledor.nmc.common.SOAPResponseXMLParser;
import com.norledor.nmc.common.Variables;
import com.norledor.nmc.dal.DataUploadServiceHelper;
import com.norledor.nmc.entities.Bank;
import com.norledor.nmc.entities.SoapResponse;
import com.norledor.nmc.entities.Transaction;
import com.norledor.nmc.helpers.ValidationHelper;
import com.norledor.nmc.smartnashik.R;
import com.norledor.nmc.smartnashik.TransactionResultActivity;
import com.norledor.nmc.smartnashik.WelcomeViewActivity;

import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class NetBankingFragment
        extends Fragment {
    Spinner bankSpinner;
    ArrayAdapter<String> bankAdapter;

    Button proceedButton;
    Button cancelButton;

    UserManager userManager = new UserManager();
    List<Bank> banks=new ArrayList<>();
    /**
     * Spinner items: index 0 is the placeholder and index n is the bank of option n-1, so this
     * list and mNetbankingOptionsList stay offset by one.
     */
    List<String> bankNames=new ArrayList<>();

    /**
     * Set only when the payment-options request succeeds, so it stays null until then and for good
     * if that request fails.
     */
    private ArrayList<NetbankingOption> mNetbankingOptionsList;
    private MerchantPaymentOption mMerchantPaymentOption = null;

    /**
     * Both are filled by filluserDetails from the shared user data and the current tax details.
     */
    CitrusUser citrusUser=null;
    JSONObject userDetails;

    public NetBankingFragment(){}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_net_banking, container, false);

        if (Variables.taxType.equals(Constants.TAXType.WATERTAX)){
        }
        else if(Variables.taxType.equals(Constants.TAXType.PROPERTYTAX)){
        }

        // Shown here and dismissed in both callbacks of the payment-options request. The dialog
        // itself is the shared instance, last created by an earlier screen (the welcome or tax screen).
        Variables.ProgressDialog.show();
        userDetails = new JSONObject();
        // The placeholder goes in first so that spinner position 0 means no bank chosen, which
        // validateBankSelection relies on.
        bankNames.add("--- Select Bank ---");

        bankSpinner = rootView.findViewById(R.id.bankSpinner);
        bankAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, bankNames);
        bankSpinner.setAdapter(bankAdapter);
        bankSpinner.setOnItemSelectedListener(spinnerListener);

        cancelButton = rootView.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel behaves exactly like the system back key, so the host activity decides
                // where the user goes.
                getActivity().onBackPressed();
            }
        });

        proceedButton = rootView.findViewById(R.id.proceedButton);
        proceedButton.setOnClickListener(proceedClickListener);

        // Runs before the options request, so the payer details are ready even if the user
        // proceeds as soon as banks appear.
        filluserDetails();

        CitrusClient citrusClient = CitrusClient.getInstance(getActivity());
        // The request is asynchronous, so the spinner shows only the placeholder until success
        // appends the bank names in the order the SDK lists them.
        citrusClient.getMerchantPaymentOptions(new Callback<MerchantPaymentOption>() {
            @Override
            public void success(MerchantPaymentOption merchantPaymentOption) {
                mMerchantPaymentOption = merchantPaymentOption;
                mNetbankingOptionsList = mMerchantPaymentOption.getNetbankingOptionList();
                for (NetbankingOption option : mNetbankingOptionsList) {
                    bankNames.add(option.getBankName());
                }
                // The adapter wraps bankNames itself, so after the names are appended it only
                // needs to be told to redraw.
                bankAdapter.notifyDataSetChanged();

                Variables.ProgressDialog.dismiss();
            }

            @Override
            public void error(CitrusError error) {
                // On failure no banks are added, so the user can only pick the placeholder and
                // proceed will keep refusing.
                Variables.ProgressDialog.dismiss();
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Stores 26 as the current screen index in shared state each time this screen comes back
        // to the foreground.
        Variables.SelectedFragmentIndex = 26;

        // The back icon is set only when the host is WelcomeViewActivity; any other host is left
        // as it is.
        if(getActivity() instanceof WelcomeViewActivity){
            ((WelcomeViewActivity)getActivity()).setBackIcon();
        }
    }

    @SuppressLint("NewApi")
    AdapterView.OnItemSelectedListener spinnerListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            // setBackground exists only from API 16 (JELLY_BEAN), so older devices use the older
            // setBackgroundDrawable to the same effect.
            if (Constants.CURRENT_SDK >= Build.VERSION_CODES.JELLY_BEAN) {
                // Any selection restores the normal drawable, which clears the invalid look that
                // validateBankSelection sets.
                bankSpinner.setBackground(getResources().getDrawable(
                        R.drawable.spinner_selector));
            } else {
                bankSpinner.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.spinner_selector));
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    private void filluserDetails(){
        try {
            String firstName = "";
            String lastName = "";
            // The name is split on single spaces and used only when there are exactly two parts; a
            // one-word name or one with three words, such as "A B C", leaves both first and last
            // name empty.
            String[] names= Variables.AppUserData.Name.split(" ");
            if(names.length==2){
                firstName=names[0].trim();
                lastName=names[1].trim();
            }

            String street1="";
            // street1 carries the index number of the tax being paid, and falls back to the fixed
            // city when the tax type is neither water nor property.
            if (Variables.taxType.equals(Constants.TAXType.WATERTAX)){
                street1 = Variables.waterTaxDetails.IndexNo;
            }
            else if (Variables.taxType.equals(Constants.TAXType.PROPERTYTAX)){
                street1 = Variables.propertyTaxDetails.IndexNo;
            }
            else {
                street1 = "Nashik";
            }

            userDetails.put("firstName", firstName);
            userDetails.put("lastName", lastName);
            userDetails.put("email", Variables.AppUserData.Email);
            userDetails.put("mobileNo", Variables.AppUserData.ContactNumber);
            userDetails.put("street1", street1);
            userDetails.put("street2", "Nashik");
            userDetails.put("city", "Nashik");
            userDetails.put("state", "Maharashtra");
            userDetails.put("country", "India");
            userDetails.put("zip", "422001");

            // The address repeats the street and fixed location values that were put into
            // userDetails.
            CitrusUser.Address address = new CitrusUser.Address(street1,"Nashik", "Nashik","Maharashtra","India","422001");

            // The user object takes the selected phone number, while userDetails takes the
            // account's ContactNumber, so the two numbers can differ.
            citrusUser= new CitrusUser(Variables.AppUserData.Email,Variables.SelectedPhoneNumber,firstName, lastName, address);

        }catch(JSONException exc){
            AppLogging.Log(getActivity(),exc);
        }
    }

    View.OnClickListener proceedClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            startPayment();
        }
    };

    private NetbankingOption getItem(int position) {
        NetbankingOption data = null;
        // Returns null when the option list has not arrived yet or the position is past its end.
        if (mNetbankingOptionsList != null && mNetbankingOptionsList.size() > position && position >= -1) {
            data = mNetbankingOptionsList.get(position);
        }
        return data;
    }

    /**
     * Only a TxStatus of SUCCESS (any case) saves the transaction and opens the result screen. Any
     * other status shows TxMsg and leaves this screen as it is. getString throws when a key is
     * absent, so a response missing TxStatus or TxId is not saved, and the user is told.
     */
    final Callback<TransactionResponse> transactionCallback = new Callback<TransactionResponse>() {
        @Override
        public void success(TransactionResponse transactionResponse) {
            try {
                String responseJSON = transactionResponse.getJsonResponse();
                JSONObject responseObject = new JSONObject(responseJSON);
                String transactionStatus=responseObject.getString("TxStatus");
                // optString gives empty text when TxMsg is absent, so a failed status with no
                // message shows an empty toast.
                String transactionMessage=responseObject.optString("TxMsg");

                if(transactionStatus.equalsIgnoreCase("SUCCESS")){

                    Transaction transaction = new Transaction();

                    // Tax fields come from the shared tax details, not from the gateway response;
                    // only the transaction id and date are taken from the response.
                    if (Variables.taxType.equals(Constants.TAXType.PROPERTYTAX)) {
                        transaction.IndexNo = Variables.propertyTaxDetails.IndexNo;
                        transaction.Amount = Variables.propertyTaxDetails.AmountPaid;
                        transaction.PaidBy = Variables.propertyTaxDetails.PaidBy;
                    }
                    else if (Variables.taxType.equals(Constants.TAXType.WATERTAX)){
                        transaction.IndexNo = Variables.waterTaxDetails.IndexNo;
                        transaction.Amount = Variables.waterTaxDetails.AmountPaid;
                        transaction.PaidBy = Variables.waterTaxDetails.PaidBy;
                    }

                    transaction.TransactionId = responseObject.getString("TxId");

                    // Reformats the gateway time from 24-hour "yyyy-MM-dd HH:mm:ss" to "dd MMM
                    // yyyy hh:mm aa", so 14:07:09 becomes 02:07 PM. A time in another form is
                    // kept as sent, and a blank or missing value leaves TransactionDate unset.
                    String transactionDate= responseObject.optString("txnDateTime");
                    if(!ValidationHelper.isNullOrBlank(transactionDate)){
                        Date date = null;
                        try {
                            date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(transactionDate);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        transactionDate = date == null ? transactionDate : new SimpleDateFormat("dd MMM yyyy hh:mm aa").format(date);

                        transaction.TransactionDate=transactionDate;
                    }

                    transaction.TaxType = Variables.taxType.toString();

                    TransactionManager transactionManager = new TransactionManager();
                    // The transaction is saved before the result screen opens, so it is kept even
                    // if that screen fails to start.
                    transactionManager.SaveTransaction(transaction);

                    Intent transactionResultIntent = new Intent(getActivity(),TransactionResultActivity.class);
                    // The Transaction is passed whole as an extra, so it must be a type that an
                    // Intent can carry.
                    transactionResultIntent.putExtra("transaction", transaction);

                    getActivity().startActivity(transactionResultIntent);
                    getActivity().overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
                    // Finishing the host removes this screen from the back stack, so back from the
                    // result screen cannot return to a completed payment.
                    getActivity().finish();
                }
                else {
                    Toast.makeText(getActivity(), transactionMessage, Toast.LENGTH_LONG).show();
                }

            }catch(Exception exc){
                AppLogging.Log(getActivity(), exc);
                // The fragment may be detached by the time the gateway answers, in which case only
                // the log is written and no toast is shown.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.unread_transaction_result, Toast.LENGTH_LONG).show();
                }
            }
        }

        @Override
        public void error(CitrusError error) {
            // Gateway errors show the SDK's message and leave the screen ready for another
            // attempt.
            Toast.makeText(getActivity(),error.getMessage(),Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Returns null when the reply is not well-formed, when its inner return data is blank, or on
     * any other parse failure, which the callers count as a rejection.
     */
    SoapResponse parseSoapResponse(String soapResponse){
        SoapResponse result=null;
        try {
            XMLReader xmlReader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
            // External entities are never loaded; they resolve to empty content
            xmlReader.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });
            // The same handler serves both passes: the first pulls the inner return data out of
            // the envelope, and the second parses that data, itself XML, to fill the SoapResponse.
            SOAPResponseXMLParser handler = new SOAPResponseXMLParser();
            xmlReader.setContentHandler(handler);

            InputSource inputSource = new InputSource();
            inputSource.setCharacterStream(new StringReader(soapResponse));
            xmlReader.parse(inputSource);
            String data=handler.GetReturnData();

            if (!ValidationHelper.isNullOrBlank(data)) {
                inputSource = new InputSource();
                inputSource.setCharacterStream(new StringReader(data));
                xmlReader.parse(inputSource);

                result = handler.getSoapResponse();
            }

        } catch (Exception ex) {
            AppLogging.Log(getActivity(), ex);
        }
        return result;
    }

    void startPayment(){
        // With no connection nothing is sent and no shared state changes; the user only sees the
        // toast.
        if (!Connectivity.isConnectingToInternet(getActivity())) {
            Toast.makeText(getActivity(), getString(R.string.no_internet), Toast.LENGTH_LONG).show();
            return;
        }

        // 1. Validate Bank Selection --------
        if(!validateBankSelection()){
            return;
        }

        // 2. Get bank payment option ---------
        NetbankingOption netbankingOption = getItem(bankSpinner.getSelectedItemPosition() - 1);

        final CitrusClient citrusClient = CitrusClient.getInstance(getActivity());
        final PaymentType.PGPayment pgPayment;

        // 3. Proceed for payment -----
        if (Variables.taxType.equals(Constants.TAXType.WATERTAX)){
            // The SDK amount is built from the text form of AmountPaid.
            final Amount amount = new Amount(String.valueOf(Variables.waterTaxDetails.AmountPaid));
            String UniqueTransactionID=Variables.getUniqueTransactionId();
            // The notify address carries the index number and the same new id that is stored as
            // MerchantTransactionId and sent as the pending record's TransactionId, so the gateway
            // notice and the pending record can be matched.
            String NotifyURL = "http://notify.example/citrus_pay_notifyurl/bill_water.php?IndexNo="+Variables.waterTaxDetails.IndexNo+"&TransactionId="+UniqueTransactionID;

            try {
                pgPayment = new PaymentType.PGPayment(amount, NotifyURL, netbankingOption,null);

                Variables.ProgressDialog.show();
                // Stored before the thread starts, because the thread reads the id back from the
                // shared details when it builds the pending record.
                Variables.waterTaxDetails.MerchantTransactionId = UniqueTransactionID;
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        Transaction transaction = new Transaction();
                        transaction.IndexNo = Variables.waterTaxDetails.IndexNo;
                        transaction.Amount = Variables.waterTaxDetails.AmountPaid;
                        transaction.PaidBy = Variables.waterTaxDetails.PaidBy;
                        transaction.TransactionId = Variables.waterTaxDetails.MerchantTransactionId;
                        transaction.TaxType = Constants.TAXType.WATERTAX.toString();

                        // Android forbids network calls on the main thread, so the request runs
                        // here. A blank response counts as a rejection.
                        String soapResponse = DataUploadServiceHelper.GetTempSoapResponse("https://watertax.example/paidreceipt/soap", transaction);

                        // The fragment may have been detached while the request ran; then the
                        // dialog is dismissed and the payment is not started.
                        final Activity activity = getActivity();
                        if (activity == null) {
                            Variables.ProgressDialog.dismiss();
                        } else {
                            // Parsing runs here, off the main thread, and only its result is
                            // handed to the UI thread.
                            final SoapResponse response = ValidationHelper.isNullOrBlank(soapResponse) ? null : parseSoapResponse(soapResponse);

                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Variables.ProgressDialog.dismiss();

                                    // Only a status of "accept", in any letter case, lets the
                                    // payment proceed; anything else, or no parsed reply, shows
                                    // the rejection message for this tax type.
                                    if(response != null && response.Status.equalsIgnoreCase("accept")){
                                        // simpliPay opens the bank's payment flow; its outcome
                                        // arrives in transactionCallback.
                                        citrusClient.simpliPay(pgPayment, transactionCallback);
                                    }
                                    else {
                                        Toast.makeText(activity, String.format(getString(R.string.rejected_temp_transaction), Constants.TAXType.WATERTAX.toString()), Toast.LENGTH_LONG).show();
                                    }
                                }
                            });
                        }
                    }
                };
                thread.start();
            } catch (Exception exc) {
            }
        }
        else if (Variables.taxType.equals(Constants.TAXType.PROPERTYTAX)){
            final Amount amount = new Amount(String.valueOf(Variables.propertyTaxDetails.AmountPaid));
            String UniqueTransactionID=Variables.getUniqueTransactionId();
            String NotifyURL = "http://notify.example/citrus_pay_notifyurl/bill_property.php?IndexNo="+Variables.propertyTaxDetails.IndexNo+"&TransactionId="+UniqueTransactionID;

            try {
                pgPayment = new PaymentType.PGPayment(amount, NotifyURL, netbankingOption,null);

                Variables.ProgressDialog.show();

                Variables.propertyTaxDetails.MerchantTransactionId = UniqueTransactionID;
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        Transaction transaction = new Transaction();

                        transaction.IndexNo = Variables.propertyTaxDetails.IndexNo;
                        transaction.Amount = Variables.propertyTaxDetails.AmountPaid;
                        transaction.PaidBy = Variables.propertyTaxDetails.PaidBy;
                        transaction.TransactionId = Variables.propertyTaxDetails.MerchantTransactionId;
                        transaction.TaxType = Constants.TAXType.PROPERTYTAX.toString();

                        // Runs on this worker thread for the same reason as the water request:
                        // network calls are not allowed on the main thread.
                        String soapResponse = DataUploadServiceHelper.GetTempSoapResponse("https://propertytax.example/paidreceipt/soap", transaction);

                        final Activity activity = getActivity();
                        if (activity == null) {
                            Variables.ProgressDialog.dismiss();
                        } else {
                            final SoapResponse response = ValidationHelper.isNullOrBlank(soapResponse) ? null : parseSoapResponse(soapResponse);

                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Variables.ProgressDialog.dismiss();

                                    // The acceptance rule is the same as for water tax.
                                    if(response != null && response.Status.equalsIgnoreCase("accept")){
                                        citrusClient.simpliPay(pgPayment, transactionCallback);
                                    }
                                    else {
                                        Toast.makeText(activity, String.format(getString(R.string.rejected_temp_transaction), Constants.TAXType.PROPERTYTAX.toString()), Toast.LENGTH_LONG).show();
                                    }
                                }
                            });

                        }
                    }
                };
                thread.start();
            } catch (Exception exc) {
            }
        }
    }

    @SuppressLint("NewApi")
    boolean validateBankSelection(){
        // Position 0 is the placeholder, so nothing chosen, including the case where the bank list
        // never loaded, fails here.
        if (bankSpinner.getSelectedItemPosition() == 0) {
            if (Constants.CURRENT_SDK >= Build.VERSION_CODES.JELLY_BEAN) {
                bankSpinner.setBackground(getResources().getDrawable(
                        R.drawable.invalid_spinner_selector));
            } else {
                bankSpinner.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.invalid_spinner_selector));
            }
            Toast.makeText(getActivity(),getString(R.string.validation_msg_bank_selection),Toast.LENGTH_LONG).show();
            // Focus moves to the spinner so the user sees which field needs input; the invalid
            // look stays until the next selection.
            bankSpinner.requestFocus();
            return  false;
        }

        return  true;
    }
}
