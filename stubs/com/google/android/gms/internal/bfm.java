// Stand-in for the ads SDK's internal class marker annotation, an ad service that is not rebuilt
// here.
package com.google.android.gms.internal;

public @interface bfm {
}
