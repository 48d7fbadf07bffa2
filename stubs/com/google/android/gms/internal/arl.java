// Stand-in for the ads SDK's internal banner manager, an ad service that is not rebuilt here: it
// keeps the listener, sizes and ad unit id that the banner view sets.
package com.google.android.gms.internal;

import com.google.android.gms.ads.a_2;
import com.google.android.gms.ads.d;

public final class arl {
    private a_2 adListener;
    private d[] adSizes;
    private String adUnitId;

    public void a(a_2 adListener) {
        this.adListener = adListener;
    }

    public void a(d[] adSizes) {
        this.adSizes = adSizes;
    }

    public void a(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public a_2 b() {
        return adListener;
    }

    public d c() {
        return adSizes == null ? null : adSizes[0];
    }

    public String e() {
        return adUnitId;
    }
}
