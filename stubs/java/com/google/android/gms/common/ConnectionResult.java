package com.google.android.gms.common;

/**
 * Stand-in for Play services' ConnectionResult: why a GoogleApiClient could not connect. Google
 * Play services, a host program, is missing on these machines; the stand-in client always
 * connects, so no result is ever made.
 */
public final class ConnectionResult {

    private ConnectionResult() {
    }
}
