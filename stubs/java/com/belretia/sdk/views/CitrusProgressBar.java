// Stands in for the payment SDK's CitrusProgressBar type (written from its callers).
package com.belretia.sdk.views;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * The progress dialog the SDK shows while it works.
 */
public class CitrusProgressBar extends ProgressDialog {

    /**
     * @param activity the activity the dialog belongs to
     */
    public CitrusProgressBar(Activity activity) {
        super(activity);
    }
}
