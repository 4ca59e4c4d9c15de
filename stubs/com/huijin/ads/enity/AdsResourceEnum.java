/*
 * Stand-in for the ad aggregation library's ad sources (not served by any registry).
 */
package com.huijin.ads.enity;

public enum AdsResourceEnum {
    CSJ
}
