/*
 * Pays a looked-up tax through the card and net-banking screens. paymentType opens a menu item,
 * searches the index and taps Pay; choose picks a payment screen, and fillCard fills the card
 * form. GatewayApi.payCharges decides whether the gateway takes the money, and the After step
 * resets it to false so every test starts unpaid. A paid payment is kept as pending, opens
 * TransactionResultActivity with the Transaction as its "transaction" extra, and is later moved to
 * completed by TransactionUploadService, which also adds a notification. Some tests stop
 * StandInServer to simulate an unanswered registration, and others call a screen's
 * transactionCallback directly to feed gateway results.
 */
package com.norledor.nmc.fragments;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.belretia.sdk.TransactionResponse;
import com.norledor.nmc.bl.NotificationManager;
import com.norledor.nmc.bl.TransactionManager;
import com.norledor.nmc.common.Variables;
import com.norledor.nmc.dialogs.AlertDialog;
import com.norledor.nmc.entities.Transaction;
import com.norledor.nmc.services.TransactionUploadService;
import com.norledor.nmc.smartnashik.R;
import com.norledor.nmc.smartnashik.TransactionResultActivity;
import com.norledor.nmc.smartnashik.WelcomeViewActivity;
import com.norledor.nmc.start.AppLauncher;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.GatewayApi;
import standin.StandInServer;

/**
 * Paying a looked-up tax from its detail screen: the payment type screen, then the card or
 * net-banking screen, which registers the payment with the tax office and pays through the
 * payment SDK; a paid transaction is kept, shown, and its receipt fetched in the background.
 */
@RunWith(RobolectricTestRunner.class)
public class TaxPaymentTest {

    /**
     * The exact toast the card screen shows when the gateway takes no money.
     */
    static final String UNPAID = "The payment was not made: this gateway is a stand-in and takes no money.";

    @After
    public void answerUnpaid() {
        GatewayApi.payCharges(false);
    }

    /** Looks the index up from the menu item, taps Pay and returns the payment type screen. */
    static Fragment paymentType(WelcomeViewActivity welcome, int menuId, String indexNo) throws Exception {
        // The menu id picks the tax: 5 is property tax and 6 is water tax in these tests.
        AppLauncher.openMenuItem(welcome, menuId);
        TaxUtilityTest.search(welcome, indexNo).getView().findViewById(R.id.payTaxButton).performClick();
        AppLauncher.settle(welcome);
        return TaxUtilityTest.shown(welcome);
    }

    /** Taps the button of the payment type screen and returns the screen it opens. */
    static View choose(WelcomeViewActivity welcome, Fragment paymentType, int button) {
        paymentType.getView().findViewById(button).performClick();
        AppLauncher.settle(welcome);
        return TaxUtilityTest.shown(welcome).getView();
    }

    /** The intent of the result screen, started next, and the transaction it carries. */
    static Intent resultShown() throws Exception {
        // Fails unless the next activity started within the wait is the result screen.
        Intent result = AppLauncher.waitForNextActivity(10);
        assertEquals(TransactionResultActivity.class.getName(), result.getComponent().getClassName());
        return result;
    }

    @Test
    public void payByCard() throws Exception {
        WelcomeViewActivity welcome = AppLauncher.registeredWelcome("tax-card-device");
        Fragment paymentType = paymentType(welcome, 5, "P-3105");
        // The amount is formatted as "Rs. " plus the float plus "/-", so 2150.5 shows as "Rs.
        // 2150.5/-".
        assertEquals("Rs. 2150.5/-", TaxUtilityTest.text(paymentType, R.id.amountTextView));
        View card = choose(welcome, paymentType, R.id.cardPaymentButton);
        fillCard(card);

        card.findViewById(R.id.payTaxButton).performClick();
        // While charges are off, the payment fails with UNPAID and no pending transaction is kept.
        assertTrue(AppLauncher.waitFor(10, () -> UNPAID.equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(new TransactionManager().GetPendingTransactions().isEmpty());

        // With charges on, the same screen can pay again after the failure.
        GatewayApi.payCharges(true);
        card.findViewById(R.id.payTaxButton).performClick();
        Intent shown = resultShown();
        Transaction paid = (Transaction) shown.getSerializableExtra("transaction");
        // Amount is a float, so it is compared against 2150.5f; a double literal would not be
        // equal inside the list.
        assertEquals(Arrays.asList("P-3105", 2150.5f, "Asha Patil", "PROPERTYTAX"), Arrays.asList(paid.IndexNo, paid.Amount, paid.PaidBy, paid.TaxType));
        // The transaction is kept as pending until its receipt is fetched.
        assertEquals(paid.TransactionId, new TransactionManager().GetPendingTransactions().get(0).TransactionId);
        TransactionResultActivity result = AppLauncher.open(shown);
        assertEquals("Rs. 2150.5/-", ((TextView) result.findViewById(R.id.amountTextView)).getText().toString());
        // Of all DISPLAY_MESSAGE broadcasts sent, the reduce keeps the last one, which must be
        // addressed to the app's own package.
        Intent displayed = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(sent -> "com.norledor.nmc.smartnashik.DISPLAY_MESSAGE".equals(sent.getAction())).reduce((first, last) -> last).get();
        assertEquals(result.getPackageName(), displayed.getPackage());

        // Back on the welcome screen, which the system tells that the device is online, the
        // receipt of the payment is fetched in the background.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Going back starts the welcome screen again, which is opened so it can react to the
        // connectivity broadcast.
        result.onBackPressed();
        AppLauncher.open(AppLauncher.waitForNextActivity(1));
        String saved = welcome.getString(R.string.saved_transaction);
        // The welcome screen tells the user that the transaction was saved.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(dialog ->
                dialog instanceof AlertDialog && saved.equals(((AlertDialog) dialog).getMessage().toString())));
        // Runs the upload service that the welcome screen started, until it stops itself.
        runStarted(TransactionUploadService.class);
        List<String> messages = new ArrayList<>();
        new NotificationManager().GetMediaNotifications(true).forEach(message -> messages.add(message.Message));
        // The service adds a success notification that carries a receipt number of the form PT-
        // followed by digits.
        assertTrue(messages.toString(), messages.stream().anyMatch(message ->
                message.matches("Your PROPERTYTAX payment was successful\\. Receipt number: PT-\\d+\\.")));
        // The same transaction is now among the completed PROPERTYTAX transactions.
        assertEquals(paid.TransactionId, new TransactionManager().GetCompletedTransactions("PROPERTYTAX").get(0).TransactionId);
    }

    @Test
    public void payByNetBanking() throws Exception {
        WelcomeViewActivity welcome = AppLauncher.registeredWelcome("tax-netbanking-device");
        View netBanking = choose(welcome, paymentType(welcome, 6, "W-2088"), R.id.netBankingButton);
        Spinner banks = netBanking.findViewById(R.id.bankSpinner);
        // The bank list loads asynchronously; until then it holds only the placeholder.
        assertTrue(AppLauncher.waitFor(10, () -> banks.getAdapter().getCount() > 1));
        List<Object> names = new ArrayList<>();
        for (int i = 0; i < banks.getAdapter().getCount(); i++) {
            names.add(banks.getAdapter().getItem(i));
        }
        // The placeholder stays at index 0, followed by the banks in the order received.
        assertEquals(Arrays.asList("--- Select Bank ---", "State Bank of India", "Bank of Maharashtra", "HDFC Bank", "ICICI Bank", "Axis Bank"), names);

        // Index 2 is the second bank after the placeholder.
        banks.setSelection(2);
        GatewayApi.payCharges(true);
        netBanking.findViewById(R.id.proceedButton).performClick();
        Transaction paid = (Transaction) resultShown().getSerializableExtra("transaction");
        // Water tax index W-2088 carries an amount of 845.75.
        assertEquals(Arrays.asList("W-2088", 845.75f, "Asha Patil", "WATERTAX"), Arrays.asList(paid.IndexNo, paid.Amount, paid.PaidBy, paid.TaxType));
        assertEquals(paid.TransactionId, new TransactionManager().GetPendingTransactions().get(0).TransactionId);
    }

    /** Fills the card screen with the sample card, a debit card. */
    static void fillCard(View card) {
        ((EditText) card.findViewById(R.id.cardNameEditText)).setText("Asha Patil");
        ((EditText) card.findViewById(R.id.cardNumberEditText)).setText("4111111111111111");
        ((EditText) card.findViewById(R.id.expiryDateEditText)).setText("12/30");
        ((EditText) card.findViewById(R.id.cvvNumberEditText)).setText("123");
        ((RadioButton) card.findViewById(R.id.debitRadioButton)).setChecked(true);
    }

    /** When the tax office does not answer the registration, the card screen says so and lets the user go on. */
    @Test
    public void unansweredCardPaymentIsRejected() throws Exception {
        WelcomeViewActivity welcome = AppLauncher.registeredWelcome("tax-card-noreply-device");
        View card = choose(welcome, paymentType(welcome, 5, "P-3105"), R.id.cardPaymentButton);
        fillCard(card);
        // With StandInServer stopped before the tap, the registration with the tax office gets no
        // answer.
        StandInServer.stop();
        card.findViewById(R.id.payTaxButton).performClick();
        String rejected = welcome.getString(R.string.rejected_temp_transaction, "PROPERTYTAX");
        // The rejection toast names the tax type, and the progress dialog must be closed so the
        // user can go on.
        assertTrue(AppLauncher.waitFor(10, () -> rejected.equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(Variables.ProgressDialog.isShowing());
    }

    /** When the tax office does not answer the registration, the net-banking screen says so and lets the user go on. */
    @Test
    public void unansweredNetBankingPaymentIsRejected() throws Exception {
        WelcomeViewActivity welcome = AppLauncher.registeredWelcome("tax-netbanking-noreply-device");
        View netBanking = choose(welcome, paymentType(welcome, 6, "W-2088"), R.id.netBankingButton);
        Spinner banks = netBanking.findViewById(R.id.bankSpinner);
        assertTrue(AppLauncher.waitFor(10, () -> banks.getAdapter().getCount() > 1));
        banks.setSelection(2);
        // Stopped after the bank list has loaded, so only the registration goes unanswered.
        StandInServer.stop();
        netBanking.findViewById(R.id.proceedButton).performClick();
        String rejected = welcome.getString(R.string.rejected_temp_transaction, "WATERTAX");
        assertTrue(AppLauncher.waitFor(10, () -> rejected.equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(Variables.ProgressDialog.isShowing());
    }

    /**
     * The card screen shows the gateway's message for a payment it did not take, and keeps and
     * shows a paid one whose result has no time and no message.
     */
    @Test
    public void cardGatewayResultsAreShownAndKept() throws Exception {
        WelcomeViewActivity welcome = AppLauncher.registeredWelcome("tax-card-result-device");
        choose(welcome, paymentType(welcome, 5, "P-3105"), R.id.cardPaymentButton);
        // Calling transactionCallback directly feeds gateway results without going through the
        // SDK.
        CardPaymentFragment card = (CardPaymentFragment) TaxUtilityTest.shown(welcome);
        // A FAIL status shows the gateway's TxMsg as a toast and opens no result screen.
        card.transactionCallback.success(new TransactionResponse(new JSONObject("{\"TxStatus\":\"FAIL\",\"TxMsg\":\"Card declined by the bank\",\"TxId\":\"T-CARD-1\"}")));
        assertEquals("Card declined by the bank", ShadowToast.getTextOfLatestToast());
        // A SUCCESS without a message or time is still kept and shown, with TxId as its
        // TransactionId.
        card.transactionCallback.success(new TransactionResponse(new JSONObject("{\"TxStatus\":\"SUCCESS\",\"TxId\":\"T-CARD-2\"}")));
        assertEquals("T-CARD-2", ((Transaction) resultShown().getSerializableExtra("transaction")).TransactionId);
        assertEquals("T-CARD-2", new TransactionManager().GetPendingTransactions().get(0).TransactionId);
    }

    /** A paid net-banking result whose time comes in another form is kept with that time and shown. */
    @Test
    public void netBankingPaymentWithAnotherTimeFormIsKept() throws Exception {
        WelcomeViewActivity welcome = AppLauncher.registeredWelcome("tax-netbanking-time-device");
        choose(welcome, paymentType(welcome, 6, "W-2088"), R.id.netBankingButton);
        NetBankingFragment netBanking = (NetBankingFragment) TaxUtilityTest.shown(welcome);
        netBanking.transactionCallback.success(new TransactionResponse(new JSONObject(
                "{\"TxStatus\":\"SUCCESS\",\"TxMsg\":\"Transaction Successful\",\"TxId\":\"T-NB-1\",\"txnDateTime\":\"05/01/2024 14:30\"}")));
        assertEquals("T-NB-1", ((Transaction) resultShown().getSerializableExtra("transaction")).TransactionId);
        // A txnDateTime from the gateway is stored as the same string.
        assertEquals("05/01/2024 14:30", new TransactionManager().GetPendingTransactions().get(0).TransactionDate);
    }

    /** Runs the first start of the service that the app asked for, as the system would, until it stops itself. */
    static void runStarted(Class<? extends Service> type) throws Exception {
        // Pulls started-service intents in order, discarding those for other services, until one
        // matches the type or the queue runs out.
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (intent != null && !intent.getComponent().getClassName().equals(type.getName()));
        // A null intent means the app never started this service.
        assertNotNull(type.getName() + " was not started", intent);
        // Creates the service and delivers the intent once, with flags 0 and start id 1, as the
        // system would.
        Service service = Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
        // Waits up to 30 for the service to call stopSelf after its work.
        assertTrue(AppLauncher.waitFor(30, () -> shadowOf(service).isStoppedBySelf()));
    }
}
