// Stand-in for the ads SDK's video controller, an ad service that is not rebuilt here.
package com.google.android.gms.ads;

public final class i {
}
