/*
 * A bare Dialog subclass that only passes its context to Dialog's constructor.
 */
package app.config;

import android.app.Dialog;
import android.content.Context;

/**
 * A dialog that asks the user to confirm.
 */
public class ConfirmDialog extends Dialog {
    public ConfirmDialog(Context context) {
        super(context);
    }
}
