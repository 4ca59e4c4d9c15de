/*
 * A FrameLayout base for card views, built from a Context alone.
 */
package com.galvivo.adapter.core;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The view of one card.
 */
public abstract class AbsCardItemView extends FrameLayout {
    public AbsCardItemView(Context context) {
        super(context);
    }
}
