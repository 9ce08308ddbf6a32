/*
 * Checks under Robolectric that the welcome activity's home links, menu item 43 and two drawer
 * items each place a WebViewFragment whose WebView loaded the expected address, and that a banner
 * click starts BannerWebViewActivity with a "link" extra. shownPage is the shared check: it
 * asserts the fragment in R.id.frame_container is a WebViewFragment and reads the last URL its
 * WebView was asked to load through the Robolectric shadow. Each page is left with onBackPressed
 * and a settle, so the next click happens on the home screen. The certificate test calls the app's
 * WebViewClient directly with a handler that only records its answer, and StandInServer.stop runs
 * after every test.
 */
package com.norledor.nmc.fragments;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.norledor.nmc.smartnashik.BannerWebViewActivity;
import com.norledor.nmc.smartnashik.R;
import com.norledor.nmc.smartnashik.WelcomeViewActivity;
import com.norledor.nmc.start.AppLauncher;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class WebViewFragmentTest {

    /**
     * The home screen's social, city, COVID, beds, cremation and senior-citizen links, the civic
     * services menu item and the drawer's terms and privacy items each open WebViewFragment on
     * their address; a banner opens BannerWebViewActivity on its link.
     */
    @Test
    public void eachWebItemOpensItsPage() throws Exception {
        WelcomeViewActivity welcome = AppLauncher.registeredWelcome("web-device");
        // LinkedHashMap keeps insertion order, so the views are clicked in the listed order and a
        // failure points at the first page that differs.
        Map<Integer, String> links = new LinkedHashMap<>();
        links.put(R.id.facebookParentLayout, "https://www.facebook.com/examplecitypage");
        links.put(R.id.twitterParentLayout, "https://twitter.com/example_city");
        links.put(R.id.youtubeParentLayout, "https://youtube.com/c/examplecity");
        links.put(R.id.instagramParentLayout, "https://www.instagram.com/example_city/");
        links.put(R.id.nmcWebsiteParentLayout, "https://portal.example");
        links.put(R.id.covid19DashboardParentLayout, "https://covid.portal.example:8002/covid-19.html");
        links.put(R.id.covid19ParentLayout, "https://portal.example/home/getfrontpage/172/120/#tabs|History:tab2");
        links.put(R.id.nmcBedParentLayout, "http://covidcbrs.portal.example/");
        links.put(R.id.cremationParentLayout, "http://cremation.portal.example/app/");
        links.put(R.id.seniorCitizenParentLayout, "https://docs.google.com/forms/d/e/YOUR_FORM_ID/viewform");
        // For each entry the view is clicked, the loaded page is compared, and back is pressed
        // before the next view is looked up in the activity.
        for (Map.Entry<Integer, String> link : links.entrySet()) {
            welcome.findViewById(link.getKey()).performClick();
            AppLauncher.settle(welcome);
            assertEquals(link.getValue(), shownPage(welcome));
            welcome.onBackPressed();
            AppLauncher.settle(welcome);
        }
        AppLauncher.openMenuItem(welcome, 43);
        assertEquals("https://civicservices.portal.example/login", shownPage(welcome));
        welcome.onBackPressed();
        AppLauncher.settle(welcome);
        AppLauncher.openDrawerItem(welcome, R.id.tcRippleView);
        assertEquals("http://app.utilities.example/privacy_policy", shownPage(welcome));
        AppLauncher.openDrawerItem(welcome, R.id.ppRippleView);
        assertEquals("http://app.utilities.example/privacy_policy", shownPage(welcome));
        // Two backs with no settle between them, one for each drawer page opened above.
        welcome.onBackPressed();
        welcome.onBackPressed();
        AppLauncher.settle(welcome);

        assertTrue(AppLauncher.waitForBanners(welcome));
        ViewPager pager = welcome.findViewById(R.id.viewPager);
        View banner = null;
        // The banner on screen is the page whose ImageView tag equals the pager's current item.
        // The loop keeps the last match, and banner stays null when no tag matches, which makes
        // the click below throw.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i).findViewById(R.id.imageView);
            // Integer.valueOf boxes the index so equals can compare it with the tag object; a tag
            // of any other type never matches.
            if (Integer.valueOf(pager.getCurrentItem()).equals(page.getTag())) {
                banner = page;
            }
        }
        banner.performClick();
        Intent opened = AppLauncher.waitForNextActivity(1);
        assertEquals(BannerWebViewActivity.class.getName(), opened.getComponent().getClassName());
        // Even current items expect the first address and odd ones the second; for example, item 3
        // expects the second.
        String link = pager.getCurrentItem() % 2 == 0 ? "https://portal.example/" : "https://portal.example/water-supply";
        assertEquals(link, opened.getStringExtra("link"));
        // The captured intent is then launched, to check that the activity's WebView loaded that
        // same link.
        BannerWebViewActivity page = AppLauncher.open(opened);
        assertEquals(link, shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    /**
     * A link tapped offline says so and stays home; the same link opens once the device is online.
     */
    @Test
    public void anOfflineTapLeavesTheLinkWorking() throws Exception {
        WelcomeViewActivity welcome = AppLauncher.registeredWelcome("offline-web-device");
        // The offline tap and the later online tap use the same view, so whatever the refused tap
        // leaves behind must not stop the second tap from opening the page.
        AppLauncher.setOnline(false);
        welcome.findViewById(R.id.facebookParentLayout).performClick();
        AppLauncher.settle(welcome);
        assertEquals(welcome.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        assertTrue(welcome.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof HomeFragment);
        AppLauncher.setOnline(true);
        welcome.findViewById(R.id.facebookParentLayout).performClick();
        AppLauncher.settle(welcome);
        assertEquals("https://www.facebook.com/examplecitypage", shownPage(welcome));
    }

    /**
     * A page whose certificate is not trusted does not load, even when the user answers yes.
     */
    @Test
    public void anUntrustedCertificateIsNotAccepted() throws Exception {
        WelcomeViewActivity welcome = AppLauncher.registeredWelcome("certificate-device");
        welcome.findViewById(R.id.facebookParentLayout).performClick();
        AppLauncher.settle(welcome);
        WebView page = welcome.getSupportFragmentManager().findFragmentById(R.id.frame_container).getView().findViewById(R.id.webview);
        // A one-element array lets the anonymous handler record its answer from inside its
        // overrides.
        final String[] answer = new String[1];
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void proceed() {
                answer[0] = "proceed";
            }

            @Override
            public void cancel() {
                answer[0] = "cancel";
            }
        };
        SslCertificate certificate = new SslCertificate("www.facebook.com", "Unknown CA", new Date(), new Date());
        // The client is taken from the WebView's shadow, so the call reaches the WebViewClient the
        // fragment installed. SSL_UNTRUSTED with the page's own address is the error being
        // reported.
        shadowOf(page).getWebViewClient().onReceivedSslError(page, handler,
                new SslError(SslError.SSL_UNTRUSTED, certificate, "https://www.facebook.com/examplecitypage"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs whatever the click posted before answer[0] is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("cancel", answer[0]);
    }

    @After
    public void restartServer() {
        StandInServer.stop();
    }

    /** The address the web view of the shown WebViewFragment loaded. */
    static String shownPage(WelcomeViewActivity welcome) {
        Fragment shown = welcome.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        // String.valueOf(shown) is the failure message, so an unexpected fragment, or null, is
        // named in the report.
        assertTrue(String.valueOf(shown), shown instanceof WebViewFragment);
        return shadowOf((WebView) shown.getView().findViewById(R.id.webview)).getLastLoadedUrl();
    }
}
