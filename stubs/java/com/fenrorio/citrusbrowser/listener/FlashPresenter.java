// Stands in for the payment SDK's FlashPresenter type (written from its callers).
package com.fenrorio.citrusbrowser.listener;

import android.content.Context;

import com.belretia.sdk.logger.CitrusLogger;

/**
 * Hears the events of the payment web view's pages. This stand-in has no quick-payment overlay
 * to drive, so it keeps the web view's controller and logs the events.
 */
public class FlashPresenter {

    private static final FlashPresenter instance = new FlashPresenter();
    private WebViewController webViewController;

    private FlashPresenter() {
    }

    /** Returns the one presenter. */
    public static FlashPresenter getInstance(Context context) {
        return instance;
    }

    /** Sets the web view the presenter acts on. */
    public void setWebViewController(WebViewController webViewController) {
        this.webViewController = webViewController;
    }

    /** Hears an event of the page, with an optional message. */
    public void onFlashEvent(FlashEvent event, String message) {
        CitrusLogger.d("Flash event %s (%s)", event, message);
    }

    /**
     * Events of the payment pages.
     */
    public enum FlashEvent {
        CARD_UNREGISTERED, PAGE_TIMER_START, PAGE_TIMER_STOP, PAYMENT_FAILED
    }
}
