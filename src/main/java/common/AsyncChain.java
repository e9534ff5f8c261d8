/*
 * Runs one Callable on a chosen executor and hands its outcome to another: fromCallable wraps the
 * work, subscribeOn and observeOn set the executors, and subscribe starts it and returns a
 * Subscription that both steps check. Both executors default to running inline, so a bare chain
 * blocks in subscribe. The callable's return value is dropped; only a thrown Exception is passed
 * on.
 */
package common;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

/**
 * A callable that runs on the executor given to subscribeOn; its end is delivered on the one given
 * to observeOn. Without either, that step runs on the calling thread.
 */
public class AsyncChain<T> {
    private final Callable<T> callable;
    /**
     * Runnable::run executes the task on whichever thread calls execute.
     */
    private Executor workExecutor = Runnable::run;
    private Executor resultExecutor = Runnable::run;

    private AsyncChain(Callable<T> callable) {
        this.callable = callable;
    }

    public static <T> AsyncChain<T> fromCallable(Callable<T> callable) {
        return new AsyncChain<>(callable);
    }

    public AsyncChain<T> subscribeOn(Executor executor) {
        this.workExecutor = executor;
        return this;
    }

    public AsyncChain<T> observeOn(Executor executor) {
        this.resultExecutor = executor;
        return this;
    }

    /**
     * Starts the chain. The result is dropped; a failure of the callable is thrown again where the
     * end is delivered, unless the subscription was disposed by then.
     */
    public Subscription subscribe() {
        Subscription subscription = new Subscription();
        workExecutor.execute(() -> {
            // A dispose that comes before the work starts skips the callable altogether.
            if (subscription.isDisposed()) return;
            Exception failure = null;
            try {
                callable.call();
            } catch (Exception e) {
                failure = e;
            }
            // The failure is copied into an effectively final local so that the delivery lambda
            // can capture it.
            Exception end = failure;
            resultExecutor.execute(() -> {
                // A success delivers nothing; a failure is wrapped in a RuntimeException and
                // thrown on the result executor's thread.
                if (end != null && !subscription.isDisposed()) throw new RuntimeException(end);
            });
        });
        return subscription;
    }
}
