/*
 * Takes card details, checks them, and pays the current water or property tax chosen in shared
 * Variables state. For that tax it first registers a provisional transaction over SOAP on a
 * background thread. Back on the UI thread it starts the card payment through CitrusClient only if
 * the SOAP reply parses to an "accept" status. The gateway result reaches transactionCallback,
 * which builds a Transaction, saves it through TransactionManager and opens
 * TransactionResultActivity. onCreateView must run first, since it binds the views, gets the
 * client and fills the user details that the rest of the class reads.
 */
package com.norledor.nmc.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import com.belretia.sdk.Callback;
import com.belretia.sdk.CardSchemeCallBack;
import com.belretia.sdk.CitrusClient;
import com.belretia.sdk.CitrusUser;
import com.belretia.sdk.TransactionResponse;
import com.belretia.sdk.classes.Amount;
import com.belretia.sdk.classes.Month;
import com.belretia.sdk.classes.Year;
import com.belretia.sdk.payment.CardOption;
import com.belretia.sdk.payment.CreditCardOption;
import com.belretia.sdk.payment.DebitCardOption;
import com.belretia.sdk.payment.PaymentType;
import com.belretia.sdk.response.CitrusError;
import com.belretia.widgets.CardNumberEditText;
import com.belretia.widgets.ExpiryDate;
import com.norledor.nmc.bl.TransactionManager;
import com.norledor.nmc.common.AppLogging;
import com.norledor.nmc.common.Connectivity;
import com.norledor.nmc.common.Constants;
import com.norledor.nmc.common.SOAPResponseXMLParser;
import com.norledor.nmc.common.Variables;
import com.norledor.nmc.dal.DataUploadServiceHelper;
import com.norledor.nmc.entities.SoapResponse;
import com.norledor.nmc.entities.Transaction;
import com.norledor.nmc.helpers.ValidationHelper;
import com.norledor.nmc.smartnashik.R;
import com.norledor.nmc.smartnashik.TransactionResultActivity;
import com.norledor.nmc.smartnashik.WelcomeViewActivity;

import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class CardPaymentFragment extends Fragment {

    /**
     * View references bound in onCreateView; they are null before it runs, so validation and
     * payment depend on the view existing.
     */
    EditText cardName, cvvNumber;
    CardNumberEditText cardNumber;
    ExpiryDate expiryDate;
    RadioButton debitRadioButton, creditRadioButton;
    Button payTaxButton, cancelButton;
    /**
     * Created fresh in each onCreateView and filled by filluserDetails with name, contact and
     * address keys.
     */
    JSONObject userDetails;

    /**
     * Reset at the start of each validateForm pass, so only the first failing field, in the order
     * name, expiry, CVV, takes focus.
     */
    boolean focusRequested = false;
    /**
     * Empty until a radio button is checked, and validateCardType rejects it while empty.
     * startPayment treats any value other than "debit" as credit.
     */
    String cardType = "";
    /**
     * Set in onCreateView and used later from the UI-thread runnable that starts the payment.
     */
    private CitrusClient citrusClient = null;
    CitrusUser citrusUser = null;

    /**
     * All card types click event listener
     */
    CompoundButton.OnCheckedChangeListener cardTypeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            // Only a checked event writes the value; unchecking is ignored, so cardType always
            // holds the last button checked.
            switch (compoundButton.getId()) {
                case R.id.debitRadioButton:
                    if (isChecked) cardType = "debit";
                    break;
                case R.id.creditRadioButton:
                    if (isChecked) cardType = "credit";
                    break;
            }
        }
    };

    View.OnClickListener payClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Hides the keyboard first; startPayment then does the connectivity check, validation
            // and the payment itself.
            Variables.hideSoftKeyboard(getActivity());
            startPayment();
        }
    };

    /**
     * Passed to simpliPay in startPayment, so it runs only after the provisional SOAP transaction
     * was accepted.
     */
    Callback<TransactionResponse> transactionCallback = new Callback<TransactionResponse>() {
        @Override
        public void success(TransactionResponse transactionResponse) {
            try {
                String jsonResponse = transactionResponse.getJsonResponse();
                JSONObject jsonObject = new JSONObject(jsonResponse);
                // getString throws when "TxStatus" is absent, which lands in the outer catch and
                // shows the unreadable-result toast. optString returns an empty message instead.
                String status = jsonObject.getString("TxStatus");
                String errorMessage = jsonObject.optString("TxMsg");
                if (status.equalsIgnoreCase("SUCCESS")) {
                    Transaction transaction = new Transaction();
                    // Index number, amount and payer come from the details object of the tax type
                    // current when the result arrives. Any other tax type leaves these fields
                    // unset.
                    if (Variables.taxType.equals(Constants.TAXType.PROPERTYTAX)) {
                        transaction.IndexNo = Variables.propertyTaxDetails.IndexNo;
                        transaction.Amount = Variables.propertyTaxDetails.AmountPaid;
                        transaction.PaidBy = Variables.propertyTaxDetails.PaidBy;
                    } else if (Variables.taxType.equals(Constants.TAXType.WATERTAX)) {
                        transaction.IndexNo = Variables.waterTaxDetails.IndexNo;
                        transaction.Amount = Variables.waterTaxDetails.AmountPaid;
                        transaction.PaidBy = Variables.waterTaxDetails.PaidBy;
                    }
                    // "TxId" is required, and a missing one takes the same exception path as a
                    // missing status.
                    transaction.TransactionId = jsonObject.getString("TxId");
                    String TransactionDate = jsonObject.optString("txnDateTime");
                    // When the gateway sends no time, TransactionDate stays unset on the saved
                    // record.
                    if (!ValidationHelper.isNullOrBlank(TransactionDate)) {
                        Date serverDate = null;
                        try {
                            // Turns a 24-hour value into day, short month name, year and 12-hour
                            // time with a marker, so a time of 14:05:00 shows as 02:05 PM.
                            serverDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(TransactionDate);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // A time in another form is kept as the gateway sent it.
                        transaction.TransactionDate = serverDate == null ? TransactionDate : new SimpleDateFormat("dd MMM yyyy hh:mm aa").format(serverDate);
                    }
                    transaction.TaxType = Variables.taxType.toString();
                    // The record is saved before navigating. finish() then removes this screen, so
                    // Back from the result screen cannot bring the filled form back for a second
                    // payment.
                    new TransactionManager().SaveTransaction(transaction);
                    Intent transactionResultActivityIntent = new Intent(getActivity(), TransactionResultActivity.class);
                    transactionResultActivityIntent.putExtra("transaction", transaction);
                    getActivity().startActivity(transactionResultActivityIntent);
                    getActivity().overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
                    getActivity().finish();
                } else {
                    // The message may be empty, because optString yields an empty string when
                    // "TxMsg" is missing.
                    Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                AppLogging.Log(getActivity(), e);
                // The fragment may already be detached when the result arrives, so the toast is
                // only shown with a live activity.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.unread_transaction_result, Toast.LENGTH_LONG).show();
                }
            }
        }

        @Override
        public void error(CitrusError error) {
            // Gateway errors are only shown; no transaction is saved and the form stays filled for
            // another try.
            Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Fills userDetails and builds citrusUser from the app user and the current tax details. The
     * name is split on single spaces and used only when there are exactly two parts. For example,
     * "Asha Rao" gives first "Asha" and last "Rao", while one word or three words leave both
     * empty.
     */
    private void filluserDetails() {

        try {
            String[] splittedName = Variables.AppUserData.Name.split(" ");
            String firstName = "", lastName = "";
            if (splittedName.length == 2) {
                firstName = splittedName[0].trim();
                lastName = splittedName[1].trim();
            }
            userDetails.put("firstName", firstName);
            userDetails.put("lastName", lastName);
            userDetails.put("email", Variables.AppUserData.Email);
            userDetails.put("mobileNo", Variables.AppUserData.ContactNumber);

            // Fixed defaults for the address. street1 is replaced below by the index number of the
            // current tax type when there is one.
            String street1 = "Nashik", city = "Nashik", state = "Maharashtra", country = "India", zipCode = "422001";

            if (Variables.taxType.equals(Constants.TAXType.WATERTAX)) {
                userDetails.put("street1", Variables.waterTaxDetails.IndexNo);
                street1 = Variables.waterTaxDetails.IndexNo;
            } else if (Variables.taxType.equals(Constants.TAXType.PROPERTYTAX)) {
                userDetails.put("street1", Variables.propertyTaxDetails.IndexNo);
                street1 = Variables.propertyTaxDetails.IndexNo;
            } else {
                userDetails.put("street1", "Nashik");
                street1 = "Nashik";
            }
            userDetails.put("street2", "Nashik");
            userDetails.put("city", "Nashik");
            userDetails.put("state", "Maharashtra");
            userDetails.put("country", "India");
            userDetails.put("zip", "422001");
            // Built from the local variables, so the address carries the same street1 as the JSON.
            CitrusUser.Address address = new CitrusUser.Address(street1, city, city, state, country, zipCode);
            // Uses Variables.SelectedPhoneNumber as the phone, while the JSON "mobileNo" uses the
            // user's ContactNumber.
            citrusUser = new CitrusUser(Variables.AppUserData.Email, Variables.SelectedPhoneNumber, firstName, lastName, address);

        } catch (JSONException e) {
            AppLogging.Log(getActivity(), e);
        }
    }

    /**
     * Parses in two passes with the same reader and handler. The first pass reads the envelope so
     * the handler can give back the embedded return-data text. The second pass parses that text as
     * XML, after which the handler's SoapResponse is read. The method returns null when parsing
     * throws or the return data is blank, and callers treat null as a rejection.
     */
    SoapResponse parseSoapResponse(String xmlResponse) {
        SoapResponse soapResponse = null;
        try {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();

            // Do not resolve external entities from the server response
            try {
                xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (SAXException ignored) {
            }

            SOAPResponseXMLParser xmlParser = new SOAPResponseXMLParser();
            xr.setContentHandler(xmlParser);

            InputSource inputSource = new InputSource();
            inputSource.setCharacterStream(new StringReader(xmlResponse));

            xr.parse(inputSource);

            // A blank value skips the second pass and leaves soapResponse null.
            String returnData = xmlParser.GetReturnData();
            if (!ValidationHelper.isNullOrBlank(returnData)) {
                InputSource returnDataSource = new InputSource();
                returnDataSource.setCharacterStream(new StringReader(returnData));
                xr.parse(returnDataSource);
                soapResponse = xmlParser.getSoapResponse();
            }
        } catch (Exception e) {
            AppLogging.Log(getActivity(), e);
        }
        return soapResponse;
    }

    /**
     * Stops with a toast when offline, and does nothing when validation fails. Otherwise it builds
     * a debit or credit card option from the trimmed fields and expiry picker, then handles only
     * the water and property tax types.
     */
    void startPayment() {
        if (!Connectivity.isConnectingToInternet(getActivity())) {
            Toast.makeText(getActivity(), getString(R.string.no_internet), Toast.LENGTH_LONG).show();
            return;
        }
        if (validateForm()) {
            String cardHolderName = cardName.getText().toString().trim();
            String cardNumberText = cardNumber.getText().toString().trim();
            String cvv = cvvNumber.getText().toString().trim();
            Month month = expiryDate.getMonth();
            Year year = expiryDate.getYear();
            CardOption cardOption = null;
            // cardType is non-empty here because validateForm succeeded, so only "debit" or
            // "credit" arrive, matched without regard to case.
            if (cardType.equalsIgnoreCase("debit")) {
                cardOption = new DebitCardOption(cardHolderName, cardNumberText, cvv, month, year);
            } else {
                cardOption = new CreditCardOption(cardHolderName, cardNumberText, cvv, month, year);
            }
            if (Variables.taxType.equals(Constants.TAXType.WATERTAX)) {
                // The amount is passed to the SDK in the string form of AmountPaid.
                Amount amount = new Amount(String.valueOf(Variables.waterTaxDetails.AmountPaid));
                // One generated id serves both as the query parameter in the return URL and as the
                // provisional transaction's id. Both records therefore share one key.
                String randomNumber = Variables.getUniqueTransactionId();
                String returnUrl = "http://notify.example/citrus_pay_notifyurl/bill_water.php?IndexNo=" + Variables.waterTaxDetails.IndexNo + "&TransactionId=" + randomNumber;

                Thread thread = null;
                try {
                    final PaymentType paymentType = new PaymentType.PGPayment(amount, returnUrl, cardOption, null);
                    Variables.ProgressDialog.show();
                    // Stored before the thread starts, because the thread reads the id back from
                    // the shared details object.
                    Variables.waterTaxDetails.MerchantTransactionId = randomNumber;
                    thread = new Thread() {
                        @Override
                        public void run() {
                            Transaction transaction = new Transaction();
                            transaction.IndexNo = Variables.waterTaxDetails.IndexNo;
                            transaction.Amount = Variables.waterTaxDetails.AmountPaid;
                            transaction.PaidBy = Variables.waterTaxDetails.PaidBy;
                            transaction.TransactionId = Variables.waterTaxDetails.MerchantTransactionId;
                            transaction.TaxType = Constants.TAXType.WATERTAX.toString();
                            // The network call runs off the main thread, since Android rejects
                            // network access on the UI thread. The progress dialog shown above
                            // stays up until the runnable below dismisses it.
                            final String xmlResonse = DataUploadServiceHelper.GetTempSoapResponse("https://watertax.example/paidreceipt/soap", transaction);
                            // Checked after the blocking call, because the user may have left the
                            // screen meanwhile. With no activity the dialog is dismissed and
                            // payment never starts.
                            final Activity activity = getActivity();
                            if (activity == null) {
                                Variables.ProgressDialog.dismiss();
                            } else {
                                // A blank reply counts as a rejection.
                                final SoapResponse response = ValidationHelper.isNullOrBlank(xmlResonse) ? null : parseSoapResponse(xmlResonse);
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Variables.ProgressDialog.dismiss();
                                        // The payment starts only on an "accept" status, matched
                                        // without regard to case. Any other status, or a null
                                        // response, shows a toast naming the tax type.
                                        if (response != null && response.Status.equalsIgnoreCase("accept")) {
                                            // The result arrives asynchronously in
                                            // transactionCallback.
                                            citrusClient.simpliPay(paymentType, transactionCallback);
                                        } else {
                                            Toast.makeText(activity, String.format(getString(R.string.rejected_temp_transaction), Constants.TAXType.WATERTAX.toString()), Toast.LENGTH_LONG).show();
                                        }
                                    }
                                });
                            }
                        }
                    };
                    thread.start();
                } catch (Exception exception) {
                }
            } else if (Variables.taxType.equals(Constants.TAXType.PROPERTYTAX)) {
                // Mirrors the water branch, using property details, the property return URL and
                // the property SOAP endpoint. Any other tax type reaches no branch, so nothing
                // happens after validation.
                Amount amount = new Amount(String.valueOf(Variables.propertyTaxDetails.AmountPaid));
                String randomNumber = Variables.getUniqueTransactionId();
                String returnUrl = "http://notify.example/citrus_pay_notifyurl/bill_property.php?IndexNo=" + Variables.propertyTaxDetails.IndexNo + "&TransactionId=" + randomNumber;
                Thread thread = null;
                try {
                    final PaymentType paymentType = new PaymentType.PGPayment(amount, returnUrl, cardOption, null);
                    Variables.ProgressDialog.show();
                    Variables.propertyTaxDetails.MerchantTransactionId = randomNumber;
                    thread = new Thread() {
                        @Override
                        public void run() {
                            Transaction transaction = new Transaction();
                            transaction.IndexNo = Variables.propertyTaxDetails.IndexNo;
                            transaction.Amount = Variables.propertyTaxDetails.AmountPaid;
                            transaction.PaidBy = Variables.propertyTaxDetails.PaidBy;
                            transaction.TransactionId = Variables.propertyTaxDetails.MerchantTransactionId;
                            transaction.TaxType = Constants.TAXType.PROPERTYTAX.toString();
                            final String xmlResonse = DataUploadServiceHelper.GetTempSoapResponse("https://propertytax.example/paidreceipt/soap", transaction);
                            final Activity activity = getActivity();
                            if (activity == null) {
                                Variables.ProgressDialog.dismiss();
                            } else {
                                // A blank reply counts as a rejection.
                                final SoapResponse response = ValidationHelper.isNullOrBlank(xmlResonse) ? null : parseSoapResponse(xmlResonse);
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Variables.ProgressDialog.dismiss();
                                        if (response != null && response.Status.equalsIgnoreCase("accept")) {
                                            citrusClient.simpliPay(paymentType, transactionCallback);
                                        } else {
                                            Toast.makeText(activity, String.format(getString(R.string.rejected_temp_transaction), Constants.TAXType.PROPERTYTAX.toString()), Toast.LENGTH_LONG).show();
                                        }
                                    }
                                });
                            }
                        }
                    };
                    thread.start();
                } catch (Exception exception) {
                }
            }
        }
    }

    /**
     * Every validator runs, with no short-circuit, so all invalid fields show their errors in one
     * pass, and focusRequested lets only the first take focus. The card number is not checked
     * here.
     */
    boolean validateForm() {
        focusRequested = false;
        boolean isValidCardName = validateCardName();
        boolean isValidExpiryDate = validateExpiryDate();
        boolean isCvvValid = validateCvv();
        boolean isValidCardType = validateCardType();
        return isValidCardName && isValidExpiryDate && isCvvValid && isValidCardType;
    }

    /**
     * Marks the field with an error and returns false when ValidationHelper.isValidText rejects
     * the text.
     */
    boolean validateCardName() {
        if (!ValidationHelper.isValidText(cardName.getText())) {
            cardName.setError(getString(R.string.validation_msg_name));
            if (!focusRequested) {
                cardName.requestFocus();
                focusRequested = true;
            }
            return false;
        }
        return true;
    }

    boolean validateExpiryDate() {
        // Only checks that some expiry text is present; its format and value are left to the
        // ExpiryDate widget.
        if (ValidationHelper.isNullOrBlank(expiryDate.getText().toString())) {
            expiryDate.setError(getString(R.string.validation_msg_expiry_date));
            if (!focusRequested) {
                expiryDate.requestFocus();
                focusRequested = true;
            }
            return false;
        }
        return true;
    }

    boolean validateCvv() {
        String cvv = cvvNumber.getText().toString();

        // A blank CVV sets the field error, takes focus if none was taken yet, and fails the form.
        if (ValidationHelper.isNullOrBlank(cvv)) {
            cvvNumber.setError(getString(R.string.validation_msg_cvv_number));
            if (!focusRequested) {
                cvvNumber.requestFocus();
                focusRequested = true;
            }
            return false;
        }
        if (cvv.length() != 3) {
            cvvNumber.setError(getString(R.string.validation_msg_cvv_number));
            if (!focusRequested) {
                cvvNumber.requestFocus();
                focusRequested = true;
            }
        }
        return true;
    }

    boolean validateCardType() {
        // Radio buttons have no error slot, so a toast reports the missing choice and focus is
        // left alone.
        if (ValidationHelper.isNullOrBlank(cardType)) {
            Toast.makeText(getActivity(), getString(R.string.validation_msg_card_type), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // userDetails must exist before filluserDetails runs at the end of this method.
        View view = inflater.inflate(R.layout.fragment_card_payment, container, false);
        userDetails = new JSONObject();

        cardName = view.findViewById(R.id.cardNameEditText);
        cardNumber = view.findViewById(R.id.cardNumberEditText);
        expiryDate = view.findViewById(R.id.expiryDateEditText);
        cvvNumber = view.findViewById(R.id.cvvNumberEditText);

        debitRadioButton = view.findViewById(R.id.debitRadioButton);
        // Both radio buttons share one listener, which tells them apart by view id.
        debitRadioButton.setOnCheckedChangeListener(cardTypeListener);

        creditRadioButton = view.findViewById(R.id.creditRadioButton);
        creditRadioButton.setOnCheckedChangeListener(cardTypeListener);

        cancelButton = view.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Variables.hideSoftKeyboard(getActivity());
                // Cancel goes through the activity's back handling instead of removing the
                // fragment directly.
                getActivity().onBackPressed();
            }
        });

        payTaxButton = view.findViewById(R.id.payTaxButton);
        payTaxButton.setOnClickListener(payClickListener);

        // Fetched for the hosting activity on each view creation, before any payment can begin.
        citrusClient = CitrusClient.getInstance(getActivity());
        cardNumber.getCardScheme(new CardSchemeCallBack() {
            @Override
            public void onCardSchemeReceived(CardOption.CardScheme cardScheme) {
            }
        });
        // Runs last, once userDetails exists, and reads Variables.taxType and the tax details as
        // they are at view creation.
        filluserDetails();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Writes this screen's fixed index into shared state on every resume.
        Variables.SelectedFragmentIndex = 25;
        // The back icon is set only when the host is a WelcomeViewActivity; other hosts are left
        // unchanged.
        if (getActivity() instanceof WelcomeViewActivity) {
            ((WelcomeViewActivity) getActivity()).setBackIcon();
        }
    }
}
