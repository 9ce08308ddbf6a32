/*
 * Checks the app's crash path. A fresh process is launched until it reaches the registration
 * screen, the log file is deleted, and a background thread throws. The test then expects the
 * process to be marked killed, the exception's message and class in the log, the splash activity
 * finishing and ErrorActivity started. The error screen's button must start SplashActivity again.
 * The After step restores the JVM's default handler, captured when the test object is built, and
 * stops StandInServer, so later tests are unaffected.
 */
package com.norledor.nmc.common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.norledor.nmc.smartnashik.ErrorActivity;
import com.norledor.nmc.smartnashik.R;
import com.norledor.nmc.smartnashik.RegisterUserActivity;
import com.norledor.nmc.smartnashik.SplashActivity;
import com.norledor.nmc.start.AppLauncher;
import com.norledor.nmc.start.EndingProcess;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AppLoggingTest {

    /**
     * Captured when the test instance is created, before the launched app runs, and put back in
     * restoreHandler.
     */
    final Thread.UncaughtExceptionHandler jvmHandler = Thread.getDefaultUncaughtExceptionHandler();

    /**
     * After the start, an uncaught exception on any thread is written to the log file by
     * AppLogging, the error screen opens and the process ends; the error screen starts the app again.
     */
    @Test
    public void uncaughtExceptionIsLoggedAndShowsTheErrorScreen() throws Exception {
        // Guard: the test JVM must never reach AppLogging's System.exit.
        assertThrows(EndingProcess.ProcessEnded.class, () -> android.os.Process.killProcess(-1));
        // A new process with its own device id, followed by the start permissions and the launch,
        // brings the app up as a fresh install would.
        AppLauncher.newProcess("crash-device");
        AppLauncher.grantStartPermissions();
        SplashActivity splash = AppLauncher.launch();
        // The crash is raised only after the start has moved on to the registration screen.
        assertEquals(RegisterUserActivity.class.getName(), AppLauncher.waitForNextActivity(10).getComponent().getClassName());
        File log = new File(Constants.AppFolder, "logging.txt");
        // Deleting the log first means what is read later comes only from this crash. A missing
        // file just makes delete return false.
        log.delete();

        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("the registration form crashed");
        });
        crashing.start();
        // Joining waits until the uncaught-exception handler, which runs on the crashing thread,
        // has finished logging and ending the process, before the checks run.
        crashing.join();

        // The kill is recorded against this process's own pid.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        String logged = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        assertTrue(logged, logged.contains("Exception: the registration form crashed"));
        assertTrue(logged, logged.contains("java.lang.IllegalStateException"));
        assertTrue(splash.isFinishing());
        Application app = RuntimeEnvironment.getApplication();
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(ErrorActivity.class.getName(), shown.getComponent().getClassName());

        ErrorActivity error = AppLauncher.open(shown);
        // The error layout is read by position: the content view's first child is its root, child
        // 0 is the message and child 1 is the button.
        ViewGroup screen = (ViewGroup) ((ViewGroup) error.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(error.getString(R.string.error_something_went_wrong), ((TextView) screen.getChildAt(0)).getText().toString());
        ((Button) screen.getChildAt(1)).performClick();
        // The button restarts from SplashActivity and finishes the error screen.
        assertEquals(SplashActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(error.isFinishing());
    }

    @After
    public void restoreHandler() {
        Thread.setDefaultUncaughtExceptionHandler(jvmHandler);
        StandInServer.stop();
    }
}
