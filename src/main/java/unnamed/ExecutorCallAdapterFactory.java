/*
 * Builds call adapters by asking the RxJava adapter factory first and then wrapping each adapter
 * it returns in ExecutorCallAdapter. The ApiCallback given at creation is shared by every call;
 * the executor for its notifications is taken from the Retrofit instance.
 */
package unnamed;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.concurrent.Executor;

import retrofit2.CallAdapter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import rx.Scheduler;

/**
 * Call adapter factory that wraps the delegate's adapters so results are also
 * reported to an {@link ApiCallback} on the callback {@link Executor}.
 */
public class ExecutorCallAdapterFactory extends CallAdapter.Factory {
    private final RxJavaCallAdapterFactory delegateFactory;
    private final ApiCallback callback;

    private ExecutorCallAdapterFactory(Scheduler callbackExecutor, ApiCallback callback) {
        // A null Scheduler creates the RxJava factory without a subscribe scheduler; otherwise
        // observables subscribe on the given one.
        if (callbackExecutor == null) {
            this.delegateFactory = RxJavaCallAdapterFactory.create();
        } else {
            this.delegateFactory = RxJavaCallAdapterFactory.createWithScheduler(callbackExecutor);
        }

        this.callback = callback;
    }

    public static ExecutorCallAdapterFactory create(Scheduler callbackExecutor, ApiCallback callback) {
        return new ExecutorCallAdapterFactory(callbackExecutor, callback);
    }

    @Override
    public CallAdapter<?, ?> get(Type type, Annotation[] annotations, Retrofit retrofit) {
        final CallAdapter delegate = delegateFactory.get(type, annotations, retrofit);
        if (delegate == null) {
            // Null tells Retrofit this factory does not handle the return type, so it moves on to
            // the next registered factory.
            return null;
        }
        // Notifications from ExecutorCall are posted to the executor configured on the Retrofit
        // instance.
        final Executor executor = retrofit.callbackExecutor();
        return new ExecutorCallAdapter(delegate, executor, callback);
    }
}
