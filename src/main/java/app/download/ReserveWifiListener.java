/*
 * Implements the downloader's rf callback to send a "pause_reserve_wifi" event carrying the two
 * reported values and the model found for the task.
 */
package app.download;

import com.bytedance.sdk.component.utils.mq;
import com.ss.android.socialbase.downloader.downloader.rf;
import com.ss.android.socialbase.downloader.h.b;

import app.event.EventReporter;
import app.model.ModelCache;

import app.info.ModelInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class ReserveWifiListener implements rf {
    @Override
    public void d(b task, int status, int wifiStatusDetail) {
        ModelInfo adInfo = ModelCache.getInstance().findModelByInfo(task);
        JSONObject extra = new JSONObject();
        try {
            // The third parameter is stored as reserve_wifi_source and the second as
            // reserve_wifi_status.
            extra.putOpt("reserve_wifi_source", wifiStatusDetail);
            extra.putOpt("reserve_wifi_status", status);
        } catch (JSONException e) {
            // A JSON error is only logged; the event is still sent with whatever fields were
            // added.
            mq.d(e);
        }
        EventReporter.getInstance().sendEvent("pause_reserve_wifi", extra, adInfo);
    }
}
