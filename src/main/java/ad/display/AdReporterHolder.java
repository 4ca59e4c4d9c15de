/*
 * Holds the process-wide AdCallback used for ad reporting. Until setCallback supplies one,
 * getCallback lazily creates a fallback that only logs a message for each report.
 */
package ad.display;

import com.galvivo.adv.model.AdvItemModel;

import admodel.AdGroup;

import logging.Logger;

public class AdReporterHolder {
    private static AdCallback callback;

    public static AdCallback getCallback() {
        if (callback == null) {
            callback = new AdCallback() {
                @Override public void onAdReport(AdvItemModel model) {
                    Logger.log("未实现广告上报");
                }

                @Override public void onGroupReport(AdGroup adGroup) {
                    Logger.log("未实现广告上报");
                }
            };
        }
        return callback;
    }

    /**
     * Passing null makes the next getCallback create the logging fallback again.
     */
    public static void setCallback(AdCallback callback) {
        AdReporterHolder.callback = callback;
    }
}
