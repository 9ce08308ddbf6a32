// Stand-in for Firebase's FirebaseInstanceId. The push service needs Google Play services, a host
// program these machines lack.
package com.google.firebase.iid;

import java.util.UUID;

/**
 * The push token that names this install to the push service. The token is a random string, made
 * once and kept for the life of the process.
 */
public final class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    /**
     * Never null and new in each process here, while Firebase's getToken may return null and keeps
     * its token across launches.
     */
    private final String token = UUID.randomUUID().toString().replace("-", "");

    private FirebaseInstanceId() {
    }

    /** Returns the one instance. */
    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** Returns this install's push token. */
    public String getToken() {
        return token;
    }
}
