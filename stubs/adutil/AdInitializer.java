/*
 * Stand-in for the ad network wrapper (ad service, not rebuilt): nothing to set up before the SDK.
 */
package adutil;

public class AdInitializer {
    public static void init() {
    }
}
