/*
 * Hosts a payment page in a WebView and turns the result the page reports through a JavaScript
 * bridge into a saved transaction. onCreate styles the system bars and toolbar, sets up the
 * WebView and loads the "url" extra. The WebViewClient records each page's address in pageUrl and
 * shows a progress dialog while the page loads. When the page calls CitrusResponse.pgResponse with
 * JSON, a SUCCESS status builds a Transaction from the shared Variables tax details, saves it and
 * opens TransactionResultActivity; any other status shows the gateway's message. The back key and
 * the home control both ask for confirmation before leaving.
 */
package com.norledor.nmc.smartnashik;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.norledor.nmc.bl.TransactionManager;
import com.norledor.nmc.common.AppLogging;
import com.norledor.nmc.common.Constants;
import com.norledor.nmc.common.Variables;
import com.norledor.nmc.dialogs.AlertDialog;
import com.norledor.nmc.dialogs.CircularProgressDialog;
import com.norledor.nmc.entities.Transaction;
import com.norledor.nmc.helpers.ValidationHelper;
import com.norledor.nmc.widgets.DrawerArrowDrawable;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class WebViewActivity extends AppCompatActivity {
    /**
     * Used only to save a successful transaction before the result screen opens.
     */
    TransactionManager transactionManager = new TransactionManager();
    WebView webView;
    DrawerArrowDrawable drawerArrowDrawable;
    /**
     * Written on the main thread by onCreate and onPageStarted, but read by pgResponse on the
     * bridge thread, so volatile makes the latest address visible there.
     */
    volatile String pageUrl;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    void applySystemBarColors() {
        // The status bar colour only takes effect once system bar backgrounds are drawn by the
        // window and the translucent status flag is cleared, so both flags are set before the
        // colours.
        if (Constants.CURRENT_SDK >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.dark_theme_color));
            window.setNavigationBarColor(getResources().getColor(R.color.dark_theme_color));
        }
    }
    View.OnClickListener homeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Only the home control is handled; clicks from any other view id do nothing.
            switch (view.getId()) {
                case R.id.homeImageView:
                    showExitConfirmation();
                    break;
            }
        }
    };

    void setupToolbarViews(){
        ImageView homeImageView= findViewById(R.id.homeImageView);
        homeImageView.setImageDrawable(drawerArrowDrawable);
        homeImageView.setOnClickListener(homeClickListener);

        // Draws the drawable at its fully advanced state rather than its starting one.
        drawerArrowDrawable.setProgress(1.0f);


        // Only the home control stays visible on this screen; the drawer, notification and
        // language controls and the progress bar are hidden.
        ImageView drawerImageView = findViewById(R.id.drawerImageView);
        drawerImageView.setVisibility(View.GONE);
        RelativeLayout notificationlayout=findViewById(R.id.notificationLayout);
        notificationlayout.setVisibility(View.GONE);

        ImageView languageImageView = findViewById(R.id.languageImageView);
        languageImageView.setVisibility(View.GONE);

        SmoothProgressBar smoothProgressBar = findViewById(R.id.smoothProgressBar);
        smoothProgressBar.setVisibility(View.GONE);
    }

    void showExitConfirmation() {
        AlertDialog alertDialog = new AlertDialog(this);
        alertDialog.setTitle(getString(R.string.app_name));
        String message = "";
        // When taxType matches neither tax, the message stays empty and the dialog still shows.
        if (Variables.taxType.equals(Constants.TAXType.WATERTAX)) {
            message = String.format(getString(R.string.confirmation_msg_transaction), Variables.waterTaxDetails.MerchantTransactionId);

        } else if (Variables.taxType.equals(Constants.TAXType.PROPERTYTAX)) {
            message = String.format(getString(R.string.confirmation_msg_transaction), Variables.propertyTaxDetails.MerchantTransactionId);
        }
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton(getString(R.string.caption_transaction_ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        alertDialog.setNegativeButton(getString(R.string.caption_transaction_cancel), null);
        alertDialog.show();
    }

    /**
     * The back key never walks back through the WebView's history; it always asks whether to leave
     * the payment.
     */
    @Override
    public void onBackPressed() {
        showExitConfirmation();
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        applySystemBarColors();

        Toolbar toolbar = findViewById(R.id.mainToolbar);
        toolbar.setContentInsetsAbsolute(0, 0);
        setSupportActionBar(toolbar);

        // Returning false makes the drawable lay itself out left to right whatever the locale's
        // direction.
        drawerArrowDrawable = new DrawerArrowDrawable(this) {
            @Override
            public boolean isLayoutRtl() {
                return false;
            }
        };
        setupToolbarViews();

        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        webView = findViewById(R.id.webview);
        // JavaScript must be on for the page to reach the CitrusResponse bridge.
        webView.getSettings().setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Blocks plain http content inside an https page on Lollipop and later.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // The page reports its result by calling CitrusResponse.pgResponse(jsonString).
        webView.addJavascriptInterface(new JsInterface(), "CitrusResponse");
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            // One dialog serves every page load: shown on each start and dismissed on each finish,
            // with isFinishing checks so it is not shown or dismissed while the activity is
            // closing.
            CircularProgressDialog progressDialog = new CircularProgressDialog(WebViewActivity.this);

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (progressDialog.isShowing() && !isFinishing()) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Updated at the start of every navigation, so the host check in pgResponse
                // compares against the page currently loading.
                pageUrl = url;
                if (!isFinishing()) {
                    progressDialog.show();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Keeps links inside this WebView instead of handing them to another app.
                view.loadUrl(url);
                return false;
            }
        });
        // Seeded before the first load so pgResponse has an address to compare even before
        // onPageStarted runs.
        pageUrl = url;
        webView.loadUrl(url);
    }

    public class JsInterface {
        @JavascriptInterface
        public void pgResponse(String responseString) {
            try {
                // Only a page on the host of the payment page this screen opened reports the result.
                if (!ValidationHelper.isNullOrBlank(responseString)
                        && Uri.parse(getIntent().getStringExtra("url")).getHost().equals(Uri.parse(pageUrl).getHost())) {
                    // Blank responses and pages on other hosts are ignored with nothing shown. A
                    // host that cannot be read throws and ends in the catch below.
                    JSONObject jsonObject = new JSONObject(responseString);
                    // TxStatus and TxId are required, so getString throws when either is missing
                    // and the user sees the unread-result toast; TxMsg is optional and becomes an
                    // empty string.
                    String responseStatus = jsonObject.getString("TxStatus");
                    String responseMessage = jsonObject.optString("TxMsg");
                    // Case-insensitive, so "success" also counts.
                    if (responseStatus.equalsIgnoreCase("SUCCESS")) {
                        Transaction transaction = new Transaction();
                        // Fields come from whichever detail object matches Variables.taxType; any
                        // other type leaves them unset.
                        if (Variables.taxType.equals(Constants.TAXType.PROPERTYTAX)) {
                            transaction.IndexNo = Variables.propertyTaxDetails.IndexNo;
                            transaction.Amount = Variables.propertyTaxDetails.AmountPaid;
                            transaction.PaidBy = Variables.propertyTaxDetails.PaidBy;

                        } else if (Variables.taxType.equals(Constants.TAXType.WATERTAX)) {
                            transaction.IndexNo = Variables.waterTaxDetails.IndexNo;
                            transaction.Amount = Variables.waterTaxDetails.AmountPaid;
                            transaction.PaidBy = Variables.waterTaxDetails.PaidBy;
                        }
                        transaction.TransactionId = jsonObject.getString("TxId");
                        String txnDateTime = jsonObject.optString("txnDateTime");
                        if (!ValidationHelper.isNullOrBlank(txnDateTime)) {
                            // parse with a ParsePosition returns null instead of throwing when the
                            // text does not match; a matching time is rewritten to 12-hour form,
                            // so 14:05:00 becomes 02:05 PM.
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            Date date = simpleDateFormat.parse(txnDateTime, new ParsePosition(0));
                            simpleDateFormat = new SimpleDateFormat("dd MMM yyyy hh:mm aa");
                            // A time in another form is kept as the gateway sent it.
                            transaction.TransactionDate = date == null ? txnDateTime : simpleDateFormat.format(date);
                        }
                        transaction.TaxType = Variables.taxType.toString();
                        transactionManager.SaveTransaction(transaction);

                        Intent intent = new Intent(WebViewActivity.this, TransactionResultActivity.class);
                        // The whole Transaction travels to the result screen as an extra, so it
                        // must be Serializable or Parcelable.
                        intent.putExtra("transaction", transaction);
                        startActivity(intent);
                        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
                        // Finishing here means back from the result screen does not return to the
                        // payment page.
                        finish();
                    } else {
                        // The bridge is called on the WebView's own thread; the dialog needs the main thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                        AlertDialog alertDialog = new AlertDialog(WebViewActivity.this);
                        alertDialog.setTitle(getString(R.string.app_name));
                        // Empty when the gateway sent no TxMsg.
                        alertDialog.setMessage(responseMessage);
                        alertDialog.setPositiveButton(getString(R.string.caption_ok), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Closing the alert also leaves the payment screen.
                                finish();
                            }
                        });
                        alertDialog.show();
                            }
                        });
                    }
                }

            } catch (Exception e) {
                // Any failure, from bad JSON to a missing field or address, is logged and reported
                // with a toast posted to the main thread.
                AppLogging.Log(WebViewActivity.this, e);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(WebViewActivity.this, R.string.unread_transaction_result, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    }
}
