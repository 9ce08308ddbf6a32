// Stands in for the payment SDK's AnalyticsEvent type (written from its callers).
package com.belretia.sdk.analytics;

/**
 * An event for the SDK's usage statistics: its name, a value and the app/device description.
 */
public class AnalyticsEvent {

    private final String name;
    private final String value;
    private final String appInfo;

    /**
     * @param name    event name
     * @param value   event value
     * @param appInfo SDK version, app and device description
     */
    public AnalyticsEvent(String name, String value, String appInfo) {
        this.name = name;
        this.value = value;
        this.appInfo = appInfo;
    }
}
