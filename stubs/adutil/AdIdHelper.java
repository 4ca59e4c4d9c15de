/*
 * Stand-in for the ad network wrapper (ad service, not rebuilt): keeps the ad domain and gives ad
 * ids as they are.
 */
package adutil;

public class AdIdHelper {
    private static String domain;

    public static void setDomain(String adDomain) {
        domain = adDomain;
    }

    public static String getRealId(String id) {
        return id;
    }
}
