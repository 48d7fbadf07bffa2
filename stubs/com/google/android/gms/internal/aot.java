// Stand-in for the ads SDK's internal ad click listener, an ad service that is not rebuilt here.
package com.google.android.gms.internal;

public interface aot {
}
