/*
 * Binds a gFsrFo and a pA2nv1 so that a later call passes both to gFsrFo.access$200 and returns
 * its result, for running on an executor as a Callable.
 */
package com.google.firebase.remoteconfig.internal;

import java.util.concurrent.Callable;

final class Zyajjs implements Callable {
    private final gFsrFo outer;
    private final pA2nv1 argument;

    private Zyajjs(gFsrFo outer, pA2nv1 argument) {
        this.outer = outer;
        this.argument = argument;
    }

    public static Callable oesvTM(gFsrFo outer, pA2nv1 argument) {
        return new Zyajjs(outer, argument);
    }

    @Override // java.util.concurrent.Callable
    public Object call() {
        try {
            return gFsrFo.access$200(this.outer, this.argument);
        } catch (Throwable e) {
            // Any throwable, checked or not, leaves call unwrapped, because sneakyThrow casts it
            // to an unchecked type parameter.
            throw sneakyThrow(e);
        }
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
