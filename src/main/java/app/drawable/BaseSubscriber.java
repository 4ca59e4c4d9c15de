/*
 * Subscriber base for Flowables: subclasses put the work in handleSuccess and may override
 * handleError. Completion is ignored.
 */
package app.drawable;

import android.util.Log;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

/**
 * A subscriber that takes every item and hands it to handleSuccess; a failure there or upstream
 * goes to handleError.
 */
public abstract class BaseSubscriber<T> implements Subscriber<T> {
    @Override
    public void onSubscribe(Subscription subscription) {
        // Long.MAX_VALUE is unbounded demand in Reactive Streams, so upstream is never held back.
        subscription.request(Long.MAX_VALUE);
    }

    @Override
    public void onNext(T value) {
        // A throw from handleSuccess goes to handleError. The subscription is not cancelled, so
        // later items still arrive.
        try {
            handleSuccess(value);
        } catch (Throwable throwable) {
            handleError(throwable);
        }
    }

    @Override
    public void onError(Throwable throwable) {
        handleError(throwable);
    }

    @Override
    public void onComplete() {
    }

    /** Logs the failure; true when handled. */
    public boolean handleError(Throwable throwable) {
        // getMessage can be null, and String.valueOf logs it as "null". onNext and onError do not
        // read the returned boolean.
        Log.w("BaseSubscriber", String.valueOf(throwable.getMessage()));
        return true;
    }

    public abstract void handleSuccess(T value) throws Throwable;
}
