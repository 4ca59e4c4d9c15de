/*
 * Tracks live activities in a static set so that finishAll can finish each one. push and pop
 * ignore duplicates and absent entries, and finishAll leaves the set unchanged.
 */
package app.common;

import android.app.Activity;

import java.util.HashSet;

public class ActivityStack {
    public static HashSet<Activity> activities = new HashSet<>();

    public static void finishAll() {
        if (activities == null || activities.size() == 0) return;
        for (Activity a : activities) {
            if (a == null) continue;
            a.finish();
        }
    }

    public static void push(Activity act) {
        if (!activities.contains(act)) {
            activities.add(act);
        }
    }

    public static void pop(Activity act) {
        if (activities.contains(act)) {
            activities.remove(act);
        }
    }

}
