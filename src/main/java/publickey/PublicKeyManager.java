/*
 * Fetches a public key and a session token from the "publicKey" endpoint through
 * NetworkInitializer, keeping the key here and handing the token to TokenManager. init clears both
 * so a fresh request is needed, and requestPublicKey reports the outcome to an ApiObserver whose
 * onError answer is ignored.
 */
package publickey;

import androidx.annotation.NonNull;

import com.base.model.proto.ApiResultProto;
import com.galvivo.request.utils.NetworkInitializer;
import com.google.gson.Gson;

import java.io.IOException;

import observer.ApiObserver;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import token.TokenManager;

/**
 * Asks the server for the second public key, which comes with the session token.
 */
public class PublicKeyManager {
    private static final PublicKeyManager INSTANCE = new PublicKeyManager();
    private volatile String publicKey;

    public static PublicKeyManager getInstance() {
        return INSTANCE;
    }

    /** A new start asks for a new key and token. */
    public void init() {
        publicKey = null;
        TokenManager.getInstance().setToken(null);
    }

    /** Makes sure the network library is there before the request. */
    public void prepare() {
        NetworkInitializer.INSTANCE.init();
    }

    public void requestPublicKey(ApiObserver<ApiResultProto.ApiResult> observer) {
        NetworkInitializer.request("publicKey", null, new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                observer.onError(e);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // The body is read before the status test, and only once, since an OkHttp body can
                // be consumed a single time.
                String body = response.body().string();
                ApiResultProto.ApiResult result = response.isSuccessful()
                        ? new Gson().fromJson(body, ApiResultProto.ApiResult.class) : null;
                // Fails on a failed HTTP status, a body code other than 200, or a missing data
                // map; the message carries the HTTP status, so it reads 200 when only the body
                // code was wrong.
                if (result == null || result.code != 200 || result.data == null) {
                    observer.onError(new IOException("public key: HTTP " + response.code()));
                    return;
                }
                // Both values are stored before onSuccess so the observer can rely on them.
                publicKey = result.data.get("publicKey");
                TokenManager.getInstance().setToken(result.data.get("token"));
                observer.onSuccess(result);
            }
        });
    }
}
