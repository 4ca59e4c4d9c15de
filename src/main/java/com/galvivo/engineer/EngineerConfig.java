/*
 * Holds one shared engineer config. logEnabled is worked out once, when the class loads, from the
 * app's debuggable flag, and can be changed afterwards through the public field.
 */
package com.galvivo.engineer;

import android.content.pm.ApplicationInfo;

import app.drawable.AppContext;

/**
 * Engineer settings: logs are on in debuggable builds.
 */
public class EngineerConfig {
    private static final EngineerConfig INSTANCE = new EngineerConfig();
    public boolean logEnabled = (AppContext.getApplication().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;

    public static EngineerConfig getInstance() {
        return INSTANCE;
    }
}
