/*
 * onCreate first copies the saved IsRegisteredPest flag into Variables. If it is unset, the
 * activity replaces itself with the location screen before any layout is set. Otherwise it shows
 * the layout and toolbar. The fab and the menu item both leave through openActivity, which
 * finishes this activity.
 */
package com.norledor.nmc.smartnashik;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.norledor.nmc.common.Variables;

/**
 * The pest-control workers near the user's registered location, on the map of
 * PestControlMapViewFragment. A user who has registered no location is sent to
 * SetPestControlLocationActivity; the button changes the location and the menu shows the workers
 * near the current location instead.
 */
public class AllPestControlNearRegisterLocActivity extends BackArrowActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A flag that was never saved reads as false.
        Variables.IsRegisteredPest = PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean("IsRegisteredPest", false);
        if (!Variables.IsRegisteredPest) {
            openActivity(SetPestControlLocationActivity.class);
            Toast.makeText(this, R.string.error_message_set_location, Toast.LENGTH_SHORT).show();
            // The return skips setContentView and setUpToolbar; openActivity has already finished
            // this activity.
            return;
        }
        setContentView(R.layout.activity_pest_control_register_loc);
        setUpToolbar();
        findViewById(R.id.fab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tells SetPestControlLocationActivity to come back here on Back.
                Variables.fromRegistered = true;
                openActivity(SetPestControlLocationActivity.class);
            }
        });
    }

    /**
     * Replaces this screen with the given one.
     */
    void openActivity(Class<?> activityClass) {
        Intent intent = new Intent(this, activityClass);
        // If the target is already in the task, the activities above it are closed instead of a
        // second copy being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        // Called right after startActivity so the slide animation applies to this transition.
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
        // Finishing here means Back from the next screen does not return to this one.
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_registered_activity, menu);
        // Returning true makes the menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.view_all_current) {
            openActivity(AllPestControlNearCurrentLocActivity.class);
            return true;
        }
        // Any other item, such as home, is handled by the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared whenever this screen is in front, so the flag is true only between a fab tap and
        // the screen it opens.
        Variables.fromRegistered = false;
    }
}
