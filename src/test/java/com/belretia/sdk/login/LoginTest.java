/*
 * Tests the SDK's interactive sign-in. Each test starts signed out on a fresh AppCompatActivity,
 * starts CitrusLoginApi with a mobile number and an optional e-mail address, and drives the dialog
 * the SDK shows by typing into its field and clicking its buttons. The result is read through
 * GatewayAccount.listener, and codes the server sent are read back with GatewayApi.sentCode.
 * Afterwards the tests check what BaseAccountManager stored: the account, the tokens, and that a
 * second sign-in goes through without a dialog.
 */
package com.belretia.sdk.login;

import static org.junit.Assert.*;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.belretia.sdk.GatewayAccount;
import com.belretia.sdk.Outcome;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.GatewayApi;
import standin.StandInServer;

/**
 * Signing in to the gateway stand-in with the SDK's own sign-in flow and dialog (CitrusLoginApi,
 * LoginApiPresenter, DefaultLoginProcessor, BaseAccountManager).
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private AppCompatActivity activity;
    private BaseAccountManager accounts;

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    @Before
    public void signedOut() {
        // A fresh AppCompatActivity for each test, because the dialog is looked up through its
        // support fragment manager.
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        accounts = BaseAccountManager.getManager(activity);
        // Signing out first means no stored tokens are left from an earlier test, so the sign-in
        // asks for a password or code again.
        accounts.signOut();
    }

    private Outcome<Void> logIn(String mobile, String email) {
        Outcome<Void> outcome = new Outcome<>();
        // No showLoginDialog or login processor is set here, so the tests rely on the SDK showing
        // its own dialog under the tag login_fragment.
        CitrusLoginApi login = new CitrusLoginApi.Builder(activity).mobile(mobile).email(email).build();
        login.setListener(GatewayAccount.listener(outcome));
        login.doLogin();
        // Returned without waiting, so the test can drive the dialog before it waits on the
        // outcome.
        return outcome;
    }

    /** The sign-in dialog's views (the field first), once it shows. */
    private LinearLayout dialog() {
        // Waits until the fragment is found and also has a view; the cast below expects that view
        // to be a LinearLayout.
        Outcome.waitUntil(() -> {
            Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("login_fragment");
            return dialog != null && dialog.getView() != null;
        });
        return (LinearLayout) activity.getSupportFragmentManager().findFragmentByTag("login_fragment").getView();
    }

    /** Types the text into the dialog's field and presses the named button. */
    private static EditText enter(LinearLayout dialog, String text, String button) {
        // Child 0 is taken as the field and every later child as a Button; a child of another kind
        // would throw ClassCastException.
        EditText field = (EditText) dialog.getChildAt(0);
        field.setText(text);
        // Clicks every button whose label equals the name, so a name that no button shows clicks
        // nothing.
        for (int i = 1; i < dialog.getChildCount(); i++) {
            View view = dialog.getChildAt(i);
            if (((Button) view).getText().toString().equals(button)) {
                view.performClick();
            }
        }
        // The field is returned so the caller can read an error set on it.
        return field;
    }

    @Test
    public void passwordSignInStoresTheTokensAndMagicLoginFollows() {
        // An unknown mobile number ends in the error callback with no dialog to drive.
        assertEquals("No account has this mobile number or e-mail address", logIn("9822099999", "").errorMessage());

        Outcome<Void> signedIn = logIn("9822000001", "");
        EditText field = enter(dialog(), "not-her-password", "Sign in with password");
        // A wrong password sets an error on the field and leaves the dialog open, so the next
        // entry goes into the same dialog.
        Outcome.waitUntil(() -> field.getError() != null);
        assertEquals("Wrong password", field.getError().toString());
        enter(dialog(), "asha-secret", "Sign in with password");
        signedIn.value();
        CitrusAccount account = accounts.getAccount();
        assertEquals("u-1001", account.getUuid());
        assertEquals("9822000001", account.getCitrusUser().getMobileNo());
        String fullToken = accounts.getToken(TokenType.FULL_SCOPE_TOKEN).getHeaderAccessToken();
        assertNotNull(accounts.getToken(TokenType.LIMITED_SCOPE_TOKEN));

        // Signing in again while tokens are stored ends without a dialog and replaces the
        // full-scope token with a new one.
        logIn("9822000001", "").value();
        assertNotEquals(fullToken, accounts.getToken(TokenType.FULL_SCOPE_TOKEN).getHeaderAccessToken());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("login_fragment"));
    }

    @Test
    public void mobileOtpSignIn() {
        Outcome<Void> signedIn = logIn("9822000002", "");
        LinearLayout dialog = dialog();
        // The code the server recorded as sent to this mobile number is typed as if the user had
        // received it.
        enter(dialog, GatewayApi.sentCode("9822000002"), "Sign in with OTP");
        signedIn.value();
        assertEquals("u-1002", accounts.getAccount().getUuid());
    }

    @Test
    public void emailOtpSignInThenTheMobileIsVerified() {
        Outcome<Void> signedIn = logIn("9822000003", "meera.kulkarni@mail.example");
        LinearLayout dialog = dialog();
        // The e-mail code is read only once the server has recorded it, since it may be sent after
        // the dialog shows.
        Outcome.waitUntil(() -> GatewayApi.sentCode("meera.kulkarni@mail.example") != null);
        enter(dialog, GatewayApi.sentCode("meera.kulkarni@mail.example"), "Sign in with OTP");
        signedIn.value();

        // After sign-in the same dialog asks for the mobile number: Send code first, then the
        // first button's label becomes Verify, which the wait watches for.
        enter(dialog, "9822000003", "Send code");
        Outcome.waitUntil(() -> ((Button) dialog.getChildAt(1)).getText().toString().equals("Verify"));
        enter(dialog, GatewayApi.sentCode("9822000003"), "Verify");
        // The dialog closes once the mobile number is verified; a new sign-in then needs no dialog
        // and gives the same account.
        Outcome.waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("login_fragment") == null);
        logIn("9822000003", "").value();
        assertEquals("u-1003", accounts.getAccount().getUuid());
    }

    @Test
    public void limitedSignInKeepsTheAccount() {
        Outcome<Void> signedIn = new Outcome<>();
        // Limited access ends in success with no dialog input and still sets the account.
        CitrusLoginApi login = new CitrusLoginApi.Builder(activity).mobile("9822000002").accessType(AccessType.LIMITED).build();
        login.setListener(GatewayAccount.listener(signedIn));
        login.doLogin();
        signedIn.value();
        assertEquals("u-1002", accounts.getAccount().getUuid());
    }

    @Test
    public void eOtpSignInEndsWithoutADialogOutsideAnAppCompatActivity() {
        DefaultLoginProcessor processor = new DefaultLoginProcessor(Robolectric.buildActivity(Activity.class).setup().get());
        // Called directly with a null login API on a plain Activity; the test passes if showing
        // and hiding the screen finish without an exception.
        processor.onShowLoginScreen(new FindUserResponse(AvailableLoginType.LOGIN_WITH_EOTP_OR_PASSWORD, "R-225-14", null, null, null), null);
        processor.onHideLoginScreen();
    }
}
