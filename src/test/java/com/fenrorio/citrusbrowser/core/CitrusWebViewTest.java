/*
 * Tests that CitrusWebView passes its client's page events to its listener and loads redirects
 * itself. The test loads a page with an extra header, then calls the WebViewClient the view
 * installed in the order a page would: start, finish, then a redirect to the result URL. The
 * listener records each event as text, so one list shows both which events arrived and their
 * order. The second test checks the view's mixed-content setting.
 */
package com.fenrorio.citrusbrowser.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The in-app payment web view hands what its pages do, and the result the payment page sends the
 * browser on to, to its listener. Robolectric's WebView runs no pages, so the test plays the
 * engine: it calls the web view's client as a page that finishes and redirects would.
 */
@RunWith(RobolectricTestRunner.class)
public class CitrusWebViewTest {

    @Test
    public void thePaymentPagesResultReachesTheListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CitrusWebView web = new CitrusWebView(activity);
        final List<String> heard = new ArrayList<>();
        // Each callback appends one tagged entry, so one assertion compares both the events and
        // their order.
        web.setCitrusWebViewListener(activity, new CitrusWebView.CitrusWebViewListener() {
            @Override
            public void onPageError(int errorCode, String description, String failingUrl) {
                heard.add("error " + failingUrl);
            }

            @Override
            public void onPageFinished(String url) {
                heard.add("finished " + url);
            }

            @Override
            public void onPageStarted(String url, Bitmap favIcon) {
                heard.add("started " + url);
            }

            @Override
            public void shouldOverrideUrlLoading(WebView webView, String url) {
                heard.add("redirect " + url);
            }
        });
        String page = "https://bank.example/netbanking/pay?TxId=T-5001";
        String result = "http://notify.example/citrus_pay_notifyurl/bill_water.php?TxStatus=SUCCESS&TxId=T-5001";
        // The header is added before loadUrl so it goes with that load, as the header assertion
        // below checks.
        web.addHttpHeader("Referer", "https://app.example/");
        web.loadUrl(page);
        ShadowWebView engine = shadowOf(web);
        assertEquals(page, engine.getLastLoadedUrl());
        assertEquals("https://app.example/", engine.getLastAdditionalHttpHeaders().get("Referer"));

        // Taken from the shadow, since Robolectric's WebView never calls its client on its own.
        WebViewClient client = engine.getWebViewClient();
        client.onPageStarted(web, page, null);
        client.onPageFinished(web, page);
        // true means the view handles the redirect itself, and the last-loaded URL then being the
        // result shows the view loaded it.
        assertTrue(client.shouldOverrideUrlLoading(web, result));
        assertEquals(Arrays.asList("started " + page, "finished " + page, "redirect " + result), heard);
        assertEquals(result, engine.getLastLoadedUrl());
    }

    @Test
    public void securePaymentPagesLoadNoPlainHttpContent() {
        CitrusWebView web = new CitrusWebView(Robolectric.buildActivity(Activity.class).setup().get());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
    }
}
