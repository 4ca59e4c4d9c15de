/*
 * Builds the params for each ad download event and logs the event name with them. Most report
 * methods go through send, which puts ad_id and one key-value pair into a fresh JSON object. Every
 * path ends in sendEvent, and nothing is kept between calls.
 */
package app.event;

import android.util.Log;

import com.ss.android.socialbase.downloader.h.b;

import app.info.ModelInfo;
import app.model.DownloadModel;
import app.util.DownloadConfigUtils;

import org.json.JSONObject;

/**
 * Reports the ad download events to the ad event log, each as a name with its JSON params.
 */
public class EventReporter {
    private static final EventReporter INSTANCE = new EventReporter();

    public static EventReporter getInstance() {
        return INSTANCE;
    }

    /**
     * Works on a copy of params, so the caller's object is left unchanged and null becomes an
     * empty object; when a model is given, its id replaces any ad_id already in the copy.
     */
    public void sendEvent(String event, JSONObject params, ModelInfo model) {
        JSONObject body = DownloadConfigUtils.cloneJson(params);
        if (model != null) {
            DownloadConfigUtils.putSafely(body, "ad_id", model.getId());
        }
        Log.i("EventReporter", event + " " + body);
    }

    private void send(String event, long adId, String key, Object value) {
        JSONObject params = new JSONObject();
        DownloadConfigUtils.putSafely(params, "ad_id", adId);
        DownloadConfigUtils.putSafely(params, key, value);
        sendEvent(event, params, null);
    }

    public void reportValue(String event, int value, DownloadModel modelBox) {
        send(event, modelBox.id, "value", value);
    }

    public void reportExtra(String event, JSONObject extra, DownloadModel modelBox) {
        JSONObject params = DownloadConfigUtils.cloneJson(extra);
        DownloadConfigUtils.putSafely(params, "ad_id", modelBox.id);
        sendEvent(event, params, null);
    }

    public void reportFinish(b info) {
        send("download_finish", 0, "download_id", info.h());
    }

    public void reportDownloadEvent(long adId, int code, b info) {
        send("download_event", adId, "code", code);
    }

    public void reportPermissionDenied(long adId, int type) {
        send("permission_denied", adId, "type", type);
    }

    public void finishAd(long adId, int type) {
        send("finish_ad", adId, "type", type);
    }

    public void reportCleanResult(long adId, boolean success, int type) {
        // The clean type goes into the event name, so type 2 is logged as clean_result_2 with
        // success true or false.
        send("clean_result_" + type, adId, "success", success);
    }

    public void recordCleanSuccess(long adId, int count) {
        send("clean_success", adId, "count", count);
    }
}
