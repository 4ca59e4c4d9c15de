/*
 * Stand-in for the ad SDK's download engine (obfuscated, not served by any registry): file and
 * text helpers.
 */
package com.ss.android.socialbase.downloader.e;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;

public class an {
    /** Whether the downloaded file dir/name is there and not empty. */
    public static boolean c(String dir, String name) {
        return dir != null && name != null && new File(dir, name).length() > 0;
    }

    /** MD5 of the text as hex. */
    public static String u(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            return null;
        }
    }
}
