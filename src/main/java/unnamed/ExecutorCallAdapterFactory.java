package unnamed;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.concurrent.Executor;

/**
 * Call adapter factory that wraps the delegate's adapters so results are also
 * reported to an {@link ApiCallback} on the callback {@link Executor}.
 */
public class ExecutorCallAdapterFactory extends CallAdapter.Factory {
    private final duu delegateFactory;
    private final ApiCallback callback;

    private ExecutorCallAdapterFactory(dvz callbackExecutor, ApiCallback callback) {
        if (callbackExecutor == null) {
            this.delegateFactory = duu.aZL();
        } else {
            this.delegateFactory = duu.a(callbackExecutor);
        }

        this.callback = callback;
    }

    public static ExecutorCallAdapterFactory create(dvz callbackExecutor, ApiCallback callback) {
        return new ExecutorCallAdapterFactory(callbackExecutor, callback);
    }

    @Override
    public CallAdapter<?, ?> a(Type type, Annotation[] annotations, Retrofit retrofit) {
        final CallAdapter delegate = delegateFactory.a(type, annotations, retrofit);
        final Executor executor = retrofit.aZJ();
        return new ExecutorCallAdapter(delegate, executor, callback);
    }
}
