/*
 * Stand-in for the ad SDK's logger (obfuscated, not served by any registry).
 */
package com.bytedance.sdk.component.utils;

import android.util.Log;

public class mq {
    public static void d(Throwable error) {
        Log.w("mq", error);
    }
}
