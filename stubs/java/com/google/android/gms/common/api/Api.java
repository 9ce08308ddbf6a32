// Stand-in for Play services' Api. Google Play services, a host program, is missing on these
// machines.
package com.google.android.gms.common.api;

/**
 * Names a service a GoogleApiClient is built for.
 */
public final class Api {

    /** The service's name. */
    final String name;

    /**
     * Names a service.
     *
     * @param name the service's name
     */
    public Api(String name) {
        this.name = name;
    }
}
