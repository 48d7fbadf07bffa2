// Stand-in for the ads SDK's internal logger, an ad service that is not rebuilt here: it writes to
// the Android log.
package com.google.android.gms.internal;

import android.util.Log;

public final class jn {
    public static void b(String message, Throwable throwable) {
        Log.w("Ads", message, throwable);
    }
}
