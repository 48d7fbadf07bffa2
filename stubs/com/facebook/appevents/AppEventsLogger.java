// Stand-in for Facebook's app events logger, whose package does not resolve here and which would
// need an app id that the project lacks: the activation is written to the Android log.
package com.facebook.appevents;

import android.app.Application;
import android.util.Log;

public class AppEventsLogger {
    public static void activateApp(Application application) {
        Log.i("AppEventsLogger", "activateApp " + application.getPackageName());
    }
}
