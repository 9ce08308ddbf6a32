/*
 * Shows a payment receipt for the Transaction passed in the launching intent, always in its
 * success state. onCreate fills the receipt views, builds a three-part message from string
 * resources, passes it to the app's NotificationManager to be saved and then broadcasts it inside
 * the app so it can be displayed. The progress dialog is shown and dismissed within that same
 * onCreate call. Both the toolbar home arrow and the back key leave through goToWelcome, so this
 * screen never returns to the screen that opened it.
 */
package com.norledor.nmc.smartnashik;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norledor.nmc.bl.NotificationManager;
import com.norledor.nmc.bl.TransactionManager;
import com.norledor.nmc.bl.UserManager;
import com.norledor.nmc.common.Constants;
import com.norledor.nmc.dialogs.CircularProgressDialog;
import com.norledor.nmc.entities.MultiMediaNotification;
import com.norledor.nmc.entities.Transaction;
import com.norledor.nmc.widgets.DrawerArrowDrawable;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

public class TransactionResultActivity extends AppCompatActivity {

    //region Members

    DrawerArrowDrawable drawerArrow;

    TransactionManager transactionManager = new TransactionManager();
    /**
     * Receives the success notification built in onCreate, which is saved before it is broadcast.
     */
    NotificationManager notificationManager = new NotificationManager();
    UserManager userManager = new UserManager();

    ImageView statusImageView;
    TextView messageTextView;

    /**
     * Shown at the start of onCreate and dismissed at its end, so it only covers the synchronous
     * setup.
     */
    CircularProgressDialog progressDialog;

    //endregion

    //region Apply Theme in Lollipop

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    void applyStatusBarTheme() {
        // Guards the Lollipop-only Window calls. The bar colours only appear with
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and FLAG_TRANSLUCENT_STATUS cleared, so both flags
        // are changed before the colours are set.
        if (Constants.CURRENT_SDK >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.dark_theme_color));
            window.setNavigationBarColor(getResources().getColor(R.color.dark_theme_color));
        }
    }

    //endregion

    //region Send Message

    void sendDisplayMessage(String msg) {
        // Only this app's receivers, registered for this exact action string, get it. The flag
        // tells them the notification is already stored, so they only need to display msg.
        Intent intent = new Intent("com.norledor.nmc.smartnashik.DISPLAY_MESSAGE");
        intent.putExtra("notification_saved", true);
        intent.putExtra("msg", msg);
        intent.setPackage(getPackageName());
        getApplicationContext().sendBroadcast(intent);
    }

    //endregion

    //region Set up Views

    void setupViews() {
        // Needs drawerArrow to exist already, so onCreate creates it before calling this method.
        ImageView homeImageView = findViewById(R.id.homeImageView);
        homeImageView.setImageDrawable(drawerArrow);
        homeImageView.setOnClickListener(homeClickListener);

        // Fixed at the end of its progress range, since this screen has no drawer to animate it.
        drawerArrow.setProgress(1f);

        // Toolbar items this screen does not use are hidden.
        ImageView drawerImageView = findViewById(R.id.drawerImageView);
        drawerImageView.setVisibility(View.GONE);

        RelativeLayout notificationLayout = findViewById(R.id.notificationLayout);
        notificationLayout.setVisibility(View.GONE);

        ImageView languageImageView = findViewById(R.id.languageImageView);
        languageImageView.setVisibility(View.GONE);

        SmoothProgressBar smoothProgressBar = findViewById(R.id.smoothProgressBar);
        smoothProgressBar.setVisibility(View.GONE);
    }

    //endregion

    //region Navigate to Welcome

    void goToWelcome() {
        Intent intent = new Intent(TransactionResultActivity.this, WelcomeViewActivity.class);
        // CLEAR_TOP removes any activities above an existing welcome screen, so back from there
        // does not lead here again. finish() also removes this activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        // Called after startActivity so that the custom slide replaces the default transition.
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
        finish();
    }

    //endregion

    //region Click Listeners

    View.OnClickListener homeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if ( v.getId() == R.id.homeImageView )
                goToWelcome();
        }
    };

    //endregion

    //region Override Methods

    @Override
    public void onBackPressed() {
        // Back goes to the welcome screen rather than popping to the previous screen.
        goToWelcome();
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_result);


        applyStatusBarTheme();

        Toolbar toolbar = findViewById(R.id.mainToolbar);
        toolbar.setContentInsetsAbsolute(0, 0);
        setSupportActionBar(toolbar);

        // Reporting left-to-right keeps the arrow pointing the same way under right-to-left
        // locales.
        drawerArrow = new DrawerArrowDrawable(this) {
            @Override
            public boolean isLayoutRtl() {
                return false;
            }
        };

        setupViews();

        progressDialog = new CircularProgressDialog(this);
        progressDialog.show();

        // The intent must carry a Serializable Transaction under "transaction". Its fields are
        // read directly below.
        Bundle extras = getIntent().getExtras();
        Transaction transaction;

        transaction = (Transaction) extras.getSerializable("transaction");

        statusImageView = findViewById(R.id.statusImageView);

        // There is no failure branch: the icon and the text always show success.
        statusImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_transaction_success));
        TextView statusTextView = findViewById(R.id.statusTextView);
        statusTextView.setText("Payment Successful!");

        TextView taxTypeTextView = findViewById(R.id.taxTypeTextView);
        taxTypeTextView.setText(transaction.TaxType);

        TextView indexNoTextView = findViewById(R.id.indexNoTextView);
        indexNoTextView.setText(transaction.IndexNo);

        TextView amountTextView = findViewById(R.id.amountTextView);
        // For example, an Amount of 500 is shown as "Rs. 500/-".
        amountTextView.setText("Rs. " + transaction.Amount + "/-");

        TextView transactionIdTextView = findViewById(R.id.transactionIdTextView);
        transactionIdTextView.setText(transaction.TransactionId);

        messageTextView = findViewById(R.id.messageTextView);

        // Each resource string is a format pattern. The first and third take TaxType, the second
        // takes TransactionId, and the three results are joined with single spaces.
        String msg1 = String.format(getString(R.string.latest_success_msg_transaction_1), transaction.TaxType);
        String msg2 = String.format(getString(R.string.latest_success_msg_transaction_2), transaction.TransactionId);
        String msg3 = String.format(getString(R.string.latest_success_msg_transaction_3), transaction.TaxType);
        String msg = msg1 + " " + msg2 + " " + msg3;

        MultiMediaNotification multiMediaNotification = new MultiMediaNotification();
        multiMediaNotification.Message = msg;
        multiMediaNotification.ComplaintNo = "";
        multiMediaNotification.Link = "http://www.city-portal.example";
        multiMediaNotification.ImageURL = "";

        // Saved first because the broadcast's "notification_saved" flag tells receivers the
        // notification is already stored.
        notificationManager.SaveMediaNotification(multiMediaNotification);
        sendDisplayMessage(multiMediaNotification.Message);

        // The on-screen message is the same text that was saved and broadcast.
        messageTextView.setText(msg);

        progressDialog.dismiss();
    }

    //endregion
}
