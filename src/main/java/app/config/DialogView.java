/*
 * Declares a dialog view that takes a type, message and confirm text, and reports dismissal and
 * confirmation through a nested callback.
 */
package app.config;

import org.jetbrains.annotations.Nullable;

public interface DialogView {

    void setType(int type);

    void setText(@Nullable CharSequence text);

    void setConfirmText(@Nullable CharSequence text);

    void setICallbackListener(@Nullable DialogCallback dialogCallback);


    public interface DialogCallback {
        void onDismiss();

        boolean onConfirm(@Nullable ConfirmDialog dialog);

    }
}
