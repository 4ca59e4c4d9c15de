/*
 * Receives one API call's outcome: the result in onSuccess, the failure in onError.
 */
package observer;

/**
 * Told of an API answer; onError returns whether it handled the failure.
 */
public abstract class ApiObserver<T> {
    public abstract boolean onError(Throwable t);

    public abstract void onSuccess(T result);
}
