/*
 * Gathers the inputs for an alert dialog in public fields. The nested listener gets the dialog for
 * each of the three outcomes (positive, negative and cancel), so its handler can act on that
 * dialog.
 */
package entities;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;

/**
 * What an alert dialog shows and whom it tells of the choice.
 */
public class AlertParams {
    public interface AlertListener {
        void onPositive(DialogInterface dialog);

        void onNegative(DialogInterface dialog);

        void onCancel(DialogInterface dialog);
    }

    public Context context;
    public CharSequence title;
    public CharSequence message;
    public CharSequence positiveText;
    public CharSequence negativeText;
    public boolean cancelable;
    public Drawable icon;
    public AlertListener listener;
}
