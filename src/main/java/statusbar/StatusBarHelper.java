/*
 * A one-shot builder: with wraps an activity, the setters record choices, and apply writes them to
 * the window. release drops the activity so a later apply does nothing.
 */
package statusbar;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

/**
 * Sets an activity's status bar: its colour, dark text, and whether it is see-through.
 */
public class StatusBarHelper {
    private Activity activity;
    private int colorRes;
    private boolean darkFont;
    private boolean transparent;

    private StatusBarHelper(Activity activity) {
        this.activity = activity;
    }

    public static StatusBarHelper with(Activity activity) {
        return new StatusBarHelper(activity);
    }

    public StatusBarHelper setStatusBarColor(int colorRes) {
        this.colorRes = colorRes;
        return this;
    }

    public StatusBarHelper setDarkFont(boolean darkFont) {
        this.darkFont = darkFont;
        return this;
    }

    public StatusBarHelper setTransparent() {
        transparent = true;
        return this;
    }

    public void apply() {
        if (activity == null) {
            return;
        }
        // Transparent wins over any colour; colorRes starts at 0, so the colour branch needs
        // setStatusBarColor to have been called.
        if (transparent) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            activity.getWindow().setStatusBarColor(activity.getResources().getColor(colorRes, null));
        }
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        // Only the light-status-bar bit changes; the other system UI flags read from the decor
        // view are kept, and darkFont false clears that bit.
        decor.setSystemUiVisibility(darkFont ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    public void release() {
        activity = null;
    }
}
