/*
 * Stand-in for an ad SDK's resources (ad network SDK, not served by any registry).
 */
package com.kwad.sdk;

public final class R {
    public static final class color {
        public static final int white = android.R.color.white;
    }
}
