// Stands in for the payment SDK's LoginDialogFragment type (written from its callers).
package com.belretia.sdk.login;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.belretia.sdk.Callback;
import com.belretia.sdk.CitrusUser;
import com.belretia.sdk.classes.SendOTPResponse;
import com.belretia.sdk.classes.UpdateMobileResponse;
import com.belretia.sdk.response.CitrusError;

/**
 * The sign-in dialog: one field for the OTP or password, a button for each way the user may sign
 * in, and cancel by Back. For an e-mail OTP sign-in it asks for the OTP to be sent when it opens,
 * and after the sign-in it asks for a mobile number and then the code sent to it, to verify it.
 */
public class LoginDialogFragment extends DialogFragment {

    private CitrusUser user;
    private AvailableLoginType loginType;
    private LoginListener listener;
    private EditText input;

    /**
     * @param user      the user found by the sign-in service
     * @param loginType the ways the user may sign in
     */
    public static LoginDialogFragment newInstance(CitrusUser user, AvailableLoginType loginType) {
        LoginDialogFragment fragment = new LoginDialogFragment();
        Bundle args = new Bundle();
        args.putString("user", CitrusUser.toJSON(user));
        args.putString("loginType", loginType.name());
        fragment.setArguments(args);
        return fragment;
    }

    /** Sets who hears what the user does. */
    public void setLoginListener(LoginListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        user = CitrusUser.fromJSON(getArguments().getString("user"));
        loginType = AvailableLoginType.valueOf(getArguments().getString("loginType"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle("Sign in");
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(32, 16, 32, 16);
        input = new EditText(getActivity());
        input.setHint("OTP or password");
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        layout.addView(input);
        boolean emailOtp = loginType == AvailableLoginType.LOGIN_WITH_EOTP_OR_PASSWORD;
        addButton(layout, "Sign in with OTP", emailOtp ? PasswordType.EOTP : PasswordType.MOTP);
        if (loginType != AvailableLoginType.LOGIN_WITH_MOTP) {
            addButton(layout, "Sign in with password", PasswordType.PASSWORD);
        }
        if (emailOtp && listener != null) {
            listener.onSendEmailOtp(user);
        }
        return layout;
    }

    private void addButton(LinearLayout layout, String text, final PasswordType passwordType) {
        addButton(layout, text, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onProceed(input.getText().toString(), passwordType);
                }
            }
        });
    }

    private Button addButton(LinearLayout layout, String text, View.OnClickListener onClick) {
        Button button = new Button(getActivity());
        button.setText(text);
        button.setOnClickListener(onClick);
        layout.addView(button);
        return button;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (listener != null) {
            listener.onCancel();
        }
    }

    /**
     * After an e-mail OTP or password sign-in (the mobile is not verified): asks for the mobile
     * number and sends it a code ("Send code"), then takes the code ("Verify"); the login
     * processor closes the dialog once the number is verified.
     */
    public void onEotpLoginSuccess() {
        LinearLayout layout = (LinearLayout) getView();
        layout.removeViews(1, layout.getChildCount() - 1);
        input.setText("");
        input.setHint("Mobile number");
        input.setInputType(InputType.TYPE_CLASS_PHONE);
        addButton(layout, "Send code", new View.OnClickListener() {
            @Override
            public void onClick(final View send) {
                listener.onUpdateMobile(input.getText().toString(), new Callback<UpdateMobileResponse>() {
                    @Override
                    public void success(UpdateMobileResponse response) {
                        input.setText("");
                        input.setHint("Verification code");
                        ((Button) send).setText("Verify");
                        send.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View verify) {
                                listener.onVerifyMobile(input.getText().toString());
                            }
                        });
                    }

                    @Override
                    public void error(CitrusError error) {
                        input.setError(error.getMessage());
                    }
                });
            }
        });
    }

    /** Shows why the sign-in failed on the input field. */
    public void showLoginError(PasswordType passwordType, CitrusError error) {
        if (input != null) {
            input.setError(error.getMessage());
        }
    }

    /**
     * What the user does in the dialog.
     */
    public interface LoginListener {
        void onCancel();

        void onSendEmailOtp(CitrusUser citrusUser);

        void onResendOtp(CitrusUser citrusUser, Callback<SendOTPResponse> otpResponseCallback);

        void onVerifyMobile(String otp);

        void onUpdateMobile(String mobile, Callback<UpdateMobileResponse> updateMobileResponseCallback);

        void onProceed(String passwordOrOtp, PasswordType passwordType);

        void onRetryLogin(String email, String mobile);
    }
}
