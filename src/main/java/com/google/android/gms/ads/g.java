/*
 * Wraps an arn built from the given context and forwards every call to it unchanged. Ad requests
 * are unwrapped with request.a() before they are handed on.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.c;
import com.google.android.gms.common.internal.y;
import com.google.android.gms.internal.aot;
import com.google.android.gms.internal.arn;

public final class g {
    private final arn a;

    public g(Context context) {
        this.a = new arn(context);
        y.a(context, "Context cannot be null");
    }

    public final void a(AdRequest request) {
        this.a.a(request.a());
    }

    public final void a(a_2 adListener) {
        this.a.a(adListener);
        // A listener that also implements aot is registered a second time under that type. Passing
        // null clears the aot registration. A non-null listener that is not an aot leaves any
        // earlier aot registration in place.
        if (adListener != null && (adListener instanceof aot)) {
            this.a.a((aot) adListener);
        } else if (adListener == null) {
            this.a.a((aot) null);
        }
    }

    public final void a(String adUnitId) {
        this.a.a(adUnitId);
    }

    public final void a() {
        this.a.a();
    }

    public final void a(boolean enabled) {
        this.a.a(enabled);
    }

    public final void a(c listener) {
        this.a.a(listener);
    }

    public final void b(boolean enabled) {
        this.a.b(enabled);
    }
}
