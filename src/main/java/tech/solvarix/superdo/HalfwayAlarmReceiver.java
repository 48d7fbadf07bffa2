/*
 * On each broadcast, posts a notification with the time left, read from the long extra
 * "timeLeftInMin" and formatted with AddTaskActivity.formatDuration. The extra defaults to 0,
 * which shows as "0min", and tapping the notification opens MainActivity.
 */
package tech.solvarix.superdo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Locale;

public class HalfwayAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        MainActivity.showNotification("Superdo",
                String.format(Locale.US, "Are you on track? You have %s left", AddTaskActivity.formatDuration(intent.getLongExtra("timeLeftInMin", 0))), context, new Intent(context, MainActivity.class));
    }
}
