/*
 * Hex-encodes the MD5 digest of the text's UTF-8 bytes. If MD5 is unavailable, it falls back to
 * the hex form of String.hashCode, which has at most 8 digits.
 */
package com.obrodor.lib.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hashes text to a fixed-length name (MD5 as 32 lowercase hex digits).
 */
public class Digest {

    public static String hash(String text) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] bytes = md5.digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                // Masking with 0xf undoes sign extension: byte -1 shifts to -1, masks to 15 and
                // gives "ff". The high digit comes first.
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return Integer.toHexString(text.hashCode());
        }
    }
}
