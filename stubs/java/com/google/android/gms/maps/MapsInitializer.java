// Stand-in for Google Maps' MapsInitializer. Google Maps needs Google Play services, which these
// machines lack; the stand-in map needs no set-up, so this does nothing.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    private MapsInitializer() {
    }

    /**
     * Prepares the maps classes before a map exists.
     *
     * @param context any context
     */
    public static void initialize(Context context) {
    }
}
