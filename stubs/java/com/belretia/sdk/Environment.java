// Stands in for the payment SDK's Environment type (written from its callers).
package com.belretia.sdk;

/**
 * The gateway a client talks to: the base URL of its APIs and the URL that load-money bills come
 * from. Both are read from the merchant settings (see {@link com.belretia.sdk.classes.CitrusConfig}).
 */
public class Environment {

    private final String baseUrl;
    private final String loadMoneyUrl;

    /**
     * @param baseUrl      base URL of the gateway APIs
     * @param loadMoneyUrl base URL of the load-money bill API
     */
    public Environment(String baseUrl, String loadMoneyUrl) {
        this.baseUrl = baseUrl;
        this.loadMoneyUrl = loadMoneyUrl;
    }

    /**
     * Returns the base URL of the gateway APIs.
     */
    public String getBaseUrl() {
        return baseUrl;
    }

    /**
     * Returns the base URL of the load-money bill API.
     */
    public String getLoadMoneyUrl() {
        return loadMoneyUrl;
    }
}
