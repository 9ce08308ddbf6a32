/*
 * Static helpers shared by the city information tests; the class cannot be instantiated. shown
 * reads the fragment in the welcome screen's frame_container, and waitForScreen polls it until the
 * wanted type appears, then settles before returning it. The row helpers settle before reading a
 * row so its view exists. lastAlert scans the shown dialogs from newest to oldest and skips
 * anything that is not the app's AlertDialog.
 */
package com.norledor.nmc.cityinfo;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.norledor.nmc.dialogs.AlertDialog;
import com.norledor.nmc.smartnashik.R;
import com.norledor.nmc.smartnashik.WelcomeViewActivity;
import com.norledor.nmc.start.AppLauncher;

import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * Steps the city-information tests share: the screen shown in the welcome screen, rows of its
 * lists, and the app's confirmation dialogs.
 */
final class Screens {

    /**
     * The private constructor keeps the class from being instantiated.
     */
    private Screens() {
    }

    /** The fragment the welcome screen shows. */
    static Fragment shown(WelcomeViewActivity welcome) {
        // Returns null while the container holds no fragment; waitForScreen's isInstance check
        // treats null as not shown yet.
        return welcome.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /** Waits until the welcome screen shows a fragment of the type (and its loads are over), and returns it. */
    static <T extends Fragment> T waitForScreen(WelcomeViewActivity welcome, Class<T> type) throws InterruptedException {
        // On timeout, the assertion names the expected type.
        assertTrue("not shown: " + type.getSimpleName(), AppLauncher.waitFor(10, () -> type.isInstance(shown(welcome))));
        // Settling after the fragment appears lets its loads finish before callers read its views.
        AppLauncher.settle(welcome);
        return type.cast(shown(welcome));
    }

    /** The view of a list's row, once the list has laid it out. */
    static View row(WelcomeViewActivity welcome, RecyclerView list, int position) {
        AppLauncher.settle(welcome);
        // findViewByPosition returns null for a position the layout manager has not laid out.
        // Nothing is scrolled here, so only rows already on screen can be read.
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** The view of a ListView's row, scrolled into sight. */
    static View row(WelcomeViewActivity welcome, ListView list, int position) {
        // The selection scrolls the row into view. After settling, the child index is the adapter
        // position minus the first visible position: for example, position 5 with first visible 2
        // is child 3.
        list.setSelection(position);
        AppLauncher.settle(welcome);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** The app's last confirmation dialog (not a progress dialog). */
    static AlertDialog lastAlert() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Walks from the end of the shown-dialog list, so the most recent AlertDialog wins over
        // earlier ones and over progress dialogs.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i) instanceof AlertDialog) {
                return (AlertDialog) dialogs.get(i);
            }
        }
        throw new AssertionError("no confirmation dialog");
    }
}
