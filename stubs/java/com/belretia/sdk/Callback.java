// Stands in for the payment SDK's Callback type (written from its callers).
package com.belretia.sdk;

import com.belretia.sdk.response.CitrusError;

/**
 * Receives the outcome of an SDK call: either a result or an error, on the main thread.
 *
 * @param <T> type of the result
 */
public interface Callback<T> {

    /**
     * Called with the result of a successful call.
     */
    void success(T t);

    /**
     * Called when the call failed.
     */
    void error(CitrusError error);
}
