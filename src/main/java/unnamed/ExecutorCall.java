/*
 * Wraps a Retrofit Call so every execution also notifies an ApiCallback on the given executor.
 * Synchronous and asynchronous paths both forward to the delegate. Non-2xx responses are reported
 * through onSuccess with the raw response, and thrown errors through onError; the caller's own
 * callback or return value is unaffected.
 */
package unnamed;

import java.io.IOException;
import java.util.concurrent.Executor;

import okhttp3.Request;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A {@link Call} that forwards to a delegate and reports results to an
 * {@link ApiCallback} on an {@link Executor}.
 */
public class ExecutorCall<T> implements Call<T> {
    private final Call<T> delegate;
    private final Executor callbackExecutor;
    private final ApiCallback callback;

    public ExecutorCall(Call<T> delegate, Executor callbackExecutor, ApiCallback callback) {
        this.delegate = delegate;
        this.callbackExecutor = callbackExecutor;
        this.callback = callback;
    }

    /**
     * A null ApiCallback disables notification; request() is read from the delegate when the
     * runnable runs on the executor.
     */
    private void notifyFailure(final Throwable t) {
        if (callback != null) {
            callbackExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    callback.onError(request(), t);
                }
            });
        }
    }

    /**
     * Hands the underlying OkHttp response, not the converted body, to the ApiCallback.
     */
    private void notifySuccess(final Response response) {
        if (callback != null) {
            callbackExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(response.raw());
                }
            });
        }
    }

    @Override
    public Response<T> execute() throws IOException {
        try {
            Response<T> response = delegate.execute();
            // Only responses outside the 2xx range reach the ApiCallback; successful ones are
            // returned without a notification.
            if (!response.isSuccessful()) {
                notifySuccess(response);
            }
            return response;
        } catch (Throwable t) {
            notifyFailure(t);
            // The error is rethrown after the notification is scheduled, so callers see the same
            // exception as without the wrapper.
            throw t;
        }
    }

    @Override
    public void enqueue(final Callback<T> responseCallback) {
        delegate.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                if (responseCallback != null) {
                    // The caller's callback runs first on the delegate's thread; the ApiCallback
                    // is then posted to the executor.
                    responseCallback.onResponse(call, response);
                }
                if (!response.isSuccessful()) {
                    notifySuccess(response);
                }

            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                if (responseCallback != null) {
                    responseCallback.onFailure(call, t);
                }
                // Failures always reach the ApiCallback, whether or not the caller passed a
                // callback.
                notifyFailure(t);
            }
        });
    }

    @Override
    public boolean isExecuted() {
        return delegate.isExecuted();
    }

    @Override
    public void cancel() {
        delegate.cancel();
    }

    @Override
    public boolean isCanceled() {
        return delegate.isCanceled();
    }


    @Override
    public Call<T> clone() {
        // Cloning the delegate gives a fresh call that can run again, while sharing the same
        // executor and ApiCallback.
        return new ExecutorCall<>(delegate.clone(), callbackExecutor, callback);
    }

    @Override
    public Request request() {
        return delegate.request();
    }

}
