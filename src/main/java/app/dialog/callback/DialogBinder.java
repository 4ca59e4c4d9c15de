/*
 * Callback contract for filling a dialog's views through the given view holder.
 */
package app.dialog.callback;

import com.galvivo.views.widgets.dialog.base.BindViewHolder;

public interface DialogBinder {
    void bindView(BindViewHolder holder);
}
