/*
 * Maps download URLs to cache keys so that https URLs ending in the same ".apk" file name can
 * share one key. Two concurrent maps hold the shared state: urlToApkName is filled as a side
 * effect of extractApkName, and cacheKeys is filled by buildCacheKey and cacheMapping.
 * resolveCachedName answers only for URLs already in cacheKeys, then copies the key of a URL with
 * the same file name. removeByValue drops every URL holding a given key from both maps.
 */
package app.download;

import android.net.Uri;
import android.text.TextUtils;

import com.bytedance.sdk.component.utils.mq;
import com.ss.android.socialbase.downloader.e.an;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.api.AdInfo;

public class ApkNameCache {

    /**
     * URL to its ".apk" last path segment; extractApkName and resolveCachedName write it, and
     * removeByValue removes entries per URL.
     */
    private final ConcurrentHashMap<String, String> urlToApkName = new ConcurrentHashMap<>();

    public static class InstanceHolder {
        /**
         * Created when the holder class is first loaded, which is on the first getInstance call;
         * class initialisation runs this once.
         */
        private static ApkNameCache instance = new ApkNameCache();
    }

    public static ApkNameCache getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * URL to cache key, the map every lookup and removal in this class works against.
     */
    private final ConcurrentHashMap<String, String> cacheKeys = new ConcurrentHashMap<>();

    private ApkNameCache() {}

    /**
     * Returns the cache key of the URL; another URL pointing to the same APK file shares its key.
     */
    public String resolveCachedName(String downloadUrl) {
        if (TextUtils.isEmpty(downloadUrl)) return null;
        if (cacheKeys.isEmpty()) return null;
        // A URL never registered through buildCacheKey or cacheMapping gets null here, even when
        // another URL has the same file name.
        if (!cacheKeys.containsKey(downloadUrl)) return null;

        // extractApkName has just stored this URL in urlToApkName, so the match below can be this
        // URL itself; otherwise the key of whichever same-named URL the iteration meets first
        // becomes this URL's key.
        String targetApk = extractApkName(downloadUrl);
        if (targetApk != null && urlToApkName.containsValue(targetApk)) {
            for (Map.Entry<String, String> entry : urlToApkName.entrySet()) {
                if (TextUtils.equals(entry.getValue(), targetApk)) {
                    String key  = cacheKeys.get(entry.getKey());
                    cacheKeys.put(downloadUrl, key);
                    if (!urlToApkName.containsKey(downloadUrl)) {
                        urlToApkName.put(downloadUrl, targetApk);
                    }
                    return key;
                }
            }

        }

        // Reached for URLs that are not https ".apk" links, which keep their own registered key.
        return cacheKeys.get(downloadUrl);
    }

    /**
     * The key is an.u applied to the file name followed by the package name. For example,
     * "game.apk" and "com.example.game" give an.u("game.apkcom.example.game"). A non-https or
     * non-".apk" URL returns null and stores nothing. An existing key for the URL is overwritten.
     */
    public String buildCacheKey(AdInfo record) {
        String apkName = extractApkName(record.getDownloadUrl());
        if (apkName == null || TextUtils.isEmpty(apkName)) return null;
        String key = an.u(apkName + record.getPackageName());
        cacheKeys.put(record.getDownloadUrl(), key);
        return key;
    }

    public void removeByValue(String targetValue) {
        // Removing through the iterator is allowed while iterating a ConcurrentHashMap. Every URL
        // carrying targetValue is dropped, not just the first.
        Iterator<Map.Entry<String, String>> it = cacheKeys.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            if (TextUtils.equals(entry.getValue(), targetValue)) {
                it.remove();
                urlToApkName.remove(entry.getKey());
            }
        }
    }

    public void cacheMapping(String cacheKey, String downloadUrl) {
        if (TextUtils.isEmpty(downloadUrl) || TextUtils.isEmpty(cacheKey)) {
            return;
        }
        // The first key stored for a URL wins here, unlike buildCacheKey, which overwrites.
        if (!cacheKeys.containsKey(downloadUrl)) {
            cacheKeys.put(downloadUrl, cacheKey);
        }

    }

    /**
     * Returns the APK file name of an https URL ending in ".apk" and remembers it, else null.
     */
    private String extractApkName(String urlText) {
        try {
            Uri uri = Uri.parse(urlText);
            String scheme = uri.getScheme();
            String lastSegment = uri.getLastPathSegment();
            if (TextUtils.equals(scheme, "https") && lastSegment.endsWith(".apk")) {
                urlToApkName.put(urlText, lastSegment);
                return lastSegment;
            }
        } catch (Exception e) {
            mq.d(e);
        }
        return null;
    }

}
