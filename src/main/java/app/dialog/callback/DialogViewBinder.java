/*
 * Callback contract for binding a dialog's views, given the holder, a view and the owning TDialog.
 */
package app.dialog.callback;

import android.view.View;

import com.galvivo.views.widgets.dialog.TDialog;
import com.galvivo.views.widgets.dialog.base.BindViewHolder;

public interface DialogViewBinder {
    void bindView(BindViewHolder holder, View view, TDialog dialog);
}
