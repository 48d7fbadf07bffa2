/*
 * On each broadcast, posts a fixed reminder notification through MainActivity.showNotification
 * that opens MainActivity when tapped.
 */
package tech.solvarix.superdo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DailyAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        MainActivity.showNotification("Superdo here to help you",
                "Let's organize the things to do today", context, new Intent(context, MainActivity.class));
    }
}
