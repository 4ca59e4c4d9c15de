package app.view.click;

import android.view.View;

/**
 * Base for click handlers, where subclasses must implement onViewClick and onClick does nothing
 * unless overridden.
 */
public abstract class ClickAction {
    public abstract void onViewClick(View view);
    public void onClick(View view){

    };
}
