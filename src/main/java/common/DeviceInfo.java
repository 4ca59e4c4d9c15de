/*
 * Builds a new map of request params on each call: the platform, the SDK level and the device
 * model, plus the session id when SessionTracker has one.
 */
package common;

import android.os.Build;

import java.util.HashMap;
import java.util.Map;

import network.SessionTracker;

/**
 * Common request params: the device, the system and the session.
 */
public class DeviceInfo {
    public static Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("platform", "android");
        params.put("os_version", String.valueOf(Build.VERSION.SDK_INT));
        params.put("model", String.valueOf(Build.MODEL));
        // With no session, the session key is left out of the map rather than set to null.
        String session = SessionTracker.getInstance().getSessionId();
        if (session != null) {
            params.put("session", session);
        }
        return params;
    }
}
