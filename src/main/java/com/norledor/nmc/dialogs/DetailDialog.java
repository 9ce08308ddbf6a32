/*
 * Inflates dialog_developer_detail without a title bar and closes itself from the OK button. It
 * keeps Dialog's default cancelable behaviour, so Back also closes it.
 */
package com.norledor.nmc.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.norledor.nmc.smartnashik.R;

/**
 * Shows the app developer's details; About Us opens it in place of the developer's website when
 * there is no connection.
 */
public class DetailDialog extends Dialog {

    public DetailDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_developer_detail);
        // findViewById returns null when the layout has no developerDetailOkButton, so that id
        // must exist in the layout or onCreate throws.
        findViewById(R.id.developerDetailOkButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }
}
