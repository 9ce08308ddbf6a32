/*
 * Collects a reply text, with a name field prefilled from Variables.AppUserData.Name. onCreate
 * binds the views and sends both buttons to one listener. OK calls submit, which copies the reply
 * into the public Reply field and dismisses only when validate passes. Cancel dismisses with Reply
 * left at "", so a caller reading Reply after dismissal sees "" unless a submit got through.
 */
package com.norledor.nmc.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norledor.nmc.common.Variables;
import com.norledor.nmc.helpers.ValidationHelper;
import com.norledor.nmc.smartnashik.R;

public class ReopenComplaintDialog extends Dialog{

    /*
     * Instance variables
     * */
    String title = "";
    TextView nameTextView;
    EditText replyEditText;
    Context context;
    public String Reply = "";

    /*
     * Constructors
     * */
    public ReopenComplaintDialog(Context context) {
        super(context);
        this.context = context;
    }

    /*
     * Submit Button Click
     * */
    void submit(){
        if(validate()) {
            Reply = replyEditText.getText().toString();
            dismiss();
        }
    }

    /*
     * Validation methods
     * */
    boolean validate(){
        // Both validators run before the results are combined, so each field shows its own error
        // at once. If both fail, focus ends on replyEditText, because it asks for focus last.
        boolean isNameValid = validateName();
        boolean isReplyValid = validateReply();

        return (isNameValid && isReplyValid);
    }
    boolean validateName(){
        if(ValidationHelper.isValidText(nameTextView.getText())) {
            return true;
        } else {
            // setError marks the name view. The requestFocus call here is overridden when
            // validateReply also fails, since that check runs next.
            nameTextView.setError(context.getString(R.string.validation_msg_name));
            nameTextView.requestFocus();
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
        setContentView(R.layout.reopen_dialog_view);
        // Taps outside the dialog do not close it, but the back key still can, because cancelable
        // is left at its default.
        setCanceledOnTouchOutside(false);

        TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
        titleTextView.setText(title);

        nameTextView = (TextView) findViewById(R.id.nameTextView);
        // Filled before the user sees the dialog, so validateName checks this stored value unless
        // the view's text changes afterwards.
        nameTextView.setText(Variables.AppUserData.Name);

        replyEditText = (EditText) findViewById(R.id.replyEditText);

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
