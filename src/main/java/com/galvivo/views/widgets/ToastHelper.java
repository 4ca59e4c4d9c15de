/*
 * Posts short toasts to the main looper, using the application context that AppContext returns;
 * the singleton instance holds no state.
 */
package com.galvivo.views.widgets;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import app.drawable.AppContext;

/**
 * Shows a short toast on the main thread.
 */
public class ToastHelper {
    private static final ToastHelper INSTANCE = new ToastHelper();

    public static ToastHelper getInstance() {
        return INSTANCE;
    }

    /**
     * A new main-looper Handler is made on each call, so show() can be called from any thread.
     */
    public static void show(String text) {
        new Handler(Looper.getMainLooper()).post(
                () -> Toast.makeText(AppContext.getContext(), text, Toast.LENGTH_SHORT).show());
    }
}
