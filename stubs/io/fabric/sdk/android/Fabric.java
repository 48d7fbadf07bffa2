// Stand-in for Fabric's SDK entry point, which is not served here: it only remembers that it was
// started, with the kits it was given.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    private static boolean initialized;

    public static void with(Context context, Object... kits) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
