// Stand-in for the ads SDK's internal preconditions, an ad service that is not rebuilt here.
package com.google.android.gms.common.internal;

public final class y {
    public static <T> T a(T reference, Object errorMessage) {
        if (reference == null) {
            throw new NullPointerException(String.valueOf(errorMessage));
        }
        return reference;
    }
}
