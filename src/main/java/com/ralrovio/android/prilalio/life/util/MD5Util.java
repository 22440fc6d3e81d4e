package com.ralrovio.android.prilalio.life.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digest of a text, as the 32 lower-case hex digits the server is sent instead of the text.
 */
public class MD5Util {

    public static String MD5(String text) {
        try {
            // UTF-8 is fixed, so the same text gives the same digest on every device. A null text
            // throws.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder(32);
            for (byte b : digest) {
                // b & 0xff reads the byte as unsigned, and %02x keeps the leading zero, so 0x0a
                // prints as "0a". That keeps the output at exactly 32 digits.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform has to provide MD5, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }
}
