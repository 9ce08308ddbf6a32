package com.crashlytics.android;

/**
 * Stand-in for Crashlytics, the crash-reporting kit handed to Fabric.with. The service is not
 * served here and these runs report crashes to no one.
 */
public class Crashlytics {
}
