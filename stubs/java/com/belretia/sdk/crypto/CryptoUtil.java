// Stands in for the payment SDK's CryptoUtil type (written from its callers).
package com.belretia.sdk.crypto;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts stored tokens with AES (CBC, PKCS5 padding) under a key derived (SHA-256) from a text
 * key. The random IV is put in front of the cipher text.
 */
public class CryptoUtil {

    private static final CryptoUtil instance = new CryptoUtil();
    private final SecureRandom random = new SecureRandom();

    private CryptoUtil() {
    }

    /** Returns the one instance. */
    public static CryptoUtil getInstance() {
        return instance;
    }

    /**
     * Returns IV + cipher text of the data.
     */
    public byte[] encrypt(String data, String key) {
        try {
            byte[] iv = new byte[16];
            random.nextBytes(iv);
            byte[] cipherText = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(data.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[iv.length + cipherText.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(cipherText, 0, out, iv.length, cipherText.length);
            return out;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Decrypts Base64 text made from {@link #encrypt(String, String)}; null when it does not
     * decrypt under the key.
     */
    public byte[] decrypt(String base64Data, String key) {
        try {
            byte[] in = Base64.decode(base64Data, Base64.DEFAULT);
            byte[] iv = new byte[16];
            System.arraycopy(in, 0, iv, 0, iv.length);
            return cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(in, iv.length, in.length - iv.length);
        } catch (GeneralSecurityException | IllegalArgumentException | IndexOutOfBoundsException e) {
            return null;
        }
    }

    private static Cipher cipher(int mode, String key, byte[] iv) throws GeneralSecurityException {
        byte[] keyBytes = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(iv));
        return cipher;
    }
}
