/*
 * An abstract FrameLayout for one list item, built from a Context alone, with no XML attributes.
 */
package com.galvivo.views.list_view;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The view of one list item.
 */
public abstract class AbsListItemView extends FrameLayout {
    public AbsListItemView(Context context) {
        super(context);
    }
}
