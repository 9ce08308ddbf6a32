/*
 * Shows one of several web pages inside the app, chosen by the global Variables.webSiteType.
 * onCreateView maps the type to a page address and configures the WebView, with JavaScript on and
 * mixed content in compatibility mode where supported. It installs a client that shows a progress
 * dialog while each page loads and asks the user about certificate errors. A floating button
 * reloads the current page. The lifecycle methods pass pause and resume to the WebView, and
 * onResume records a per-type value in the shared SelectedFragmentIndex.
 */
package com.norledor.nmc.fragments;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norledor.nmc.common.Constants;
import com.norledor.nmc.common.Variables;
import com.norledor.nmc.dialogs.CircularProgressDialog;
import com.norledor.nmc.smartnashik.R;
import com.norledor.nmc.smartnashik.WelcomeViewActivity;

public class WebViewFragment extends Fragment {
    WebView webView;
    String url = "";
    FloatingActionButton refreshButton;

    /**
     * The annotation marks the method for API 21 and up, but the mixed-content call is still
     * guarded at run time below.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web_view, container, false);
        // The branches are checked in order and the first match wins. TC and PP share one page,
        // and the two main website types map to the same address.
        if (Variables.webSiteType.equals(Constants.WebSiteType.NMCWEBSITE)) {
            url = "https://portal.example";
        } else if (Variables.webSiteType.equals(Constants.WebSiteType.FACEBOOK)) {
            url = "https://www.facebook.com/examplecitypage";
        } else if (Variables.webSiteType.equals(Constants.WebSiteType.TWITTER)) {
            url = "https://twitter.com/example_city";
        } else if (Variables.webSiteType.equals(Constants.WebSiteType.YOUTUBE)) {
            url = "https://youtube.com/c/examplecity";
        } else if (Variables.webSiteType.equals(Constants.WebSiteType.SWTWEBSITE)) {
            url = "https://vendor.example/";
        } else if (Variables.webSiteType.equals(Constants.WebSiteType.BUILDINGPLAN)) {
            url = "http://bp.utilities.example";
        } else if (Variables.webSiteType.equals(Constants.WebSiteType.INSTAGRAM)) {
            url = "https://www.instagram.com/example_city/";
        } else if (Variables.webSiteType.equals(Constants.WebSiteType.COVID_19_DASHBOARD)) {
            url = "https://covid.portal.example:8002/covid-19.html";
        } else if (Variables.webSiteType.equals(Constants.WebSiteType.COVID_19)) {
            url = "https://portal.example/home/getfrontpage/172/120/#tabs|History:tab2";
        } else if (Variables.webSiteType.equals(Constants.WebSiteType.NMC_BEDS)) {
            url = "http://covidcbrs.portal.example/";
        } else if (Variables.webSiteType.equals(Constants.WebSiteType.NMC_WEBSITE)) {
            url = "https://portal.example";
        } else if (Variables.webSiteType.equals(Constants.WebSiteType.CREMATION)) {
            url = "http://cremation.portal.example/app/";
        } else if (Variables.webSiteType.equals(Constants.WebSiteType.SENIOR_CITIZEN)) {
            url = "https://docs.google.com/forms/d/e/YOUR_FORM_ID/viewform";
        } else if (Variables.webSiteType.equals(Constants.WebSiteType.CIVIC_SERVICES)) {
            url = "https://civicservices.portal.example/login";
        } else if (Variables.webSiteType.equals(Constants.WebSiteType.TC) || Variables.webSiteType.equals(Constants.WebSiteType.PP)) {
            url = "http://app.utilities.example/privacy_policy";
        }
        webView = view.findViewById(R.id.webview);
        // JavaScript is enabled for every page loaded here, including links followed inside the
        // view.
        webView.getSettings().setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets an HTTPS page load some plain HTTP subresources; the
            // constant and setter exist only from API 21.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // A default WebChromeClient is installed; without one the WebView drops JavaScript dialogs
        // such as alert.
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {

            // One dialog per client, created when the view is built and reused for every page
            // start in this WebView.
            CircularProgressDialog progressDialog = new CircularProgressDialog(getActivity());

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Shown on every page start, including redirects and reloads. The user can cancel
                // it by touch or back, which hides it without stopping the load.
                progressDialog.show();
                progressDialog.setCanceledOnTouchOutside(true);
                progressDialog.setCancelable(true);
            }

            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Guarded because a finish can arrive after the user has already cancelled the
                // dialog or for a page whose start did not show it.
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {

                // Asks the user about the certificate error with a yes/no dialog. Either answer
                // cancels the handler, so the page does not load past the error, and No also
                // leaves this screen through the activity's back handling.
                final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                String message = getResources().getString(R.string.msg_ssl_error);
                builder.setMessage(message);
                builder.setPositiveButton(getResources().getString(R.string.caption_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                });
                builder.setNegativeButton(getResources().getString(R.string.caption_no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                        getActivity().onBackPressed();
                    }
                });

                final AlertDialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(true);
                dialog.setCancelable(true);

                dialog.show();
            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return false;
            }
        });

        // Loads the address chosen above once; later navigation stays inside this WebView.
        webView.loadUrl(url);

        refreshButton = view.findViewById(R.id.refreshButton);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads whatever page the view is on now, which may differ from the starting
                // address after navigation.
                webView.reload();
            }
        });
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.destroyDrawingCache();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            // Pauses extra processing for this view only, such as animations; the process-wide
            // JavaScript timers are not paused here.
            webView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Uses the same type checks as onCreateView, but each type maps to a fixed value in the
        // shared SelectedFragmentIndex. TC and PP have no branch and leave it unchanged.
        if (Variables.webSiteType.equals(Constants.WebSiteType.NMCWEBSITE)) {
            Variables.SelectedFragmentIndex = 12;
        } else if (Variables.webSiteType.equals(Constants.WebSiteType.FACEBOOK)) {
            Variables.SelectedFragmentIndex = 13;
        } else if (Variables.webSiteType.equals(Constants.WebSiteType.TWITTER)) {
            Variables.SelectedFragmentIndex = 14;
        } else if (Variables.webSiteType.equals(Constants.WebSiteType.YOUTUBE)) {
            Variables.SelectedFragmentIndex = 15;
        } else if (Variables.webSiteType.equals(Constants.WebSiteType.SWTWEBSITE)) {
            Variables.SelectedFragmentIndex = 32;
        } else if (Variables.webSiteType.equals(Constants.WebSiteType.BUILDINGPLAN)) {
            Variables.SelectedFragmentIndex = 38;
        } else if (Variables.webSiteType.equals(Constants.WebSiteType.CIVIC_SERVICES)) {
            Variables.SelectedFragmentIndex = 43;
        } else if (Variables.webSiteType.equals(Constants.WebSiteType.INSTAGRAM)) {
            Variables.SelectedFragmentIndex = 45;
        } else if (Variables.webSiteType.equals(Constants.WebSiteType.COVID_19_DASHBOARD)) {
            Variables.SelectedFragmentIndex = 46;
        } else if (Variables.webSiteType.equals(Constants.WebSiteType.COVID_19)) {
            Variables.SelectedFragmentIndex = 47;
        } else if (Variables.webSiteType.equals(Constants.WebSiteType.NMC_BEDS)) {
            Variables.SelectedFragmentIndex = 48;
        } else if (Variables.webSiteType.equals(Constants.WebSiteType.NMC_WEBSITE)) {
            Variables.SelectedFragmentIndex = 49;
        } else if (Variables.webSiteType.equals(Constants.WebSiteType.CREMATION)) {
            Variables.SelectedFragmentIndex = 50;
        } else if (Variables.webSiteType.equals(Constants.WebSiteType.SENIOR_CITIZEN)) {
            Variables.SelectedFragmentIndex = 51;
        }
        if (webView != null) {
            // Pairs with the onPause call above so the page resumes when the screen returns.
            webView.onResume();
        }

        if (getActivity() instanceof WelcomeViewActivity) {
            ((WelcomeViewActivity) getActivity()).setBackIcon();
        }
    }
}
