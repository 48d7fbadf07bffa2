// Stand-in for the Answers analytics client, which is not served here: instead of sending an
// event it writes the event's name and attributes to the Android log under the tag "Answers".
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {
    private static final Answers instance = new Answers();

    public static Answers getInstance() {
        return instance;
    }

    public void logCustom(CustomEvent event) {
        Log.i("Answers", event.name + " " + event.attributes);
    }
}
