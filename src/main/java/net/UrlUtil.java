/*
 * Resolves relative server paths against a base that is read on every call, so a changed
 * preference takes effect at once. toBody encodes a parameter map as a JSON request body.
 */
package net;

import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lxf.djyqljyxyx.R;

import java.util.Map;

import app.drawable.AppContext;
import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Makes a server path absolute against the server address setting ("api_base_url" in the default
 * preferences, else the resource of that name). Absolute URLs (those that begin with a scheme), file
 * paths and asset paths stay as they are.
 */
public class UrlUtil {
    public static String baseUrl() {
        String setting = PreferenceManager.getDefaultSharedPreferences(AppContext.getContext()).getString("api_base_url", null);
        return TextUtils.isEmpty(setting) ? AppContext.getResources().getString(R.string.api_base_url) : setting;
    }

    public static String resolve(String url) {
        // Null or empty input is returned as it is. Joining is plain concatenation: base "B/" and
        // path "user/list" give "B/user/list", so the base needs its own trailing slash. The
        // scheme pattern lets any scheme, including custom ones, pass unchanged.
        if (TextUtils.isEmpty(url) || url.matches("[a-zA-Z][a-zA-Z0-9+.-]*://.*") || url.startsWith("/") || url.startsWith("assets/")) {
            return url;
        }
        return baseUrl() + url;
    }

    /** The params as a JSON request body. */
    public static RequestBody toBody(Map<String, Object> params) {
        return RequestBody.create(new Gson().toJson(params), MediaType.get("application/json"));
    }
}
