/*
 * Tests PgClient against the gateway server: reading the merchant and load-money payment options,
 * then, as a signed-in user, saving a card, looking up its details by the returned token, saving a
 * netbanking option and making the card the default. Each call is waited on with an Outcome, and
 * all calls go through the instance PgClient.getInstance returns.
 */
package com.belretia.sdk.network;

import static org.junit.Assert.*;

import com.belretia.sdk.Outcome;
import com.belretia.sdk.SaveCardResponse;
import com.belretia.sdk.GatewayAccount;
import com.belretia.sdk.classes.AccessToken;
import com.belretia.sdk.classes.BinServiceResponse;
import com.belretia.sdk.classes.Month;
import com.belretia.sdk.classes.Year;
import com.belretia.sdk.payment.DebitCardOption;
import com.belretia.sdk.payment.MerchantPaymentOption;
import com.belretia.sdk.payment.NetbankingOption;
import com.belretia.sdk.response.CitrusResponse;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/**
 * PgClient's calls against the gateway stand-in: payment options, card details and saved options.
 */
@RunWith(RobolectricTestRunner.class)
public class PgClientTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    private static PgClient pgClient() {
        // The assertSame below relies on this instance keeping the load-money options it last
        // received.
        return PgClient.getInstance(RuntimeEnvironment.getApplication(), null);
    }

    @Test
    public void merchantAndLoadMoneyPaymentOptions() {
        Outcome<MerchantPaymentOption> merchant = new Outcome<>();
        pgClient().getMerchantPaymentOptions(merchant);
        Outcome<MerchantPaymentOption> loadMoney = new Outcome<>();
        // Both requests are started before either is waited on, so both can be answered during the
        // same idling.
        pgClient().getLoadMoneyPaymentOptions(loadMoney);

        assertEquals("State Bank of India", merchant.value().getNetbankingOptionList().get(0).getBankName());
        assertEquals(5, merchant.value().getNetbankingOptionList().size());
        assertEquals(2, loadMoney.value().getNetbankingOptionList().size());
        assertEquals("HDFC Bank", loadMoney.value().getNetbankingOptionList().get(1).getBankName());
        // getLoadMoneyPaymentOption returns the very object the callback received, not one fetched
        // again.
        assertSame(loadMoney.value(), pgClient().getLoadMoneyPaymentOption());
    }

    @Test
    public void cardDetailsAndSavedPaymentOptions() {
        AccessToken token = GatewayAccount.fullToken("9822000001", "asha-secret");
        DebitCardOption card = new DebitCardOption("Asha Patil", "4000 1234 5678 9010", "123", new Month("08"), new Year("2029"));
        // An anonymous subclass, so the SDK can read SaveCardResponse as the result type.
        Outcome<SaveCardResponse> saved = new Outcome<SaveCardResponse>() {};
        pgClient().saveCard(token, card, saved);
        String cardToken = saved.value().token;

        Outcome<BinServiceResponse> details = new Outcome<>();
        // Details are looked up by the saved card's token, not by its number.
        pgClient().getBinInfo(cardToken, details);
        assertEquals("VISA", details.value().cardScheme);
        assertEquals("debit", details.value().cardType);
        assertEquals("HDFC Bank", details.value().issuingBank);

        Outcome<CitrusResponse> bank = new Outcome<CitrusResponse>() {};
        pgClient().savePaymentOption(token, new NetbankingOption("Axis Bank", "UTIB"), bank);
        assertEquals("Payment option saved", bank.value().getMessage());
        Outcome<CitrusResponse> byDefault = new Outcome<>();
        // The card saved above is made the default payment option.
        pgClient().setDefaultPaymentOption(token, card, byDefault);
        assertEquals("Payment Option Saved Successfully.", byDefault.value().getMessage());
    }
}
