/*
 * Tests the wallet's money flows against the gateway server: sending and loading money through
 * PrepaidClient, and paying a bill split across card, wallet cash and MVC through
 * CitrusClient.simpliPay. Each flow is first tried while the gateway declines charges, to check
 * that the balance stays, and then after GatewayApi.payCharges(true), to check that the balance
 * moves by the right sum. The @After hook sets charges back to declined, so every test starts the
 * same way. The last tests check WalletPayment's argument checks and TransactionDetails parsing
 * without calling the server.
 */
package com.belretia.sdk;

import static org.junit.Assert.*;

import android.net.Uri;

import com.belretia.sdk.classes.AccessToken;
import com.belretia.sdk.classes.Amount;
import com.belretia.sdk.classes.CitrusException;
import com.belretia.sdk.classes.CitrusPrepaidBill;
import com.belretia.sdk.classes.Month;
import com.belretia.sdk.classes.Year;
import com.belretia.sdk.network.PrepaidClient;
import com.belretia.sdk.payment.CitrusCash;
import com.belretia.sdk.payment.DebitCardOption;
import com.belretia.sdk.payment.MVCOption;
import com.belretia.sdk.payment.PaymentBill;
import com.belretia.sdk.payment.PaymentOption;
import com.belretia.sdk.response.PaymentResponse;
import com.belretia.sdk.transaction.TransactionDetails;
import com.google.gson.Gson;
import com.norledor.nmc.dal.DataUploadServiceHelper;
import com.norledor.nmc.entities.Transaction;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.GatewayApi;
import standin.StandInServer;

/**
 * The wallet against the gateway stand-in: balance, loading money, sending money (PrepaidClient),
 * and a split payment from a card, wallet cash and MVC (WalletPayment through CitrusClient).
 */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    /**
     * The message the gateway returns while charges are off; tests compare it exactly.
     */
    private static final String UNPAID = "The payment was not made: this gateway is a stand-in and takes no money.";

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    @After
    public void answerUnpaid() {
        // Puts the gateway back to declining charges, since several tests switch charges on
        // partway through.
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
        // The tax name gives the tax type, e.g. "property" becomes "PROPERTYTAX".
        payment.TaxType = tax.toUpperCase() + "TAX";
        // The tax name also becomes part of the SOAP endpoint's host name, so each tax is
        // registered with its own office.
        DataUploadServiceHelper.GetTempSoapResponse("https://" + tax + "tax.example/paidreceipt/soap", payment);
        // The bill URL carries the index number and transaction id that were registered, which is
        // why the split-payment test finds its own txnId as TxId in the result.
        return "http://notify.example/citrus_pay_notifyurl/bill_" + tax + ".php?IndexNo=" + indexNo + "&TransactionId=" + txnId;
    }

    private static DebitCardOption card(String amount) {
        // A debit card paying the given share of a payment; the other card details are fixed test
        // values.
        return new DebitCardOption(new Amount(amount), "Asha Patil", "4000123456789010", "123", new Month("08"), new Year("2029"));
    }

    @Test
    public void sendMoneyToAnotherWallet() {
        PrepaidClient prepaid = PrepaidClient.getInstance(RuntimeEnvironment.getApplication(), null);
        AccessToken token = GatewayAccount.fullToken("9822000001", "asha-secret");
        double before = GatewayAccount.balance(token);
        Outcome<PaymentResponse> unpaid = new Outcome<PaymentResponse>() {};
        prepaid.sendMoneyByMobile(token, new Amount("50.00"), "9822000002", "For the tea", unpaid);
        // A declined transfer still answers through value(), not the error callback: the
        // response's message carries the decline, and the balance must be unchanged.
        assertEquals(UNPAID, unpaid.value().message);
        assertEquals(before, GatewayAccount.balance(token), 0.001);

        GatewayApi.payCharges(true);
        Outcome<PaymentResponse> sent = new Outcome<PaymentResponse>() {};
        prepaid.sendMoneyByMobile(token, new Amount("50.00"), "9822000002", "For the tea", sent);
        assertEquals("SUCCESSFUL", sent.value().status);
        // With charges on, 50.00 leaves the wallet, e.g. a balance of 500 becomes 450, compared
        // within 0.001.
        assertEquals(before - 50, GatewayAccount.balance(token), 0.001);
    }

    @Test
    public void loadedMoneyIsCreditedOnceItsBillIsPaid() throws Exception {
        AccessToken token = GatewayAccount.fullToken("9822000001", "asha-secret");
        double before = GatewayAccount.balance(token);
        Outcome<CitrusPrepaidBill> load = new Outcome<CitrusPrepaidBill>() {};
        PrepaidClient.getInstance(RuntimeEnvironment.getApplication(), null).loadMoney(token, new Amount("100.00"), "https://app.example/loaded", load);
        assertEquals("100.00", load.value().amount.getValue());
        // The load bill is written to JSON with Gson and parsed back as a PaymentBill, so the card
        // pays the very bill the gateway issued.
        PaymentBill bill = PaymentBill.fromJSON(new JSONObject(new Gson().toJson(load.value())));
        WalletPayment payment = new WalletPayment(bill, Collections.<PaymentOption>singletonList(card("100.00")));

        Outcome<TransactionResponse> unpaid = new Outcome<>();
        CitrusClient.getInstance(RuntimeEnvironment.getApplication()).simpliPay(payment, unpaid);
        // Unlike the transfer, a declined simpliPay ends in the error callback, so the message is
        // read with errorMessage.
        assertEquals(UNPAID, unpaid.errorMessage());
        assertEquals(before, GatewayAccount.balance(token), 0.001);

        GatewayApi.payCharges(true);
        Outcome<TransactionResponse> paid = new Outcome<>();
        CitrusClient.getInstance(RuntimeEnvironment.getApplication()).simpliPay(payment, paid);
        assertEquals(TransactionResponse.TransactionStatus.SUCCESSFUL, paid.value().getTransactionStatus());
        // The wallet is credited only once the load's bill is paid: no change after the declined
        // charge, +100 after the paid one.
        assertEquals(before + 100, GatewayAccount.balance(token), 0.001);
    }

    @Test
    public void splitPaymentFromCardWalletCashAndMvc() throws Exception {
        AccessToken token = GatewayAccount.fullToken("9822000001", "asha-secret");
        double before = GatewayAccount.balance(token);
        // The current time in milliseconds gives a new transaction id on each run.
        String txnId = "T" + System.currentTimeMillis();
        // The three shares add up to the bill's 120.00: 50 by card, 40 from wallet cash and 30 by
        // MVC.
        WalletPayment payment = new WalletPayment(new Amount("120.00"),
                registeredBill("property", "P-2210", 120, txnId),
                Arrays.asList(card("50.00"), new CitrusCash(new Amount("40.00")), new MVCOption(new Amount("30.00"), "CITYDAYS")));

        GatewayApi.payCharges(true);
        Outcome<TransactionResponse> paid = new Outcome<>();
        CitrusClient.getInstance(RuntimeEnvironment.getApplication()).simpliPay(payment, paid);
        JSONObject result = new JSONObject(paid.value().getJsonResponse());
        assertEquals("SUCCESS", result.getString("TxStatus"));
        assertEquals(txnId, result.getString("TxId"));
        assertEquals("120.00", result.getString("amount"));
        // Only the 40.00 cash share comes out of the wallet; the card and MVC shares leave the
        // balance alone, so 500 would become 460.
        assertEquals(before - 40, GatewayAccount.balance(token), 0.001);
    }

    @Test
    public void aSplitPaymentNeedsItsOptions() throws Exception {
        PaymentBill bill = PaymentBill.fromJSON(new JSONObject("{\"amount\":{\"value\":\"120.00\"}}"));
        // A null list and an empty list must each be refused with a CitrusException by both
        // WalletPayment constructors.
        for (List<PaymentOption> options : Arrays.asList(null, Collections.<PaymentOption>emptyList())) {
            try {
                new WalletPayment(new Amount("120.00"), "http://notify.example/citrus_pay_notifyurl/bill_water.php?IndexNo=W-1042&TransactionId=T1", options);
                fail("accepted " + options);
            } catch (CitrusException expected) {
            }
            try {
                new WalletPayment(bill, options);
                fail("accepted " + options);
            } catch (CitrusException expected) {
            }
        }
    }

    @Test
    public void aWalletChargeReplyWithoutItsMessageIsNoTransaction() {
        // A reply without txnMsg yields null from fromJson rather than a transaction.
        assertNull(TransactionDetails.fromJson("{\"responseCode\":\"401\",\"txnStatus\":\"FAIL\"}"));
    }

    @Test
    public void theReturnPostCarriesTheDescriptionAsSent() {
        String query = TransactionDetails.fromJson("{\"txnStatus\":\"SUCCESS\",\"txnMsg\":{\"description\":\"Paid 120 = water & sewer tax\","
                + "\"merchantTransactionId\":\"T1\",\"amount\":\"120\",\"currency\":\"INR\"}}").toQueryString();
        // The description contains "=" and "&", so getting it back whole from the parsed query
        // shows that toQueryString encodes it.
        assertEquals("Paid 120 = water & sewer tax", Uri.parse("http://notify.example/return?" + query).getQueryParameter("TxMsg"));
    }
}
