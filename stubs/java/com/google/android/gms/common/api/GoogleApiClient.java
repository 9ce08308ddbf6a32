// Stand-in for Play services' GoogleApiClient. Google Play services, a host program, is missing on
// these machines; the services used through this client hand on to Android's own managers, so
// connecting always succeeds.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * The connection to Google Play services. connect() reports onConnected later on the main thread,
 * as the real client does.
 */
public final class GoogleApiClient {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Context context;
    private final List<ConnectionCallbacks> callbacks;
    private boolean connected;
    private final Runnable finishConnect = new Runnable() {
        @Override
        public void run() {
            connected = true;
            for (ConnectionCallbacks c : callbacks) {
                c.onConnected(null);
            }
        }
    };

    private GoogleApiClient(Context context, List<ConnectionCallbacks> callbacks) {
        this.context = context;
        this.callbacks = callbacks;
    }

    /** Returns the context the client was built with. */
    public Context getContext() {
        return context;
    }

    /** Connects; the callbacks hear onConnected on the main thread. Does nothing if connected. */
    public void connect() {
        if (!connected) {
            mainHandler.removeCallbacks(finishConnect);
            mainHandler.post(finishConnect);
        }
    }

    /** Disconnects, or stops a connect still under way. */
    public void disconnect() {
        mainHandler.removeCallbacks(finishConnect);
        connected = false;
    }

    /** Tells whether the client is connected. */
    public boolean isConnected() {
        return connected;
    }

    /** Builds a client. */
    public static final class Builder {
        private final Context context;
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();

        /** Starts a client for the given context. */
        public Builder(Context context) {
            this.context = context;
        }

        /** Adds a service the client is for; every service is served by Android itself. */
        public Builder addApi(Api api) {
            // The service is ignored in this stub, so any service can be used through any client,
            // unlike Play services, which refuses calls to a service that was not added to the
            // client.
            return this;
        }

        /** Adds a listener for connection events. */
        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            callbacks.add(listener);
            return this;
        }

        /** Adds a listener for failed connections; the stand-in never fails. */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            // This stub drops the listener and never calls it, unlike Play services, which calls
            // onConnectionFailed with a ConnectionResult when connecting fails.
            return this;
        }

        /** Returns the client, not yet connected. */
        public GoogleApiClient build() {
            return new GoogleApiClient(context, callbacks);
        }
    }

    /** Told when the client connects or loses its connection. */
    public interface ConnectionCallbacks {

        /** Called once connected. */
        void onConnected(Bundle connectionHint);

        /** Called when the connection is lost for a while. */
        void onConnectionSuspended(int cause);
    }

    /** Told when the client cannot connect. */
    public interface OnConnectionFailedListener {

        /** Called with the reason. */
        void onConnectionFailed(ConnectionResult result);
    }
}
