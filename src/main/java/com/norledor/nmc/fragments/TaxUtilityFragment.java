/*
 * Lets the user enter a tax index number for the property or water tax selected in
 * Variables.taxType, and lists that type's completed transactions. onCreateView builds the screen,
 * installs a fresh shared progress dialog and fills the list. The submit button hands the trimmed
 * input to a TaxDetailsThread, which uses this fragment's activity and strings and dismisses the
 * dialog. parseSoapResponse is shared with the payment thread: it turns a SOAP reply into a
 * SoapResponse by parsing the outer envelope and then the XML it carries.
 */
package com.norledor.nmc.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.norledor.nmc.adapter.TransactionRecycleViewAdapter;
import com.norledor.nmc.bl.TransactionManager;
import com.norledor.nmc.common.AppLogging;
import com.norledor.nmc.common.Constants;
import com.norledor.nmc.common.SOAPResponseXMLParser;
import com.norledor.nmc.common.Variables;
import com.norledor.nmc.dialogs.CircularProgressDialog;
import com.norledor.nmc.entities.SoapResponse;
import com.norledor.nmc.entities.Transaction;
import com.norledor.nmc.helpers.ValidationHelper;
import com.norledor.nmc.smartnashik.R;
import com.norledor.nmc.smartnashik.WelcomeViewActivity;

import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class TaxUtilityFragment extends Fragment {
    RecyclerView transactionRecyclerView;
    RecyclerView.LayoutManager layoutManager;
    TransactionRecycleViewAdapter transactionAdapter;
    /**
     * Created with the fragment and used only in onCreateView, to read stored completed
     * transactions.
     */
    TransactionManager transactionManager = new TransactionManager();
    EditText indexNumberInput;

    View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The keyboard is hidden before either action so it does not stay over the next screen
            // or the progress dialog.
            Variables.hideSoftKeyboard(getActivity());
            if (view.getId() == R.id.cancelButton)
                goBack();
            else if (view.getId() == R.id.submitButton)
                searchTaxDetails();
        }
    };

    /**
     * Fetches the details of the index number typed on a worker thread, which opens the detail
     * screen or tells that nothing was found.
     */
    void searchTaxDetails() {
        TaxDetailsThread thread = new TaxDetailsThread();
        thread.fragment = this;
        // Only surrounding spaces are trimmed; no other check on the entry happens here.
        thread.indexNumber = indexNumberInput.getText().toString().trim();
        // Shown before the thread starts, so the dismiss at the end of the thread's run always
        // follows this show.
        Variables.ProgressDialog.show();
        thread.start();
    }

    /**
     * Returns null when the envelope's return data is null or blank, or when any parse step
     * throws, in which case the exception is logged. Otherwise it returns whatever the handler
     * built from the inner XML.
     */
    SoapResponse parseSoapResponse(String xmlData) {
        SoapResponse response = null;
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser parser = factory.newSAXParser();
            XMLReader reader = parser.getXMLReader();
            SOAPResponseXMLParser xmlParser = new SOAPResponseXMLParser();
            reader.setContentHandler(xmlParser);
            InputSource source = new InputSource();
            source.setCharacterStream(new StringReader(xmlData));
            reader.parse(source);
            // The first pass yields the return data as a string; the SoapResponse is read only
            // after the second pass over that string.
            String returnData = xmlParser.GetReturnData();
            if (!ValidationHelper.isNullOrBlank(returnData)) {
                // The returned payload is itself XML; parse it with the same handler.
                source = new InputSource();
                source.setCharacterStream(new StringReader(returnData));
                reader.parse(source);
                response = xmlParser.getSoapResponse();
            }
        } catch (Exception ex) {
            AppLogging.Log(getActivity(), ex);
        }
        return response;
    }

    void goBack() {
        getActivity().onBackPressed();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tax_utility, container, false);

        // A new dialog bound to this activity replaces the shared one each time the view is built.
        // The tax threads and the history screen show and dismiss whatever instance is current.
        Variables.ProgressDialog = new CircularProgressDialog(getActivity());
        TextView caption = view.findViewById(R.id.captionTaxDetailTextView);
        TextView link = view.findViewById(R.id.taxLinkTextView);
        // Caption and link text depend on the tax type; a type matching neither branch keeps the
        // layout's own text.
        if (Variables.taxType.equals(Constants.TAXType.PROPERTYTAX)){
            caption.setText(String.format(getString(R.string.tax_details), getString(R.string.caption_property_tax)));
            link.setText(getResources().getString(R.string.property_tax_link));
        }
        else if(Variables.taxType.equals(Constants.TAXType.WATERTAX)){
            caption.setText(String.format(getString(R.string.tax_details), getString(R.string.caption_water_tax)));
            link.setText(getResources().getString(R.string.water_tax_link));
        }

        transactionRecyclerView = view.findViewById(R.id.transactionRecyclerView);
        transactionRecyclerView.setHasFixedSize(true);

        // Assign a layout manager to handle the positioning of the UI elements.
        layoutManager = new LinearLayoutManager(getActivity());
        transactionRecyclerView.setLayoutManager(layoutManager);
        TextView noData = view.findViewById(R.id.noTransactionsTextView);
        indexNumberInput = view.findViewById(R.id.indexNumberEditText);
        view.findViewById(R.id.cancelButton).setOnClickListener(buttonClickListener);
        view.findViewById(R.id.submitButton).setOnClickListener(buttonClickListener);

        // Read on the UI thread while the view is built, keyed by the tax type's string form.
        List<Transaction> transactions = transactionManager.GetCompletedTransactions(Variables.taxType.toString());

        // A null or empty list shows the no-transactions notice and hides the list.
        if (transactions != null && transactions.size() > 0) {
            transactionAdapter = new TransactionRecycleViewAdapter(this, transactions);
            transactionRecyclerView.setAdapter(transactionAdapter);
            noData.setVisibility(View.GONE);
            transactionRecyclerView.setVisibility(View.VISIBLE);
        }
        else{
            noData.setVisibility(View.VISIBLE);
            transactionRecyclerView.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Records a per-type value in the shared SelectedFragmentIndex; other tax types leave the
        // previous value.
        if (Variables.taxType.equals(Constants.TAXType.PROPERTYTAX)){
            Variables.SelectedFragmentIndex = 5;
        }
        else if (Variables.taxType.equals(Constants.TAXType.WATERTAX)){
            Variables.SelectedFragmentIndex = 6;
        }

        if (getActivity() instanceof WelcomeViewActivity) {
            ((WelcomeViewActivity) getActivity()).setBackIcon();
        }
    }
}
