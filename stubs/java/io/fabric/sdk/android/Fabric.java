// Stand-in for Fabric, the crash-reporting service's start-up entry. The service is not served here
// and these runs report crashes to no one, so starting it does nothing.
package io.fabric.sdk.android;

import android.content.Context;

/**
 * The real Fabric.with initializes each kit it is given; this stub ignores them.
 */
public final class Fabric {

    private Fabric() {
    }

    /**
     * Starts the given reporting kits.
     *
     * @param context the app's context
     * @param kits    the kits, such as Crashlytics
     */
    public static void with(Context context, Object... kits) {
    }
}
