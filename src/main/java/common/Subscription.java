/*
 * A one-way cancel flag: once set, it is never cleared.
 */
package common;

/**
 * The handle of a subscribed AsyncChain: once disposed, what is still pending of the chain does
 * not run.
 */
public class Subscription {
    /**
     * volatile, so a dispose made on one thread is seen by the executor threads that check it.
     */
    private volatile boolean disposed;

    public void dispose() {
        disposed = true;
    }

    public boolean isDisposed() {
        return disposed;
    }
}
