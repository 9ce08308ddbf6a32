/*
 * Keeps Robolectric's own handling of killProcess and then unwinds the caller by throwing, so no
 * code after the kill runs.
 */
package com.norledor.nmc.start;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowProcess;

/**
 * Robolectric's Process, whose killProcess ends the caller as the system does instead of returning,
 * so that AppLogging's System.exit, which follows it, never ends the test JVM. Registered for every
 * test in robolectric.properties.
 */
@Implements(android.os.Process.class)
public class EndingProcess extends ShadowProcess {

    /** Thrown where the process ends: nothing after killing its own process runs, as on a device. */
    public static class ProcessEnded extends Error {
    }

    @Implementation
    protected static void killProcess(int pid) {
        // The stock shadow runs first, so its handling of the kill still takes place before the
        // throw.
        ShadowProcess.killProcess(pid);
        // It is an Error rather than an Exception, so catch (Exception) blocks in the caller do
        // not swallow it.
        throw new ProcessEnded();
    }
}
