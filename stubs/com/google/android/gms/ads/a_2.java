// Stand-in for the ads SDK's ad listener, an ad service that is not rebuilt here.
package com.google.android.gms.ads;

public abstract class a_2 {
}
