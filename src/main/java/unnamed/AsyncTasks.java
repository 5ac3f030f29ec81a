/*
 * Turns blocking work into an RxJava Observable that emits one value.
 */
package unnamed;

import java.util.concurrent.Callable;

import rx.Observable;
import rx.Scheduler;

/**
 * Runs a piece of blocking work as an Observable.
 */
public class AsyncTasks {

    /**
     * The callable runs on workScheduler when subscribed and its single result (or error) is
     * delivered on deliverScheduler.
     */
    public static <T> Observable<T> fromCallable(Callable<T> callable, Scheduler workScheduler,
                                                 Scheduler deliverScheduler) {
        // Nothing runs until subscription; subscribeOn moves the call off the caller's thread, and
        // observeOn hands the result or error to the delivering scheduler.
        return Observable.fromCallable(callable)
                .subscribeOn(workScheduler)
                .observeOn(deliverScheduler);
    }
}
