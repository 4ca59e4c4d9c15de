package com.galvivo.views.widgets.dialog;

import androidx.fragment.app.DialogFragment;

/**
 * A dialog built from a layout and binders.
 */
public class TDialog extends DialogFragment {
}
