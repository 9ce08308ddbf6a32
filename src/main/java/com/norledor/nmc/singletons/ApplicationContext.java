package com.norledor.nmc.singletons;

import android.content.Context;

/**
 * This is singleton class used to Initialize only single instance of {@link android.content.Context} to be used all over application
 */
public class ApplicationContext {
    /**
     * ApplicationContext singleton instance
     */
    private static ApplicationContext instance;

    /**
     * app {@link android.content.Context}
     */
    private Context appContext;

    /**
     * default private constructor to avoid multiple instances of class
     */
    private ApplicationContext() {
        //default private constructor to avoid multiple instances of class
    }

    /**
     * Get Global instance variable context
     *
     * @return Returns current context of application
     */
    public static Context get() {
        // Returns null until init has been called with a non-null context.
        return getInstance().getContext();
    }

    /**
     * Get ApplicationContext context object
     *
     * @return Returns {@link android.content.Context} object type that will be always same since its singleton.
     */
    private Context getContext() {
        return appContext;
    }

    /**
     * get singleton instance of {@link ApplicationContext}
     *
     * @return {@link ApplicationContext} only single instance of {@link ApplicationContext}
     */
    public static ApplicationContext getInstance() {
        // Creates the instance on the first call; every later call returns that same object.
        return instance == null ? (instance = new ApplicationContext()) : instance;
    }

    /**
     * Initialize Application Context for very first time
     *
     * @param context {@link android.content.Context} of application
     */
    public void init(Context context) {
        // Only the first non-null context is kept. Later calls never replace it, but a call with
        // null leaves the slot open for the next one.
        if (appContext == null) {
            appContext = context;
        }
    }
}
