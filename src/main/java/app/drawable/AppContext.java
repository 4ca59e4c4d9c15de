/*
 * Holds the Application in one static field so code without a context can reach resources. Every
 * getter reads that field.
 */
package app.drawable;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;

/**
 * 全局应用上下文，由 Application 在启动时设置。
 */
public final class AppContext {
    private static Application application;

    private AppContext() {
    }

    public static void init(Application app) {
        // init must run before anything else. Until then getApplication and getContext return null
        // and the other getters throw NullPointerException.
        application = app;
    }

    public static Application getApplication() {
        return application;
    }

    public static Context getContext() {
        return application;
    }

    public static Context getApplicationContext() {
        return application.getApplicationContext();
    }

    public static Resources getResources() {
        return application.getResources();
    }

    public static float getDimension(int dimenRes) {
        return getResources().getDimension(dimenRes);
    }

    public static int getColor(int colorRes) {
        // The null theme resolves the colour without theme attributes.
        return getResources().getColor(colorRes, null);
    }
}
