/*
 * Shows a titled message with a positive button and an optional negative button in the
 * update_dialog_view layout. The setters just record values. onCreate reads them once, on first
 * show, so they must be set before show(). A button with text but no caller listener gets
 * dismissClickListener, which only closes the dialog.
 */
package com.norledor.nmc.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.norledor.nmc.helpers.ValidationHelper;
import com.norledor.nmc.smartnashik.R;

public class UpdateAlertDialog extends Dialog{

    /*
     * Instance variables
     * */
    String contentDescription = "";
    String title = "";
    CharSequence message = "";

    String positiveButtonText = "";
    View.OnClickListener positiveClickListener;

    String negativeButtonText = "";
    View.OnClickListener negativeClickListener;

    /*
     * Constructors
     * */
    public UpdateAlertDialog(Context context) {
        super(context);
    }

    /*
     * Getters
     * */
    public String getContentDescription() {
        return contentDescription;
    }

    public CharSequence getMessage() {
        return message;
    }

    public String getTitle(){
        return this.title;
    }

    /*
     * Interface override methods
     * */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This has to come before setContentView, since features cannot be requested once content
        // exists. It drops the platform title bar so the title shows only in titleTextView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.update_dialog_view);

        TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
        titleTextView.setText(title);

        TextView msgTextView = findViewById(R.id.descriptionTextView);
        msgTextView.setText(message);

        Button positiveButton = (Button) findViewById(R.id.okButton);
        // The label and listener are set only when isNullOrBlank returns false for the stored
        // text.
        if(!ValidationHelper.isNullOrBlank(positiveButtonText)) {
            positiveButton.setText(positiveButtonText);
            positiveButton.setOnClickListener((positiveClickListener != null) ? positiveClickListener : dismissClickListener);
        }
        // Visible no matter what. When its text is blank it keeps the layout's label and receives
        // no listener from this code.
        positiveButton.setVisibility(View.VISIBLE);

        Button negativeButton = (Button) findViewById(R.id.cancelButton);
        if(!ValidationHelper.isNullOrBlank(negativeButtonText)) {
            negativeButton.setText(negativeButtonText);
            negativeButton.setOnClickListener((negativeClickListener != null) ? negativeClickListener : dismissClickListener);
            negativeButton.setVisibility(View.VISIBLE);
        } else {
            // GONE instead of INVISIBLE, so no empty space is reserved when only one button is
            // wanted.
            negativeButton.setVisibility(View.GONE);
        }
    }

    /*
     * Setters
     * */
    public void setContentDescription(String contentDescription) {
        // Kept solely for getContentDescription; onCreate does not put it on any view.
        this.contentDescription = contentDescription;
    }

    public void setMessage(CharSequence message) {
        this.message = message;
    }

    public void setNegativeButton(String text, View.OnClickListener clickListener) {
        negativeButtonText = text;
        negativeClickListener = clickListener;
    }

    public void setPositiveButton(String text, View.OnClickListener clickListener) {
        positiveButtonText = text;
        positiveClickListener = clickListener;
    }

    public void setTitle(String title){
        this.title = title;
    }

    /*
     * Other Methods
     * */
    View.OnClickListener dismissClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            dismiss();
        }
    };
}
