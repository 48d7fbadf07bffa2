// Stand-in for the ads SDK's ad request, an ad service that is not rebuilt here: it carries
// nothing.
package com.google.android.gms.ads;

public class AdRequest {
    /** The request in the form the ad managers take: the stand-in hands on itself. */
    public AdRequest a() {
        return this;
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
