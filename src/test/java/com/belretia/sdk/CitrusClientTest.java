package com.belretia.sdk;

import static org.junit.Assert.*;

import com.belretia.sdk.classes.Amount;
import com.belretia.sdk.classes.Month;
import com.belretia.sdk.classes.Year;
import com.belretia.sdk.payment.CreditCardOption;
import com.belretia.sdk.payment.MerchantPaymentOption;
import com.belretia.sdk.payment.NetbankingOption;
import com.belretia.sdk.payment.PaymentType;
import com.norledor.nmc.dal.DataUploadServiceHelper;
import com.norledor.nmc.entities.Transaction;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.GatewayApi;
import standin.StandInServer;

/**
 * The app's calls of the payment SDK (CitrusClient), against the gateway stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CitrusClientTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    @After
    public void answerUnpaid() {
        GatewayApi.payCharges(false);
    }

    /**
     * The bill URL of a tax payment ("property" or "water") that is first registered with the tax
     * office, as the app's payment screens do before they pay.
     */
    static String registeredBill(String tax, String indexNo, float amount, String txnId) {
        Transaction payment = new Transaction();
        payment.IndexNo = indexNo;
        payment.Amount = amount;
        payment.TransactionId = txnId;
        payment.TaxType = tax.toUpperCase() + "TAX";
        DataUploadServiceHelper.GetTempSoapResponse("https://" + tax + "tax.example/paidreceipt/soap", payment);
        return "http://notify.example/citrus_pay_notifyurl/bill_" + tax + ".php?IndexNo=" + indexNo + "&TransactionId=" + txnId;
    }

    @Test
    public void theMerchantsPaymentOptionsListTheGatewaysBanks() {
        Outcome<MerchantPaymentOption> options = new Outcome<>();
        CitrusClient.getInstance(RuntimeEnvironment.getApplication()).getMerchantPaymentOptions(options);

        List<String> banks = new ArrayList<>();
        for (NetbankingOption bank : options.value().getNetbankingOptionList()) {
            banks.add(bank.getBankName());
        }
        assertEquals(Arrays.asList("State Bank of India", "Bank of Maharashtra", "HDFC Bank", "ICICI Bank", "Axis Bank"), banks);
    }

    @Test
    public void simpliPayIsAnsweredUnpaidUnlessTheTestPays() throws Exception {
        CitrusClient client = CitrusClient.getInstance(RuntimeEnvironment.getApplication());
        String txnId = "T" + System.currentTimeMillis();
        String billUrl = registeredBill("water", "W-1042", 120, txnId);
        Outcome<TransactionResponse> unpaid = new Outcome<>();
        client.simpliPay(new PaymentType.PGPayment(new Amount("120.00"), billUrl, new NetbankingOption("State Bank of India", "SBIN"), null), unpaid);
        assertEquals("The payment was not made: this gateway is a stand-in and takes no money.", unpaid.errorMessage());

        GatewayApi.payCharges(true);
        Outcome<TransactionResponse> paid = new Outcome<>();
        client.simpliPay(new PaymentType.PGPayment(new Amount("120.00"), billUrl,
                new CreditCardOption("Asha Patil", "4111 1111 1111 1111", "123", new Month("12"), new Year("2030")), null), paid);
        JSONObject result = new JSONObject(paid.value().getJsonResponse());
        assertEquals("SUCCESS", result.getString("TxStatus"));
        assertEquals("Transaction Successful", result.getString("TxMsg"));
        assertEquals(txnId, result.getString("TxId"));
        assertNotNull(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(result.getString("txnDateTime")));
    }
}
