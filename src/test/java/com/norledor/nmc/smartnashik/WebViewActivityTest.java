/*
 * Tests WebViewActivity's script bridge for a property tax payment. payingPage walks a registered
 * user through a tax lookup, so Variables hold the tax details, then builds the page directly with
 * a "url" extra. respond calls the bridge's pgResponse on a separate thread, as a WebView does,
 * and then drains the main looper. A success is expected to save a pending Transaction, open
 * TransactionResultActivity and finish the page; a failure shows the gateway message in an
 * AlertDialog and saves nothing. Each test stops the server afterwards.
 */
package com.norledor.nmc.smartnashik;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import com.norledor.nmc.bl.TransactionManager;
import com.norledor.nmc.common.Variables;
import com.norledor.nmc.dialogs.AlertDialog;
import com.norledor.nmc.entities.Transaction;
import com.norledor.nmc.start.AppLauncher;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    /**
     * Used only as the "url" extra and compared with what the WebView was told to load; nothing
     * fetches it.
     */
    static final String PAGE = "https://gateway.paymentsdk.example/pay/T-PAGE-1";

    /**
     * Nothing in the app starts the payment page: started with its url as the system would while
     * a property tax is being paid, it loads the page, and its script bridge saves the successful
     * payment it is given (on the bridge's own thread) and opens the result screen.
     */
    @Test
    public void bridgeSavesTheSuccessfulPayment() throws Exception {
        // Every test builds its page on its own device id, so saved transactions never mix between
        // tests.
        WebViewActivity page = payingPage("payment-page-device");
        assertEquals(PAGE, shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        // The JSON carries the four keys the bridge reads: status, message, transaction id and
        // transaction time.
        respond(page, "{\"TxStatus\":\"SUCCESS\",\"TxMsg\":\"Transaction successful\",\"TxId\":\"T-PAGE-1\",\"txnDateTime\":\"2024-01-05 14:30:00\"}");

        // The saved record combines the bridge's transaction id with the index number typed in
        // payingPage, the amount in Variables.propertyTaxDetails, the registered user's full name
        // and the tax type; the 24-hour time 14:30 is expected reformatted as 02:30 PM.
        Transaction saved = new TransactionManager().GetPendingTransactions().get(0);
        assertEquals(Arrays.asList("T-PAGE-1", "P-2210", Variables.propertyTaxDetails.AmountPaid, "Asha Patil", "05 Jan 2024 02:30 PM", "PROPERTYTAX"),
                Arrays.asList(saved.TransactionId, saved.IndexNo, saved.Amount, saved.PaidBy, saved.TransactionDate, saved.TaxType));
        // One second is enough because respond has already drained the main looper.
        Intent result = AppLauncher.waitForNextActivity(1);
        assertEquals(TransactionResultActivity.class.getName(), result.getComponent().getClassName());
        // The result screen receives the whole Transaction as a Serializable extra named
        // "transaction".
        assertEquals("T-PAGE-1", ((Transaction) result.getSerializableExtra("transaction")).TransactionId);
        assertTrue(page.isFinishing());
    }

    /** A successful payment whose time comes in another form is kept with that time. */
    @Test
    public void bridgeKeepsAPaymentWithAnotherTimeForm() throws Exception {
        WebViewActivity page = payingPage("payment-time-device");
        respond(page, "{\"TxStatus\":\"SUCCESS\",\"TxMsg\":\"Transaction successful\",\"TxId\":\"T-PAGE-3\",\"txnDateTime\":\"05/01/2024 14:30\"}");
        // A time in a format other than the one expected is stored exactly as received, and the
        // payment is still kept and the page still finishes.
        assertEquals("05/01/2024 14:30", new TransactionManager().GetPendingTransactions().get(0).TransactionDate);
        assertTrue(page.isFinishing());
    }

    /**
     * A payment the gateway refused shows the gateway's message and saves nothing; OK closes the page.
     */
    @Test
    public void refusedPaymentShowsTheGatewayMessage() throws Exception {
        WebViewActivity page = payingPage("payment-refused-device");
        respond(page, "{\"TxStatus\":\"FAIL\",\"TxMsg\":\"Card declined by the bank\",\"TxId\":\"T-PAGE-2\",\"txnDateTime\":\"\"}");
        // A FAIL status saves nothing to the pending transactions.
        assertTrue(new TransactionManager().GetPendingTransactions().isEmpty());
        AlertDialog refused = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(refused);
        assertEquals("Card declined by the bank", refused.getMessage().toString());
        // The page finishes only once the dialog's OK button is pressed.
        refused.findViewById(R.id.okButton).performClick();
        assertTrue(page.isFinishing());
    }

    /**
     * Stops the server that newProcess started, so the next test's newProcess starts it anew.
     */
    @After
    public void restartServer() {
        StandInServer.stop();
    }

    /**
     * A registered user who looked up a property tax and chose to pay it; the payment page then
     * started by the system with its url.
     */
    static WebViewActivity payingPage(String deviceId) throws Exception {
        // Menu 5 opens TaxUtilityFragment, as the welcome test's map shows. Submitting the index
        // number queries the server, and the pay button appears only after the answer arrives,
        // hence the wait.
        WelcomeViewActivity welcome = AppLauncher.registeredWelcome(deviceId);
        AppLauncher.openMenuItem(welcome, 5);
        ((EditText) welcome.findViewById(R.id.indexNumberEditText)).setText("P-2210");
        welcome.findViewById(R.id.submitButton).performClick();
        assertTrue(AppLauncher.waitFor(10, () -> welcome.findViewById(R.id.payTaxButton) != null));
        welcome.findViewById(R.id.payTaxButton).performClick();
        // The pay button's click may run only after its ripple animation ends, so the screen is
        // settled before the page is built.
        AppLauncher.settle(welcome);
        // The test starts the payment page itself with the url extra, since nothing in the app
        // starts it.
        Intent intent = new Intent(welcome, WebViewActivity.class).putExtra("url", PAGE);
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    /** The page's script calls CitrusResponse.pgResponse(json), which runs on the WebView's bridge thread. */
    static void respond(WebViewActivity page, String json) throws Exception {
        // Fetches the object the activity registered with the WebView under that interface name,
        // cast to its bridge class.
        WebViewActivity.JsInterface bridge = (WebViewActivity.JsInterface) shadowOf((WebView) page.findViewById(R.id.webview))
                .getJavascriptInterface("CitrusResponse");
        // A separate thread, named like a WebView's bridge thread, forces the activity to post its
        // UI work to the main thread; join followed by idle then runs whatever was posted.
        Thread bridgeThread = new Thread(() -> bridge.pgResponse(json), "JavaBridge");
        bridgeThread.start();
        bridgeThread.join();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
