/*
 * Receives the report for a single ad item or for a whole AdGroup.
 */
package ad.display;

import com.galvivo.adv.model.AdvItemModel;

import admodel.AdGroup;

/**
 * Reports an ad or a group of ads.
 */
public interface AdCallback {
    void onAdReport(AdvItemModel model);

    void onGroupReport(AdGroup adGroup);
}
