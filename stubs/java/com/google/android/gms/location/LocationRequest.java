// Stand-in for Play services' LocationRequest. Google Play services, a host program, is missing on
// these machines.
package com.google.android.gms.location;

/**
 * How often and how exactly positions are wanted.
 */
public final class LocationRequest {

    /** Asks for the most exact position (GPS as well as network). */
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    long interval = 3600000;
    long fastestInterval = 600000;
    int priority = 102;

    /** Sets the wished time between positions, in milliseconds. */
    public LocationRequest setInterval(long millis) {
        // Only stored here, while Play services' setInterval also sets the fastest interval to a
        // sixth of this unless one was set explicitly.
        interval = millis;
        return this;
    }

    /** Sets the shortest time between positions, in milliseconds. */
    public LocationRequest setFastestInterval(long millis) {
        fastestInterval = millis;
        return this;
    }

    /** Sets how exact the positions should be. */
    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }
}
