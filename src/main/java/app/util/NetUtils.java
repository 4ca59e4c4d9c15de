/*
 * getLocalIp scans the network interfaces for the first non-loopback address of the requested
 * family. buildUrl uses that address to replace local host names and to turn a bare path into an
 * HTTP URL on port 8192. getFileNameWithoutExt strips the directory and the last extension from a
 * path.
 */
package app.util;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public class NetUtils {
    public static String getLocalIp(boolean useIpv4) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        // Upper-casing changes only IPv6 hex letters, because IPv4 text has none.
                        String sAddr = addr.getHostAddress().toUpperCase();
                        boolean isIPv4 = addr instanceof Inet4Address;
                        if (useIpv4) {
                            if (isIPv4) return sAddr;
                        } else {
                            if (!isIPv4) {
                                int delim = sAddr.indexOf('%'); // drop ip6 zone suffix
                                // For example, fe80::1%wlan0 becomes FE80::1%WLAN0 and is returned
                                // as FE80::1.
                                return delim < 0 ? sAddr : sAddr.substring(0, delim);
                            }
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
        // This is returned when no address of the requested family exists or when enumeration
        // throws, so buildUrl then inserts an empty host.
        return "";
    }

    public static String getFileNameWithoutExt(String path) {
        String result = null;
        if (null != path && path.length() > 0) {
            String name = path.substring(path.lastIndexOf("/") + 1);
            int dot = name.lastIndexOf(".");
            // "a/b.tar.gz" gives "b.tar", and a name without a dot is returned whole; a null or
            // empty path gives null.
            result = dot >= 0 ? name.substring(0, dot) : name;
        }
        return result;
    }

    public static String buildUrl(String url) {
        String result;

        if (url.contains("127.0.0.1")) url = url.replace("127.0.0.1", getLocalIp(true));

        if (url.contains("localhost")) url = url.replace("localhost", getLocalIp(true));

        if (url.startsWith("http") || url.startsWith("https") || url.startsWith("ftp")) {
            result = url;
        } else {
            result = "http://" + getLocalIp(true) + ":8192" + url;
        }

        return result;
    }

    public static boolean isNull(Object object) {
        return object == null;
    }
}
