/*
 * A FrameLayout panel inflated with XML attributes; it adds no behaviour to its base class.
 */
package com.galvivo.views.widgets.drawer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A side drawer panel.
 */
public class DrawerView extends FrameLayout {
    public DrawerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
