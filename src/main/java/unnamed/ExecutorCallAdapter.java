/*
 * Call adapter that inserts ExecutorCall between Retrofit and a delegate adapter, so whatever type
 * the delegate produces still runs through the notifying wrapper.
 */
package unnamed;

import java.lang.reflect.Type;
import java.util.concurrent.Executor;

import retrofit2.Call;
import retrofit2.CallAdapter;

/**
 * A {@link CallAdapter} that wraps each {@link Call} in an {@link ExecutorCall}
 * before handing it to the delegate adapter.
 */
public class ExecutorCallAdapter<R> implements CallAdapter<R, Object> {
    private final CallAdapter<?, ?> delegate;
    private final Executor executor;
    private final ApiCallback callback;

    public ExecutorCallAdapter(CallAdapter<?, ?> delegate, Executor executor, ApiCallback callback) {
        this.delegate = delegate;
        this.executor = executor;
        this.callback = callback;
    }

    @Override
    public Type responseType() {
        return delegate.responseType();
    }

    @Override
    public Object adapt(Call<R> call) {
        final ExecutorCall callWrapper = new ExecutorCall<>(call, executor, callback);
        // The raw cast is needed because the delegate's type parameters are wildcards; the
        // delegate sees the wrapper as an ordinary Call.
        return ((CallAdapter) delegate).adapt(callWrapper);
    }
}
