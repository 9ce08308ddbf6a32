// Stands in for the payment SDK's BitmapCallBack type (written from its callers).
package com.fenrorio.graphics;

import android.graphics.Bitmap;

/**
 * Receives an icon fetched from the gateway.
 */
public interface BitmapCallBack {

    /**
     * Called on the main thread with the icon, or null when it could not be fetched.
     */
    void onBitmapReceived(Bitmap bitmap);
}
