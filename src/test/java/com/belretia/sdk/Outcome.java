/*
 * Collects one success or error from an SDK callback and lets a test block until it arrives.
 * success and error store the result and set done; value and errorMessage call await, which runs
 * waitUntil on done, then assert which of the two came. Tests also call waitUntil on its own to
 * wait for views or server state.
 */
package com.belretia.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belretia.sdk.response.CitrusError;

import java.util.function.BooleanSupplier;

/**
 * A callback that a test waits on. The SDK hands results to the main looper, so waiting idles it
 * until the call has ended, for at most 15 seconds. Make it as {@code new Outcome<Amount>() {}}
 * where the SDK reads the result type from the callback.
 */
public class Outcome<T> implements Callback<T> {

    private T value;
    private CitrusError error;
    private boolean done;

    @Override
    public void success(T t) {
        value = t;
        done = true;
    }

    @Override
    public void error(CitrusError error) {
        this.error = error;
        done = true;
    }

    /** Waits for the result; fails when the call ended with an error. */
    public T value() {
        await();
        // The error's message is the assertion's text, so a failure reports the gateway's message;
        // on success error is null and the assertion passes.
        assertNull(error == null ? null : error.getMessage(), error);
        return value;
    }

    /** Waits for the error's message; fails when the call succeeded. */
    public String errorMessage() {
        await();
        assertNotNull("the call succeeded", error);
        return error.getMessage();
    }

    private void await() {
        waitUntil(() -> done);
    }

    /** Idles the main looper until the condition holds, for at most 15 seconds. */
    public static void waitUntil(BooleanSupplier condition) {
        // At most 1500 rounds, each idling the looper and sleeping 10 ms, about 15 s. The
        // condition is checked before each round, so one already true returns at once.
        for (int i = 0; !condition.getAsBoolean() && i < 1500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Checked once more after the loop, so the effect of the last idle counts before the test
        // fails.
        assertTrue("no answer within 15 s", condition.getAsBoolean());
    }
}
