/*
 * Builds its whole layout in code, a centred vertical column holding a message and a restart
 * button. It extends the plain Activity and needs no layout file. The button starts the app's
 * launch intent and closes this screen.
 */
package com.norledor.nmc.smartnashik;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shown in a fresh process after an uncaught exception (AppLogging); it tells the user and offers
 * to start the app again. It relies on no Variables, since the crashed process' state is gone.
 */
public class ErrorActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Centres the column's children on both axes.
        layout.setGravity(Gravity.CENTER);
        TextView messageTextView = new TextView(this);
        messageTextView.setText(R.string.error_something_went_wrong);
        messageTextView.setGravity(Gravity.CENTER);
        Button restartButton = new Button(this);
        restartButton.setText(R.string.caption_restart);
        restartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the app's launch activity anew.
                startActivity(getPackageManager().getLaunchIntentForPackage(getPackageName()));
                // Finishing means Back from the restarted app does not return to this error
                // screen.
                finish();
            }
        });
        layout.addView(messageTextView);
        layout.addView(restartButton);
        setContentView(layout);
    }
}
