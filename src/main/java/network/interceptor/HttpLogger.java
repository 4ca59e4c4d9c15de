/*
 * An OkHttp interceptor that passes every request on unchanged. Only while the static flag is set
 * does it log the method, URL and response code after the response arrives.
 */
package network.interceptor;

import android.util.Log;

import androidx.annotation.NonNull;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Logs each request and its answer code while enabled.
 */
public class HttpLogger implements Interceptor {
    private static volatile boolean enabled;

    public static void setEnabled(boolean value) {
        enabled = value;
    }

    @NonNull
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        // An exception thrown by proceed skips the logging, so failed calls are never logged.
        Response response = chain.proceed(chain.request());
        if (enabled) {
            Log.d("HttpLogger", chain.request().method() + " " + chain.request().url() + " -> " + response.code());
        }
        return response;
    }
}
