package unnamed;

import java.io.IOException;
import java.util.concurrent.Executor;

/**
 * A {@link Call} that forwards to a delegate and reports results to an
 * {@link ApiCallback} on an {@link Executor}.
 */
public class ExecutorCall<T> implements Call<T> {
    private final Call<T> delegate;
    private final Executor callbackExecutor;
    private final ApiCallback callback;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return aBQ();
    }

    public ExecutorCall(Call<T> delegate, Executor callbackExecutor, ApiCallback callback) {
        this.delegate = delegate;
        this.callbackExecutor = callbackExecutor;
        this.callback = callback;
    }

    private void notifyFailure(final Throwable t) {
        if (callback != null) {
            callbackExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    callback.onError(tS(), t);
                }
            });
        }
    }

    private void notifySuccess(final Response response) {
        if (callback != null) {
            callbackExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(response.aZH());
                }
            });
        }
    }

    @Override
    public Response<T> aBP() throws IOException {
        try {
            Response<T> response = delegate.aBP();
            if (!response.aSA()) {
                notifySuccess(response);
            }
            return response;
        } catch (Throwable t) {
            notifyFailure(t);
            throw t;
        }
    }

    @Override
    public void a(final Callback<T> responseCallback) {
        delegate.a(new Callback<T>() {
            @Override
            public void a(Call<T> call, Response<T> response) {
                if (responseCallback != null) {
                    responseCallback.a(call, response);
                }
                if (!response.aSA()) {
                    notifySuccess(response);
                }

            }

            @Override
            public void a(Call<T> call, Throwable t) {
                if (responseCallback != null) {
                    responseCallback.a(call, t);
                }
                notifyFailure(t);
            }
        });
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
    public Call<T> aBQ() {
        return new ExecutorCall<>(delegate.aBQ(), callbackExecutor, callback);
    }

    @Override
    public Request tS() {
        return delegate.tS();
    }

}
