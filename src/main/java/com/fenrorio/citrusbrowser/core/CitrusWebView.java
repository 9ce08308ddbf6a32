/*
 * Wraps the platform WebView for a card payment flow: construction configures JavaScript, storage,
 * cookies and a custom client, and registers this view as the controller of a shared
 * FlashPresenter. Page loads go through the overridden loadUrl methods, which merge the stored
 * httpHeaders map, and the client reroutes every navigation back through them. The client forwards
 * page start, finish and error callbacks to an optional CitrusWebViewListener and also sends timer
 * and payment-failure events to the presenter. Start and finish callbacks are withheld for 500 ms
 * after an error. After each finished page, a script hands the page HTML to the JavaScript bridge,
 * whose callbacks raise card-unregistered events or pass parsed card data to a FlashListener.
 */
package com.fenrorio.citrusbrowser.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenrorio.citrusbrowser.listener.FlashPresenter;
import com.fenrorio.citrusbrowser.listener.WebViewController;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * custom {@link  android.webkit.WebView} used in the sdk
 */
public class CitrusWebView extends WebView implements WebViewController {

    /**
     * Single receiver of page callbacks; while null, callbacks are dropped, and each
     * setCitrusWebViewListener call replaces it.
     */
    protected CitrusWebViewListener listener;
    /**
     * Held weakly so this view does not keep the host screen alive; set from an Activity
     * constructor context or from the listener setters.
     */
    protected WeakReference<Activity> activityRef;
    protected WeakReference<Fragment> fragmentRef;
    /**
     * Headers merged into every load made through this class, including navigations rerouted by
     * the client; putting the same header name again overwrites its value.
     */
    protected final Map<String, String> httpHeaders = new HashMap<String, String>();
    /**
     * Wall-clock millis of the last load error, 0 until one occurs; read by hasRecentError.
     */
    protected long lastErrorTime;
    // this calls a context-dependent constructor of WebView from the super class
    public CitrusWebView(Context context) {
        super(context);
        // Assigned before setUpWebView because setup passes mContext to
        // FlashPresenter.getInstance.
        mContext = context;
        setUpWebView(context);

    }
    // this calls a context-dependent constructor of WebView from the super class
    public CitrusWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setUpWebView(context);

    }
    // this calls a context-dependent constructor of WebView from the super class
    public CitrusWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        setUpWebView(context);

    }

    protected void recordErrorTime() {
        lastErrorTime = System.currentTimeMillis();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    protected void setUpWebView(Context context) {

        if (isInEditMode()) {// skip setup in the layout editor
            return;
        }
        if(context instanceof Activity){
            this.activityRef = new WeakReference<Activity>((Activity)context);
        }

        // The presenter receives this view as its WebViewController, so its events can show, hide
        // or run script in this view.
        presenter=FlashPresenter.getInstance(mContext);
        presenter.setWebViewController(this);

        setFocusable(true);
        setFocusableInTouchMode(true);
        setSaveEnabled(true);
        // The bridge name must match the one used by the script injected in onPageFinished; bridge
        // methods run on a WebView background thread, not the UI thread.
        super.addJavascriptInterface(new FlashJsInterface(), "CitrusFlashPaymentStartedAndroid");

        WebSettings settings=getSettings();

        settings.setAllowFileAccess(false);
        settings.setBuiltInZoomControls(false);
        settings.setJavaScriptEnabled(true);
        //this enables localstorage
        settings.setDomStorageEnabled(true);
        // Render priority is only applied below API 18.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        }
        // Starts with mixed content blocked, so HTTP subresources on HTTPS pages are not loaded on
        // API 21 and later.
        applyMixedContentMode(settings, false);

        setThirdPartyCookiesEnabled(true);

        super.setWebViewClient(new CitrusWebViewClient());

    }

    @SuppressLint("NewApi")
    protected void applyMixedContentMode(WebSettings settings, boolean enableMixedMode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(enableMixedMode ?
                    WebSettings.MIXED_CONTENT_ALWAYS_ALLOW : WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
    }

    /**
     * Adds a new HTTPHeader to use when loading a page in the CitrusWebView
     */
    public void addHttpHeader(String header, String value){
        httpHeaders.put(header, value);
    }

    /**
     * True within 500 ms after the last recorded error. Example: an error at 1000 ms and a page
     * finish at 1400 ms give 1500 >= 1400, so the finish callback is withheld; at 1600 ms it is
     * sent. Before any error lastErrorTime is 0, so this returns false.
     */
    protected boolean hasRecentError(){
        return lastErrorTime + 500L >= System.currentTimeMillis();
    }


    @Override
    public void hideWebView() {
        setVisibility(View.GONE);
    }

    /**
     * Javascript interface receiving card data and page HTML from the loaded page
     */
    private class FlashJsInterface
    {
        @JavascriptInterface
        public void cardData(String responseData)
        {
            // Parses the page-supplied string; only credit or debit card transactions reach
            // startFlash, and other types are dropped.
            FlashResponseData flashResponseData=new FlashResponseData();
            flashResponseData.parseResponse(responseData);

            if(flashResponseData.getTxnDetails().getTxnType()== TxnType.CREDIT_CARD
                    || flashResponseData.getTxnDetails().getTxnType()==TxnType.DEBIT_CARD) {

                startFlash(flashResponseData);
            }
        }
        @JavascriptInterface
        public void printHTML(String html)
        {
            // Treats the page as card-unregistered when its HTML contains either marker text;
            // empty or null HTML raises nothing.
            if(!TextUtils.isEmpty(html)&& (html.contains("Un-Registered")||html.contains("Step 1"))){
                notifyFlash(FlashPresenter.FlashEvent.CARD_UNREGISTERED,null);
            }
        }
    }

    /**
     * Load HTML in WebView
     */
    public void loadHtml(String html) {
        loadHtml(html, null);
    }

    public void loadHtml(String html, String baseUrl) {
        loadHtml(html, baseUrl, null);
    }

    public void loadHtml(String html, String baseUrl, String historyUrl) {
        loadHtml(html, baseUrl, historyUrl, "utf-8");
    }

    public void loadHtml(String html, String baseUrl, String historyUrl, String encoding) {
        loadDataWithBaseURL(baseUrl, html, "text/html", encoding, historyUrl);
    }


    @Override
    public void loadJS(String javaScript){
        // Passed straight to the platform, so no stored headers are added and empty strings are
        // not filtered; callers pass a javascript: URL.
        super.loadUrl(javaScript);
    }

    @Override
    public void loadUrl(String url) {
        // Empty or null urls are ignored; the stored headers are sent only when at least one is
        // set.
        if (httpHeaders.size() > 0){
            if (!TextUtils.isEmpty(url)) super.loadUrl(url, httpHeaders);
        } else {
            if (!TextUtils.isEmpty(url)) super.loadUrl(url);
        }
    }

    @Override
    public void loadUrl(String url, Map<String, String> extraHeaders) {
        // With null extra headers the stored map itself is sent; otherwise the stored headers are
        // copied into the caller's map, replacing same-named entries, so the caller's map is
        // changed.
        if (extraHeaders == null){
            extraHeaders = httpHeaders;
        } else if (httpHeaders.size() > 0){
            extraHeaders.putAll(httpHeaders);
        }

        if (!TextUtils.isEmpty(url) && extraHeaders != null) super.loadUrl(url, extraHeaders);
    }


    public void onBackPressed(){
        if (canGoBack()) goBack();
    }

    public void onDestroy(){
        // getParent may be null or not a ViewGroup; either exception is swallowed so that destroy
        // still runs.
        try {
            //try remove the view from it's parent before destroy
            ((ViewGroup) getParent()).removeView(this);
        } catch (Exception e){
        }

        try {
            //try to make sure there's no views left
            removeAllViews();
        } catch (Exception e){
        }

        destroy();
    }

    @Override
    @SuppressLint("NewApi")
    public void onPause() {
        // pauseTimers is process-wide and also pauses other WebViews; onResume undoes these steps
        // in reverse order.
        pauseTimers();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) super.onPause();
    }

    @Override
    @SuppressLint("NewApi")
    public void onResume() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) super.onResume();
        resumeTimers();
    }

    public void removeHttpHeader(String header){
        httpHeaders.remove(header);
    }

    public void setCitrusWebViewListener(Activity activity, CitrusWebViewListener listener) {
        // A null activity clears the weak reference; the listener is replaced either way, and the
        // fragment overload writes the same listener field.
        if (activity != null){
            activityRef = new WeakReference<Activity>(activity);
        } else {
            activityRef = null;
        }

        this.listener = listener;
    }

    public void setCitrusWebViewListener(Fragment fragment, CitrusWebViewListener listener) {
        if (fragment != null){
            fragmentRef = new WeakReference<Fragment>(fragment);
        } else {
            fragmentRef = null;
        }

        this.listener = listener;
    }

    public void setCookiesEnabled(boolean enabled){
        // CookieManager is a process-wide singleton, so this affects every WebView in the app.
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(enabled);
    }

    @SuppressLint("NewApi")
    public void setThirdPartyCookiesEnabled(boolean enabled){
        // Does nothing below API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptThirdPartyCookies(this, enabled);
        }
    }

    @Override
    public void showWebView() {
        setVisibility(View.VISIBLE);
    }

    @Override
    public void stopLoading(){
        super.stopLoading();
    }

    private Context mContext = null;
    /* receives flash payment events raised by the page and the javascript interface */
    private FlashPresenter presenter=null;

    private void notifyFlash(FlashPresenter.FlashEvent event,String msg)
    {
        // Null only when setup was skipped in edit mode.
        if(presenter !=null){
            presenter.onFlashEvent(event,msg);
        }
    }

    private FlashListener mFlashListener = null;

    public void setFlashListener(FlashListener listener)
    {
        this.mFlashListener = listener;
    }

    private void startFlash(FlashResponseData responseData)
    {
        // With no listener set, parsed card data is discarded.
        if(mFlashListener !=null){
            mFlashListener.startFlash(responseData);
        }
    }

    public interface CitrusWebViewListener {
        void onPageError(int errorCode, String description, String failingUrl);
        void onPageFinished(String url);
        void onPageStarted(String url, Bitmap favIcon);
        void shouldOverrideUrlLoading(WebView webView, String url);
    }


    private class CitrusWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            // The listener callback is withheld shortly after an error, but the HTML script and
            // the timer event below run on every finish; the script passes the whole page markup
            // to printHTML through the bridge.
            if (!hasRecentError() && listener != null) listener.onPageFinished(url);

            //call our JS method to inject the raw Html String
            view.loadUrl("javascript:window.CitrusFlashPaymentStartedAndroid.printHTML('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
            notifyFlash(FlashPresenter.FlashEvent.PAGE_TIMER_START,null);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favIcon) {
            if (!hasRecentError() && listener != null) listener.onPageStarted(url, favIcon);
            // A new page stops the presenter timer that the previous finish started.
            notifyFlash(FlashPresenter.FlashEvent.PAGE_TIMER_STOP,null);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Recorded before notifying, so start and finish callbacks arriving within 500 ms are
            // withheld.
            recordErrorTime();
            if(listener != null) listener.onPageError(errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
            // Every SSL error cancels the load; the handler is never told to proceed.
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // A URL carrying this response code raises PAYMENT_FAILED before the listener is told
            // of the navigation.
            if(url.contains("vpc_TxnResponseCode=F")){
                notifyFlash(FlashPresenter.FlashEvent.PAYMENT_FAILED,null);
            }
            if(listener != null) listener.shouldOverrideUrlLoading(view, url);
            // Loads the url itself and always returns true, so each navigation passes through this
            // class's loadUrl and carries the stored headers; the listener is only informed and
            // cannot stop the navigation.
            view.loadUrl(url);
            return true;
        }

    }

    /**
     * Receives parsed credit or debit card data from the bridge, on the bridge's background
     * thread.
     */
    public interface FlashListener{
        void startFlash(FlashResponseData flashResponseData);
    }

}
