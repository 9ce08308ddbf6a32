// Stands in for the payment SDK's WebViewController type (written from its callers).
package com.fenrorio.citrusbrowser.listener;

/**
 * What the flash presenter may do with the payment web view.
 */
public interface WebViewController {

    /** Hides the web view. */
    void hideWebView();

    /** Shows the web view. */
    void showWebView();

    /** Runs a "javascript:" URL in the page. */
    void loadJS(String javaScript);

    /** Stops loading the page. */
    void stopLoading();
}
