// Stand-in for the ads SDK's rewarded video listener, an ad service that is not rebuilt here.
package com.google.android.gms.ads.reward;

public interface c {
}
