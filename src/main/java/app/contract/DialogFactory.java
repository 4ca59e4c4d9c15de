/*
 * Download UI feedback: a toast with a type code, an optional context and item, a message, an icon
 * and a duration, plus a dialog built from AlertParams.
 */
package app.contract;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import entities.AlertParams;

import download.DownloadItem;

/**
 * Shows the download's toasts and builds its dialogs.
 */
public interface DialogFactory {
    void showToast(int type, @Nullable Context context, @Nullable DownloadItem downloadItem, String message, Drawable drawable, int duration);

    Dialog createDialog(@NonNull AlertParams params);
}
