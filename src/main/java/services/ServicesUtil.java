/*
 * Derives a device identifier from the secure setting ANDROID_ID, and a hex SHA-256 hash of any
 * given id string.
 */
package services;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ServicesUtil {

    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * SHA-256 of the device id, as lower-case hex.
     */
    public static String generateDeviceIdHash(String deviceId) {
        try {
            StringBuilder hash = new StringBuilder();
            // String.valueOf turns a null id into the text "null", so a null id is hashed instead
            // of throwing.
            for (byte b : MessageDigest.getInstance("SHA-256").digest(String.valueOf(deviceId).getBytes(StandardCharsets.UTF_8))) {
                // Each of the 32 digest bytes gives two hex digits, 64 characters in all; %02x
                // keeps the leading zero, for example 0x0a becomes "0a".
                hash.append(String.format("%02x", b));
            }
            return hash.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
