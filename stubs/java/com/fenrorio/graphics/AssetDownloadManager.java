// Stands in for the payment SDK's AssetDownloadManager type (written from its callers).
package com.fenrorio.graphics;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.belretia.sdk.classes.CitrusConfig;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Fetches the icons of banks and card schemes from the gateway: GET {baseUrl}bank-icons/{code}.png.
 */
public class AssetDownloadManager {

    private static final AssetDownloadManager instance = new AssetDownloadManager();

    private AssetDownloadManager() {
    }

    /** Returns the one instance. */
    public static AssetDownloadManager getInstance() {
        return instance;
    }

    /**
     * Fetches the icon of a bank or scheme code off the main thread and hands it to the callback.
     */
    public void getBankBitmap(final String code, final BitmapCallBack callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                String baseUrl = CitrusConfig.getInstance().getEnvironment().getBaseUrl();
                try (InputStream in = new URL(baseUrl + (baseUrl.endsWith("/") ? "" : "/") + "bank-icons/"
                        + URLEncoder.encode(code, "UTF-8") + ".png").openStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                final Bitmap result = bitmap;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onBitmapReceived(result);
                        }
                    }
                });
            }
        }, "payment-sdk-icon").start();
    }
}
