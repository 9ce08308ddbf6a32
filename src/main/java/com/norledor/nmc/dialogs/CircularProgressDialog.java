/*
 * A Dialog whose only content is one indeterminate ProgressBar, built in code with no layout
 * resource. The window is made transparent so only the spinner shows.
 */
package com.norledor.nmc.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * Shows an indeterminate circular spinner on a transparent window, with no title. Not cancelable
 * unless the caller makes it so.
 */
public class CircularProgressDialog extends Dialog {

    public CircularProgressDialog(Context context) {
        super(context);
        // setCancelable(false) stops the Back key, and the next line stops touches outside the
        // window, so only dismiss() closes the dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, which comes last in onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // getWindow can return null, and the check skips the background change in that case rather
        // than throwing.
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        ProgressBar progressBar = new ProgressBar(getContext());
        progressBar.setIndeterminate(true);
        setContentView(progressBar);
    }
}
