/*
 * A single check: can the given action string be handled in this context?
 */
package app.contract;

import android.content.Context;

public interface ActionChecker {
    boolean canHandle(Context context, String action);
}
