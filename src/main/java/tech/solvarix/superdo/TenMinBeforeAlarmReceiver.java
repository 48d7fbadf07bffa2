/*
 * Posts the ten-minutes-left reminder that MainActivity.onPause schedules; tapping it opens
 * MainActivity.
 */
package tech.solvarix.superdo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class TenMinBeforeAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        MainActivity.showNotification("Superdo", "Are you on track? You have 10min left", context, new Intent(context, MainActivity.class));
    }
}
