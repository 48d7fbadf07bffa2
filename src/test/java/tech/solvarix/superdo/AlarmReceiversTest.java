/*
 * Each of the four alarm receivers, called directly with a timeLeftInMin extra of 90, posts a
 * notification under id 1 whose text is checked and whose tap intent targets MainActivity.
 */
package tech.solvarix.superdo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiversTest {
    @Test
    public void eachReminderPostsNotificationOneThatOpensMainActivity() {
        Context context = RuntimeEnvironment.getApplication();
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The receivers are paired by index with the expected texts below.
        BroadcastReceiver[] receivers = {new DailyAlarmReceiver(), new HalfwayAlarmReceiver(),
                new TenMinBeforeAlarmReceiver(), new TimeUpAlarmReceiver()};
        // Only the halfway text uses the extra: 90 minutes is shown as "1h30min". The ten-minute
        // text is fixed and does not follow the extra.
        String[] texts = {"Let's organize the things to do today", "Are you on track? You have 1h30min left",
                "Are you on track? You have 10min left", "If done you can mark the task as completed."};

        for (int i = 0; i < receivers.length; i++) {
            // Every receiver gets the same intent; the extra is a long, so it must be put as 90L.
            receivers[i].onReceive(context, new Intent().putExtra("timeLeftInMin", 90L));

            // The count stays 1 after each receiver, because each posts under id 1 and replaces
            // the previous notification.
            assertEquals(1, shadowOf(notifications).size());
            Notification notification = shadowOf(notifications).getNotification(1);
            assertEquals(texts[i], notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            // The content intent may hold several saved intents; the last one is the screen it
            // opens.
            Intent[] opened = shadowOf(notification.contentIntent).getSavedIntents();
            assertEquals(MainActivity.class.getName(), opened[opened.length - 1].getComponent().getClassName());
        }
    }
}
