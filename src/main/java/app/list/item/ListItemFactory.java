/*
 * Builds a non-null list item view for each item type.
 */
package app.list.item;

import com.galvivo.views.list_view.AbsListItemView;

import org.jetbrains.annotations.NotNull;

public interface ListItemFactory {
    @NotNull
    AbsListItemView createItemView(int itemType);
}
