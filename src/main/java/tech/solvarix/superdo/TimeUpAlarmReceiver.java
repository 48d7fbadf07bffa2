/*
 * Posts the reminder for a task's due time, scheduled by MainActivity.onPause; tapping it opens
 * MainActivity.
 */
package tech.solvarix.superdo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class TimeUpAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        MainActivity.showNotification("Superdo", "If done you can mark the task as completed.", context, new Intent(context, MainActivity.class));
    }
}
