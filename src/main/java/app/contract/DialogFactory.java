package app.contract;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import entities.AlertParams;

import download.DownloadItem;

/**
 * In DialogProvider, showToast's fourth argument is the text shown.
 */
public interface DialogFactory {
    void showToast(int modelName, @Nullable Context value, @Nullable DownloadItem map, String modelId, Drawable status, int taskId);

    Dialog createDialog(@NonNull AlertParams modelInfo);
}
