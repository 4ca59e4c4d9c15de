/*
 * Implements DialogFactory with standard Android widgets. showToast shows a plain Toast and
 * ignores the type, item and drawable. createDialog builds an AlertDialog from AlertParams and
 * forwards positive, negative and cancel events to params.listener when it is set. The dialog
 * returned is already on screen.
 */
package app.permission;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import entities.AlertParams;

import download.DownloadItem;

import app.contract.DialogFactory;

public class DialogProvider implements DialogFactory {
    @Override
    public void showToast(int type, @Nullable Context context, @Nullable DownloadItem downloadItem, String message, Drawable drawable, int duration) {
        // Only context, message and duration are used; duration goes to Toast.makeText as given.
        Toast.makeText(context, message, duration).show();
    }

    @Override
    public Dialog createDialog(@NonNull AlertParams params) {
        return buildDialog(params);
    }

    /**
     * Returns null for null params, even though createDialog's parameter is marked NonNull.
     */
    private static Dialog buildDialog(AlertParams params) {
        if (params == null) {
            return null;
        }

        // show() ends the builder chain, so the outside-touch rule, the cancel listener and the
        // icon below are applied to a dialog that is already visible.
        AlertDialog dialog = new AlertDialog.Builder(params.context)
                .setTitle(params.title)
                .setMessage(params.message)
                .setPositiveButton(params.positiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (params.listener != null) {
                            params.listener.onPositive(dialog);
                        }
                    }
                })
                .setNegativeButton(params.negativeText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The listener is read at click time, so a listener set on params after
                        // building still gets the event.
                        AlertParams.AlertListener listener = params.listener;
                        if (listener != null) {
                            listener.onNegative(dialog);
                        }
                    }
                }).show();

        // Only outside touches follow params.cancelable; the back key keeps the builder's default
        // cancel behaviour, which reaches onCancel below.
        dialog.setCanceledOnTouchOutside(params.cancelable);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                AlertParams.AlertListener listener = params.listener;
                if (listener != null) {
                    listener.onCancel(dialog);
                }
            }
        });

        // Without an icon in params, the dialog keeps the builder's default of no icon.
        if (params.icon != null) {
            dialog.setIcon(params.icon);
        }

        return dialog;
    }
}
