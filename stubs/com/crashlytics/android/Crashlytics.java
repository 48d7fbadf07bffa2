// Stand-in for the Crashlytics kit, which is not served here: handed to Fabric.with, it does
// nothing else.
package com.crashlytics.android;

public class Crashlytics {
}
