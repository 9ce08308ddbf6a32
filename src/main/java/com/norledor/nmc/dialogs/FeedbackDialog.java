/*
 * Collects a star rating and a written reply, then exposes them through the public Reply and
 * Rating fields after the dialog closes. onCreate sends both buttons to one listener, which routes
 * OK to submit and Cancel to dismiss. submit copies the inputs only when validate passes, so
 * Rating stays 0 and Reply stays empty after a cancel. A submitted rating must be above 0, so a
 * caller can test Rating > 0 after dismissal to tell a submit from a cancel.
 */
package com.norledor.nmc.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norledor.nmc.helpers.ValidationHelper;
import com.norledor.nmc.smartnashik.R;

public class FeedbackDialog extends Dialog{

    /*
     * Instance variables
     * */
    String title = "";
    EditText replyEditText;
    RatingBar ratingBar;
    Context context;

    public String Reply = "";
    /**
     * Holds the float from RatingBar.getRating, widened to double.
     */
    public double Rating = 0;

    /*
     * Constructors
     * */
    public FeedbackDialog(Context context) {
        super(context);
        this.context = context;
    }

    /*
     * Submit Button Click
     * */
    void submit(){
        if(validate()) {
            Reply = replyEditText.getText().toString();
            Rating = ratingBar.getRating();
            dismiss();
        }
    }

    /*
     * Validation methods
     * */
    boolean validate(){
        // Both checks run before the results are combined, not inside a short-circuit &&, so a
        // missing rating and an empty reply are both reported on a single tap.
        boolean isRatingValid = validateRating();
        boolean isReplyValid = validateReply();

        return (isRatingValid && isReplyValid);
    }
    boolean validateRating(){
        // A rating of 0 means no star was picked; any positive value passes.
        if(ratingBar.getRating() > 0) {
            return true;
        } else {
            Toast.makeText(context, context.getString(R.string.validation_rating), Toast.LENGTH_LONG).show();
        }
        return false;
    }

    boolean validateReply(){
        String reply = replyEditText.getText().toString();
        if (!ValidationHelper.isNullOrBlank(reply))
            return true;
        else {
            replyEditText.setError(context.getString(R.string.validation_msg_reopen_comment));
            replyEditText.requestFocus();
        }
        return false;
    }

    /*
     * Getters
     * */
    public String getTitle(){
        return this.title;
    }

    /*
     * Interface override methods
     * */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.feedback_dialog_view);
        // Taps outside the dialog do not close it, but the back key still can, because cancelable
        // is left at its default.
        setCanceledOnTouchOutside(false);

        TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
        titleTextView.setText(title);

        replyEditText = (EditText) findViewById(R.id.replyEditText);

        ratingBar = (RatingBar) findViewById(R.id.ratingBar);
        // Fixes the bar at five stars, so the rating ranges from 0 up to 5.
        ratingBar.setNumStars(5);

        Button okButton = (Button) findViewById(R.id.okButton);
        okButton.setOnClickListener(buttonClickListener);

        Button cancelButton = (Button) findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(buttonClickListener);
    }

    /*
     * Setters
     * */
    public void setTitle(String title){
        this.title = title;
    }

    /*
     * Other Methods
     * */
    View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int buttonId = view.getId();
            switch (buttonId){
                case R.id.okButton:
                    submit();
                    break;
                case R.id.cancelButton:
                    dismiss();
                    break;
            }
        }
    };
}
