// Stand-in for Crashlytics, the crash-reporting kit handed to Fabric.with. The service is not
// served here and these runs report crashes to no one.
package com.crashlytics.android;

public class Crashlytics {
}
