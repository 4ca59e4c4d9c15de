/*
 * Builds Flowable transformers that subscribe on the io scheduler and emit on the main thread.
 * forList turns a non-200 code into an error and null data into an empty list.
 */
package net;

import java.io.IOException;
import java.util.ArrayList;

import io.reactivex.rxjava3.core.FlowableTransformer;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.schedulers.Schedulers;
import okhttp3.ResponseBody;
import thread.MainThread;

/**
 * Runs API calls off the main thread, answers on it, and unwraps the server's answers.
 */
public class RxTransformers {
    /**
     * Wraps the main handler's post as an executor, so each emission runs later on the main looper
     * rather than at once.
     */
    private static final Scheduler MAIN = Schedulers.from(command -> MainThread.getHandler().post(command));

    /** The data of a list answer; a code other than 200 fails. */
    public static <T> FlowableTransformer<BaseResponse<ArrayList<T>>, ArrayList<T>> forList() {
        return upstream -> upstream.subscribeOn(Schedulers.io()).map(response -> {
            if (response.getCode() != 200) {
                // map accepts a lambda that throws any Throwable, so this checked exception
                // reaches the subscriber's onError.
                throw new IOException(response.getMsg());
            }
            return response.getData() != null ? response.getData() : new ArrayList<T>();
        }).observeOn(MAIN);
    }

    /** The body as text. */
    public static FlowableTransformer<ResponseBody, String> forString() {
        return upstream -> upstream.subscribeOn(Schedulers.io()).map(ResponseBody::string).observeOn(MAIN);
    }

    /** The whole answer, whatever its code. */
    public static <T> FlowableTransformer<BaseResponse<T>, BaseResponse<T>> forResponse() {
        return upstream -> upstream.subscribeOn(Schedulers.io()).observeOn(MAIN);
    }
}
