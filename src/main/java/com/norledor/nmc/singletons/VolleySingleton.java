/*
 * Creates one RequestQueue per process on first use behind a synchronized getter. Callers pass any
 * context and queue requests through addToRequestQueue.
 */
package com.norledor.nmc.singletons;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the app's one Volley {@link RequestQueue}, built from the application context so that no
 * activity is kept alive by it.
 */
public class VolleySingleton {

    /**
     * Static, so it lives as long as the process; it stays null until getInstance is first called.
     */
    private static VolleySingleton instance;

    private final RequestQueue requestQueue;

    private VolleySingleton(Context context) {
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    /**
     * The single instance, created on the first call.
     *
     * @param context any context; only its application context is kept
     */
    public static synchronized VolleySingleton getInstance(Context context) {
        // The synchronized getter lets only one caller create the instance, even when it is called
        // from a background thread such as the map fragment's poll.
        if (instance == null) {
            instance = new VolleySingleton(context);
        }
        return instance;
    }

    /**
     * Queues the request for sending.
     */
    public <T> void addToRequestQueue(Request<T> request) {
        // Volley runs the request on its own threads and delivers the listeners on the main
        // thread.
        requestQueue.add(request);
    }
}
