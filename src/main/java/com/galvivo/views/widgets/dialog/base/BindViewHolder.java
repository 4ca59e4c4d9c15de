/*
 * Holds one root view, fixed at construction, for the dialog's binders to read.
 */
package com.galvivo.views.widgets.dialog.base;

import android.view.View;

/**
 * Holds a dialog's root view for its binders.
 */
public class BindViewHolder {
    public final View root;

    public BindViewHolder(View root) {
        this.root = root;
    }
}
