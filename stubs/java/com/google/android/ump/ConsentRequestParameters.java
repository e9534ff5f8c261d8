/* Stand-in of the user consent SDK (a sign-in and ad service, not rebuilt here): see README. */
package com.google.android.ump;

public class ConsentRequestParameters {
    public static class Builder {
        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
