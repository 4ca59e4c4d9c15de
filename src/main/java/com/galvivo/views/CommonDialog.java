/*
 * Shows a dialog built from dialog_common. onCreate sets the layout and calls initView, which
 * binds the views and wires the buttons. A click on cancel reports false and confirm reports true
 * to the finish listener; neither click dismisses the dialog here, and without a listener a click
 * does nothing.
 */
package com.galvivo.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lxf.djyqljyxyx.R;

/**
 * A dialog with a title, a message, and cancel and confirm buttons that tell the finish listener
 * the choice.
 */
public class CommonDialog extends Dialog {
    public interface OnFinishListener {
        void onFinish(boolean success);
    }

    /** The views of dialog_common. */
    protected static class Binding {
        public final TextView titleText;
        public final TextView messageText;
        public final View cancelButton;
        public final View confirmButton;

        /**
         * Must run after setContentView; before that, findViewById finds none of these views.
         */
        Binding(Dialog dialog) {
            titleText = dialog.findViewById(R.id.dialog_title);
            messageText = dialog.findViewById(R.id.dialog_message);
            cancelButton = dialog.findViewById(R.id.dialog_cancel);
            confirmButton = dialog.findViewById(R.id.dialog_confirm);
        }
    }

    /**
     * Null until onCreate runs.
     */
    protected Binding binding;
    private OnFinishListener finishListener;
    private CharSequence title;
    private CharSequence message;

    public CommonDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_common);
        initView();
    }

    /**
     * Subclasses that override this must still create binding, since the setters and click
     * handlers depend on it.
     */
    protected void initView() {
        binding = new Binding(this);
        binding.cancelButton.setOnClickListener(v -> finish(false));
        binding.confirmButton.setOnClickListener(v -> finish(true));
    }

    private void finish(boolean success) {
        if (finishListener != null) {
            finishListener.onFinish(success);
        }
    }

    public void setTitleText(CharSequence text) {
        title = text;
        // Before onCreate, binding is null and the view is not touched.
        if (binding != null) binding.titleText.setText(text);
    }

    public void setMessageText(CharSequence text) {
        message = text;
        if (binding != null) binding.messageText.setText(text);
    }

    public void setOnFinishListener(OnFinishListener listener) {
        finishListener = listener;
    }
}
