/*
 * Creates Retrofit services for danmu lists and sends, and for plain GET calls with a
 * caller-chosen timeout. Each service comes from a fresh Retrofit built on the shared network
 * client, with Gson for bodies and RxJava 3 Flowables for results. Nothing is cached, so every
 * get*Service call builds a new Retrofit and a new client copy.
 */
package api;

import com.galvivo.request.utils.NetworkInitializer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import danmu.DanmuItem;
import io.reactivex.rxjava3.core.Flowable;
import net.BaseResponse;
import net.UrlUtil;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * The app's API services on the server of the address setting, through the network library.
 */
public class ApiClient {
    public interface DanmuService {
        @GET("danmu/list")
        Flowable<BaseResponse<ArrayList<DanmuItem>>> getDanmuList(@QueryMap HashMap<String, Object> params);

        @POST("danmu/send")
        Flowable<BaseResponse<String>> sendDanmu(@Body RequestBody body);
    }

    public interface TimeoutService {
        @GET
        Flowable<ResponseBody> get(@Url String url, @HeaderMap HashMap<String, String> headers,
                                   @QueryMap Map<String, Object> params);
    }

    private static Retrofit retrofit(int timeoutSeconds) {
        // init runs before getClient on every build, so the shared client exists before it is
        // copied. newBuilder leaves that shared client unchanged, so each timeout applies only to
        // its own copy.
        NetworkInitializer.INSTANCE.init();
        return new Retrofit.Builder()
                .baseUrl(UrlUtil.baseUrl())
                .client(NetworkInitializer.INSTANCE.getClient().newBuilder()
                        .callTimeout(timeoutSeconds, TimeUnit.SECONDS).build())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                .build();
    }

    public static DanmuService getDanmuService() {
        // Danmu calls give up after 15 seconds in total, because callTimeout covers the whole
        // call.
        return retrofit(15).create(DanmuService.class);
    }

    public static TimeoutService getTimeoutService(int timeoutSeconds) {
        return retrofit(timeoutSeconds).create(TimeoutService.class);
    }
}
