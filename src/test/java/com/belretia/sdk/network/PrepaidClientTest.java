/*
 * Tests PrepaidClient's cash-out and auto-load subscription calls for a signed-in user against the
 * gateway server. The cash-out test saves bank details, reads them back and pays them out twice,
 * first while the gateway declines charges and then after payCharges(true), checking the balance
 * each time; the @After hook switches charges off again. The subscription test takes one
 * subscription through create, update, read and deactivate, so every later step depends on the id
 * that creation returned.
 */
package com.belretia.sdk.network;

import static org.junit.Assert.*;

import com.belretia.sdk.GatewayAccount;
import com.belretia.sdk.Outcome;
import com.belretia.sdk.SubscriptionRequest;
import com.belretia.sdk.classes.AccessToken;
import com.belretia.sdk.classes.CashoutInfo;
import com.belretia.sdk.classes.UpdateSubscriptionRequest;
import com.belretia.sdk.response.CitrusResponse;
import com.belretia.sdk.response.PaymentResponse;
import com.belretia.sdk.response.SubscriptionResponse;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.GatewayApi;
import standin.StandInServer;

/**
 * PrepaidClient's cash-out and auto-load subscriptions against the gateway stand-in (the wallet's
 * balance, loads and transfers: com.belretia.sdk.WalletTest).
 */
@RunWith(RobolectricTestRunner.class)
public class PrepaidClientTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    @After
    public void answerUnpaid() {
        GatewayApi.payCharges(false);
    }

    @Test
    public void cashOutToTheSavedBankAccount() {
        PrepaidClient prepaid = PrepaidClient.getInstance(RuntimeEnvironment.getApplication(), null);
        AccessToken token = GatewayAccount.fullToken("9822000001", "asha-secret");
        Outcome<CitrusResponse> saved = new Outcome<>();
        // The saved details carry the amount to pay out, 40.00, which the cash-outs below use.
        prepaid.saveCashoutInfo(token, CashoutInfo.fromJSON("{\"amount\":{\"value\":\"40.00\",\"currency\":\"INR\"},"
                + "\"accountNo\":\"001234567890\",\"accountHolderName\":\"Asha Patil\",\"ifscCode\":\"MAHB0000123\"}"), saved);
        assertEquals("Cashout Information Saved Successfully.", saved.value().getMessage());
        Outcome<CashoutInfo> info = new Outcome<>();
        prepaid.getCashoutInfo(token, info);
        // The details as read back from the gateway, not the parsed ones, are what gets cashed
        // out.
        assertEquals("001234567890", info.value().getAccountNo());
        double before = GatewayAccount.balance(token);

        Outcome<PaymentResponse> unpaid = new Outcome<PaymentResponse>() {};
        prepaid.cashout(token, info.value(), unpaid);
        // A declined cash-out still reaches the success callback, with status FAILED, and leaves
        // the balance as it was.
        assertEquals("FAILED", unpaid.value().status);
        assertEquals(before, GatewayAccount.balance(token), 0.001);

        GatewayApi.payCharges(true);
        Outcome<PaymentResponse> paid = new Outcome<PaymentResponse>() {};
        prepaid.cashout(token, info.value(), paid);
        assertEquals("SUCCESSFUL", paid.value().status);
        // With charges on, the saved 40.00 is taken, e.g. a balance of 200 becomes 160.
        assertEquals(before - 40, GatewayAccount.balance(token), 0.001);
    }

    @Test
    public void autoLoadSubscriptions() throws Exception {
        PrepaidClient prepaid = PrepaidClient.getInstance(RuntimeEnvironment.getApplication(), null);
        AccessToken token = GatewayAccount.fullToken("9822000001", "asha-secret");
        SubscriptionRequest request = new SubscriptionRequest("4111111111111111", "12/2030", "Asha Patil");
        // Created with threshold 100.00 and load 500.00; the update below changes them to load
        // 300.00 and threshold 50.00.
        request.setThresholdAmount("100.00");
        request.setLoadAmount("500.00");
        request.setAuthRefId("AUTH-77");
        Outcome<SubscriptionResponse> created = new Outcome<SubscriptionResponse>() {};
        prepaid.createSubscription(token, request, created);
        assertEquals("Active", created.value().status);
        String id = created.value().subscriptionId;

        Outcome<SubscriptionResponse> updated = new Outcome<SubscriptionResponse>() {};
        // The arguments are the id, the load amount and the threshold amount, as the assertions
        // that follow show.
        prepaid.updateSubscription(token, new UpdateSubscriptionRequest(id, "300.00", "50.00"), updated);
        assertEquals("300.00", updated.value().loadAmount);
        Outcome<SubscriptionResponse> active = new Outcome<>();
        prepaid.getActiveSubscription(token, active);
        assertEquals(id, active.value().subscriptionId);
        assertEquals("50.00", active.value().thresholdAmount);
        // The auth reference set at creation survives the update.
        assertEquals("AUTH-77", active.value().authRefId);

        Outcome<SubscriptionResponse> deactivated = new Outcome<SubscriptionResponse>() {};
        prepaid.deactivateSubscription(token, id, deactivated);
        assertEquals("Inactive", deactivated.value().status);
        Outcome<SubscriptionResponse> none = new Outcome<>();
        prepaid.getActiveSubscription(token, none);
        // After deactivation the lookup succeeds with a null result rather than an error.
        assertNull(none.value());
    }
}
