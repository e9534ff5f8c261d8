/*
 * Binds an O54jU0 and a long so that a later oesvTM call with an up0 passes all three to
 * O54jU0.access$700 and returns its result.
 */
package com.google.firebase.remoteconfig.internal;

import o.kp0;
import o.up0;

final class Crew0I implements kp0 {
    private final O54jU0 outer;
    private final long value;

    private Crew0I(O54jU0 outer, long value) {
        this.outer = outer;
        this.value = value;
    }

    public static kp0 xT5VKa(O54jU0 outer, long value) {
        return new Crew0I(outer, value);
    }

    @Override // o.kp0
    public Object oesvTM(up0 input) {
        try {
            return O54jU0.access$700(this.outer, this.value, input);
        } catch (Throwable e) {
            // Any throwable leaves this method unwrapped, because sneakyThrow casts it to an
            // unchecked type parameter.
            throw sneakyThrow(e);
        }
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
