/*
 * onCreate sets the layout, the toolbar and the shared progress dialog, then registers
 * messageReceiver for the DISPLAY_MESSAGE action. onDestroy unregisters it. Broadcasts therefore
 * refresh the list from creation until destruction, including while the screen is stopped.
 */
package com.norledor.nmc.smartnashik;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.norledor.nmc.common.AppLogging;
import com.norledor.nmc.common.Variables;
import com.norledor.nmc.dialogs.CircularProgressDialog;
import com.norledor.nmc.fragments.MessageBoxFragment;

/**
 * The message box, opened from the toolbar's badge or a push message: the stored notifications in
 * MessageBoxFragment. A message that arrives while it is open is added to the list.
 */
public class MessageActivity extends BackArrowActivity {

    /**
     * Asks the fragment held in the layout to refresh. Any exception, including a missing
     * fragment, is logged rather than thrown.
     */
    BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                ((MessageBoxFragment) getSupportFragmentManager().findFragmentById(R.id.messageBoxFragment))
                        .RefreshViewIfNotificationComes();
            } catch (Exception ex) {
                AppLogging.Log(MessageActivity.this, ex);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        setUpToolbar();
        // NotificationRecycleViewAdapter shows the shared dialog while it loads a complaint.
        Variables.ProgressDialog = new CircularProgressDialog(this);
        // Only broadcasts carrying exactly this action string reach the receiver.
        registerReceiver(messageReceiver, new IntentFilter("com.norledor.nmc.smartnashik.DISPLAY_MESSAGE"));
    }

    @Override
    protected void onDestroy() {
        // Paired with the registration in onCreate. It is done before super so the receiver is
        // removed while the activity is still intact.
        unregisterReceiver(messageReceiver);
        super.onDestroy();
    }
}
