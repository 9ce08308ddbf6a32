/*
 * Builds an ACTION_SENDTO intent on a mailto URI, so only apps that handle mailto can answer it. A
 * missing handler becomes a toast instead of a crash.
 */
package com.norledor.nmc.helpers;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/**
 * Opens the user's mail app to write to an address.
 */
public class EmailManager {

    /**
     * Opens a mail composer addressed to emailAddress; tells the user when no mail app exists.
     */
    public static void SendEmail(Context context, String emailAddress) {
        // fromParts encodes the address as the scheme-specific part of the URI.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", emailAddress, null));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(context, "No email app found", Toast.LENGTH_LONG).show();
        }
    }
}
