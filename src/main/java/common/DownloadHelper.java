/*
 * Submits info to DownloadTaskManager along with the activity and the activity's hashCode, passing
 * null in the third slot.
 */
package common;

import android.app.Activity;

import app.api.AdInfo;
import app.thread.DownloadTaskManager;

/**
 * Starts the ad download that an event asks for.
 */
public class DownloadHelper {
    public static void handle(Activity activity, AdInfo info) {
        DownloadTaskManager.getInstance().submitTask(activity, activity.hashCode(), null, info);
    }
}
