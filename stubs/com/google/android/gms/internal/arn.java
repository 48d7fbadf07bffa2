// Stand-in for the ads SDK's internal interstitial manager, an ad service that is not rebuilt
// here: it takes the request and has no ad to show.
package com.google.android.gms.internal;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.a_2;
import com.google.android.gms.ads.reward.c;

public final class arn {
    private String adUnitId;

    public arn(Context context) {
    }

    public void a(AdRequest request) {
        Log.i("Ads", "Interstitial ad request loaded for " + adUnitId + "; no ad is shown");
    }

    public void a(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void a() {
        Log.i("Ads", "No interstitial ad to show");
    }

    // The listeners and flags have nothing to act on without an ad.
    public void a(a_2 adListener) {
    }

    public void a(aot clickListener) {
    }

    public void a(c rewardedVideoListener) {
    }

    public void a(boolean enabled) {
    }

    public void b(boolean enabled) {
    }
}
