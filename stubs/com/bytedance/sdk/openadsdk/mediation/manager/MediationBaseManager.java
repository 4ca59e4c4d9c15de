/*
 * Stand-in for the ad SDK's mediation manager (ad network SDK, not served by any registry): the ad
 * that reports a callback.
 */
package com.bytedance.sdk.openadsdk.mediation.manager;

public interface MediationBaseManager {
    boolean isReady();
}
