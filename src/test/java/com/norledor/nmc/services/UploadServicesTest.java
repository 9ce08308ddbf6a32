/*
 * Covers the path from a regained network to the two upload services. An offline complaint kept by
 * ComplaintManager and an unreceipted payment kept by TransactionManager are saved while
 * AppLauncher reports offline. A CONNECTIVITY_ACTION broadcast is then sent, and every service it
 * starts is run in turn. The test reads the server's complaints table for the number given to the
 * complaint, checks the pending and completed transaction lists, and follows the latest dialog's
 * OK button into MessageActivity, whose list must hold both messages.
 */
package com.norledor.nmc.services;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.norledor.nmc.bl.ComplaintManager;
import com.norledor.nmc.bl.TransactionManager;
import com.norledor.nmc.dialogs.AlertDialog;
import com.norledor.nmc.entities.RegisterComplaint;
import com.norledor.nmc.entities.Transaction;
import com.norledor.nmc.smartnashik.MessageActivity;
import com.norledor.nmc.smartnashik.R;
import com.norledor.nmc.smartnashik.WelcomeViewActivity;
import com.norledor.nmc.start.AppLauncher;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class UploadServicesTest {

    /**
     * When the network comes back, the complaint kept offline and the paid transaction still to
     * be receipted are sent; each leaves its message, which pops up and which the message box
     * lists.
     */
    @Test
    public void networkBackSendsComplaintsAndReceipts() throws Exception {
        WelcomeViewActivity welcome = AppLauncher.registeredWelcome("upload-device");
        // Both records are saved while offline; the device goes online only after they are kept.
        AppLauncher.setOnline(false);
        RegisterComplaint complaint = new RegisterComplaint();
        complaint.Name = "Asha Patil";
        complaint.ContactNumber = "9822012345";
        complaint.ComplaintTitle = "Overflowing drain";
        complaint.ComplaintDetails = "The drain in front of the school overflows.";
        complaint.Landmark = "Near the school";
        complaint.Location = "College Road";
        complaint.Pincode = "422005";
        complaint.TimeStamp = String.valueOf(System.currentTimeMillis());
        new ComplaintManager().SaveOfflineComplaint(complaint);
        Transaction paid = new Transaction();
        paid.IndexNo = "P-3105";
        paid.Amount = 500f;
        paid.PaidBy = "Asha Patil";
        paid.TransactionId = "T-OFFLINE-1";
        paid.TransactionDate = "05 Jan 2024 02:30 PM";
        paid.TaxType = "PROPERTYTAX";
        new TransactionManager().SaveTransaction(paid);

        AppLauncher.setOnline(true);
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling delivers the broadcast to its receivers before the started-service queue is read.
        shadowOf(Looper.getMainLooper()).idle();
        Set<String> started = new HashSet<>();
        // The loop ends only when runNextService has taken every queued service, including any
        // queued while an earlier one ran.
        while (shadowOf(app).peekNextStartedService() != null) {
            started.add(AppLauncher.runNextService().getComponent().getClassName());
        }
        // The set's text is the failure message, so the report names the services that did start.
        assertTrue(started.toString(), started.contains(DataUploadService.class.getName()));
        assertTrue(started.toString(), started.contains(TransactionUploadService.class.getName()));

        assertTrue(new ComplaintManager().GetOfflineComplaint().isEmpty());
        String number = null;
        // The complaint's number is the key of the server row whose complaint_title matches. It
        // stays null if the upload never reached the server.
        for (Map.Entry<String, Map<String, String>> sent : StandInServer.start().table("complaints").entrySet()) {
            if ("Overflowing drain".equals(sent.getValue().get("complaint_title"))) {
                number = sent.getKey();
            }
        }
        assertNotNull(number);
        assertTrue(new TransactionManager().GetPendingTransactions().isEmpty());
        // The payment has moved from pending to completed under PROPERTYTAX and keeps its
        // TransactionId.
        assertEquals("T-OFFLINE-1", new TransactionManager().GetCompletedTransactions("PROPERTYTAX").get(0).TransactionId);

        String registered = welcome.getString(R.string.alert_complaint_registered, number);
        // The receipt message is compared as a literal, unlike the complaint message, which is
        // built from R.string.alert_complaint_registered with the server's number.
        String receipt = "Your PROPERTYTAX payment was received. Transaction id: T-OFFLINE-1. The PROPERTYTAX receipt will follow once the payment is confirmed.";
        AlertDialog popup = (AlertDialog) ShadowDialog.getLatestDialog();
        // Only the latest dialog is checked, and it carries the complaint message in the push
        // format; the receipt message is checked in the list instead.
        assertEquals(welcome.getString(R.string.push_format_message, registered), popup.getMessage().toString());
        popup.findViewById(R.id.okButton).performClick();
        MessageActivity box = AppLauncher.open(AppLauncher.waitForNextActivity(1));
        RecyclerView list = box.findViewById(R.id.notificationRecyclerView);
        List<String> listed = new ArrayList<>();
        // Only rows laid out on screen are read, so both messages must be among the visible rows.
        for (int i = 0; i < list.getChildCount(); i++) {
            listed.add(((TextView) list.getChildAt(i).findViewById(R.id.receiptTextView)).getText().toString());
        }
        assertTrue(listed.toString(), listed.contains(registered));
        assertTrue(listed.toString(), listed.contains(receipt));
    }

    @After
    public void restartServer() {
        StandInServer.stop();
    }
}
