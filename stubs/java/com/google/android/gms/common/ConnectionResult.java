// Stand-in for Play services' ConnectionResult. Google Play services, a host program, is missing on
// these machines; the stand-in client always connects, so no result is ever made.
package com.google.android.gms.common;

/**
 * Why a GoogleApiClient could not connect.
 */
public final class ConnectionResult {

    private ConnectionResult() {
    }
}
