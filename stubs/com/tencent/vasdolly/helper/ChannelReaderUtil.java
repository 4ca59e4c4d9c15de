/*
 * Small replacement for the channel reader (not served by any registry): the install channel is
 * the comment of the installed APK's ZIP file, or null when there is none.
 */
package com.tencent.vasdolly.helper;

import android.content.Context;

import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

public class ChannelReaderUtil {
    /**
     * VasDolly's reader also looks for a channel in the APK Signing Block, which this stub never
     * reads; here the whole ZIP comment is the channel.
     */
    public static String getChannel(Context context) {
        try (RandomAccessFile apk = new RandomAccessFile(context.getApplicationInfo().sourceDir, "r")) {
            long length = apk.length();
            for (long at = length - 22; at >= Math.max(0, length - 22 - 0xFFFF); at--) {
                apk.seek(at);
                if (Integer.reverseBytes(apk.readInt()) == 0x06054b50) {
                    apk.seek(at + 20);
                    int size = Short.reverseBytes(apk.readShort()) & 0xFFFF;
                    byte[] comment = new byte[size];
                    apk.readFully(comment);
                    return size == 0 ? null : new String(comment, StandardCharsets.UTF_8);
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }
}
