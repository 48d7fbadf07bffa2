/*
 * Robolectric tests of the task list screen cover how tasks are planned into the stored time
 * budget, the planned and unplanned screens, row texts, completing and undoing tasks, the
 * completion-ratio buckets, deletion, sharing, reminder alarms, analytics logs and banner ads.
 * Static helpers, also used by AddTaskActivityTest, seed the tasks table directly, read and write
 * the "superdo" preferences, lay out and collect list rows, and read Robolectric's log, alarm and
 * dialog shadows. Tasks are seeded and preferences set before start, because MainActivity plans
 * when it is created.
 */
package tech.solvarix.superdo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.g;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /** MainActivity's lists and the database helper are static: each test starts without them. */
    @Before
    public void resetStatics() throws Exception {
        // The planned and unplanned lists are static and would otherwise keep the previous test's
        // tasks.
        MainActivity.tasks.clear();
        MainActivity.unplannedTasks.clear();
        // The cached helper lives in a private static field named "instance", reachable only
        // through reflection.
        Field instance = TaskDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        if (instance.get(null) != null) {
            ((TaskDatabase) instance.get(null)).close();
            instance.set(null, null);
        }
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        // The same preference file the app reads, which holds totalDurationMin and the bias
        // ratios.
        return context().getSharedPreferences("superdo", Context.MODE_PRIVATE);
    }

    /** A row as AddTaskActivity.saveTask writes it, its id being its description. */
    static void insertTask(String description, int durationMin, int importance, int deadlineMin, long lastUpdateTimeMillis) {
        ContentValues values = new ContentValues();
        // The id is the description, so descriptions must be unique within a test; completed() and
        // updateTask look rows up by it.
        values.put("task_id", description);
        values.put("description", description);
        values.put("duration_min", durationMin);
        values.put("importance", importance);
        values.put("deadline_min", deadlineMin);
        values.put("completed", 0);
        values.put("deleted", 0);
        // The due time and the completion ratio are both counted from this time, so tests shift it
        // (30 s ahead, 2 min or 13 min back) to get exact minute results.
        values.put("last_update_time_millis", lastUpdateTimeMillis);
        TaskDatabase.insertTask("tasks", values, context());
    }

    static int completed(String taskId) {
        // Throws if no row has that id, since moveToFirst's result is not checked.
        Cursor cursor = TaskDatabase.getReadableDb(context()).rawQuery("select completed from tasks where task_id = ?", new String[]{taskId});
        cursor.moveToFirst();
        int completed = cursor.getInt(0);
        cursor.close();
        return completed;
    }

    static List<String> descriptions(List<Task> tasks) {
        List<String> descriptions = new ArrayList<>();
        for (Task task : tasks) {
            descriptions.add(task.description);
        }
        return descriptions;
    }

    /** The rows that the list shows once it is laid out. */
    static List<TaskViewHolder> rows(MainActivity activity) {
        // Idling runs the posted layout pass; only rows attached to the RecyclerView are returned,
        // so long lists need a tall screen or scrolling.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        List<TaskViewHolder> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add((TaskViewHolder) list.getChildViewHolder(list.getChildAt(i)));
        }
        return rows;
    }

    static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        // Messages are returned in the order they were logged under that tag.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    static List<ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    static String receiver(ScheduledAlarm alarm) {
        // Gives the class name relative to the package, with a leading dot, e.g.
        // ".DailyAlarmReceiver".
        return shadowOf(alarm.operation).getSavedIntent().getComponent().getShortClassName();
    }

    static List<String> receivers() {
        List<String> receivers = new ArrayList<>();
        for (ScheduledAlarm alarm : alarms()) {
            receivers.add(receiver(alarm));
        }
        // Sorting makes comparisons independent of the order in which alarms were set.
        receivers.sort(null);
        return receivers;
    }

    static String dialogTitle() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null when no dialog has been shown yet; the title view is appcompat's
        // alertTitle.
        return dialog == null ? null : ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString();
    }

    static MainActivity start() {
        // setup drives the activity through create, start and resume, so onResume work has already
        // run.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void startShowsPlannedScreenLogsNewThenReturningUserAndSetsDailyAlarmOnce() {
        MainActivity activity = start();

        // On the planned screen the total field is shown, and OK stays hidden until the total is
        // edited.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.totalDuration).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ok).getVisibility());
        assertTrue(activity.findViewById(R.id.adView).isShown());
        // The first event logged on the first start marks a new user.
        assertTrue(logs("Answers").get(0).startsWith("New User "));
        assertEquals(1, alarms().size());
        ScheduledAlarm daily = alarms().get(0);
        assertEquals(".DailyAlarmReceiver", receiver(daily));
        // The daily reminder repeats every day and first fires in hour 7.
        assertEquals(AlarmManager.INTERVAL_DAY, daily.interval);
        Calendar trigger = Calendar.getInstance();
        trigger.setTimeInMillis(daily.triggerAtTime);
        assertEquals(7, trigger.get(Calendar.HOUR_OF_DAY));

        // The log is cleared so that get(0) below is the second start's first event.
        ShadowLog.clear();
        // Preferences survive within the test, so the second start sees a returning user and does
        // not add a second daily alarm.
        start();

        assertTrue(logs("Answers").get(0).startsWith("Returning User "));
        assertEquals(1, alarms().size());
        assertEquals(daily.triggerAtTime, alarms().get(0).triggerAtTime);
    }

    @Test
    public void everyEventCarriesDeviceInfoAndAppEventsAreActivated() {
        MainActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.tellYourFriends);

        List<String> events = logs("Answers");
        // Each logged line is the event name, a space, then the attributes in braces; splitting on
        // " {" keeps only the name.
        assertEquals("Click on Tell Your Friends", events.get(events.size() - 1).split(" \\{")[0]);
        // Attributes appear in the order they were put, as CustomEvent keeps them in a
        // LinkedHashMap.
        assertTrue(events.contains("Resumed Session {Country=United States, Language=English, VersionName=1.0}"));
        for (String event : events) {
            // The event itself is the failure message, so a line without the three attributes is
            // named in the report.
            assertTrue(event, event.matches(".* \\{Country=.*, Language=.*, VersionName=1\\.0\\}"));
        }
        // App activation is logged under the application's package name.
        assertEquals("activateApp tech.solvarix.superdo", logs("AppEventsLogger").get(0));
    }

    @Test
    public void planOrdersByDeadlineThenImportanceAndMovesOverflowToUnplanned() {
        long now = System.currentTimeMillis();
        // Arguments are description, duration, importance, deadline in minutes (0 means none) and
        // last update time.
        insertTask("later deadline, must", 20, 1, 120, now);
        insertTask("want, deadline", 10, 2, 30, now);
        insertTask("sooner deadline, must", 20, 1, 60, now);
        insertTask("nice, no deadline", 5, 3, 0, now);
        insertTask("long must, no deadline", 50, 1, 0, now);
        insertTask("short must, no deadline", 10, 1, 0, now);
        // The budget is 60 minutes; cumulative planned time is 20, 40, 50, then 60 with the
        // 10-minute task, so reaching exactly the budget still counts as fitting.
        prefs().edit().putInt("totalDurationMin", 60).commit();

        start();

        // Tasks with a deadline come first: the two importance-1 tasks by deadline, then the
        // importance-2 task despite its earlier 30-minute deadline, then tasks without a deadline.
        assertEquals(List.of("sooner deadline, must", "later deadline, must", "want, deadline", "short must, no deadline"),
                descriptions(MainActivity.tasks));
        assertEquals(List.of("long must, no deadline", "nice, no deadline"), descriptions(MainActivity.unplannedTasks));
        // 20 + 20 + 10 + 10 + 50 + 5 = 115 minutes planned against 60.
        assertEquals("You should increase the time for all tasks by at least 55min", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void firstUncompletedTaskStaysPlannedAndCompletedTasksTakeNoTime() {
        long now = System.currentTimeMillis();
        insertTask("done already", 30, 1, 0, now);
        insertTask("too long", 200, 1, 0, now);
        insertTask("short", 5, 2, 0, now);
        // Marks the task completed the same way the app does, through TaskDatabase.updateTask.
        ContentValues done = new ContentValues();
        done.put("completed", 1);
        TaskDatabase.updateTask("tasks", done, context(), "done already");
        prefs().edit().putInt("totalDurationMin", 60).commit();

        start();

        // The completed task stays listed but uses no time, and the 200-minute task is planned
        // although it alone exceeds 60, as the first uncompleted task.
        assertEquals(List.of("done already", "too long"), descriptions(MainActivity.tasks));
        assertEquals(List.of("short"), descriptions(MainActivity.unplannedTasks));
        // The completed 30 minutes are not counted: 200 + 5 − 60 = 145 minutes, shown as 2h25min.
        assertEquals("You should increase the time for all tasks by at least 2h25min", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void listScreenAsksForTheTotalOnResumeWhileNoneIsStored() {
        insertTask("task", 30, 1, 0, System.currentTimeMillis());
        // No total is stored, yet the first setup shows no dialog.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(dialogTitle());

        // Only a later resume asks for the total.
        controller.pause().resume();

        assertEquals("How much time you got?", dialogTitle());
    }

    @Test
    public void okStoresTheEditedTotalFallingBackTo60AndPlansAgain() {
        long now = System.currentTimeMillis();
        insertTask("first", 30, 1, 0, now);
        insertTask("second", 40, 1, 0, now);
        prefs().edit().putInt("totalDurationMin", 180).commit();
        MainActivity activity = start();
        assertEquals(2, MainActivity.tasks.size());
        EditText totalDuration = (EditText) activity.findViewById(R.id.totalDuration);
        View ok = activity.findViewById(R.id.ok);

        // Typing into the total field makes OK visible; "0" is not accepted as a total.
        totalDuration.setText("0");
        assertEquals(View.VISIBLE, ok.getVisibility());
        ok.performClick();

        // A zero total falls back to 60, and the field is rewritten in formatted form.
        assertEquals(60, prefs().getInt("totalDurationMin", 0));
        assertEquals("1h00min", totalDuration.getText().toString());
        // Replanning with 60: 30 fits, 30 + 40 = 70 does not, so the second task moves to
        // unplanned.
        assertEquals(List.of("first"), descriptions(MainActivity.tasks));
        assertEquals(List.of("second"), descriptions(MainActivity.unplannedTasks));
    }

    @Test
    public void unplannedMenuOpensTheTasksThatDidNotFit() {
        long now = System.currentTimeMillis();
        insertTask("fits", 50, 1, 0, now);
        insertTask("does not fit", 50, 2, 0, now);
        // 50 fits in 60, and 50 + 50 = 100 does not, so one task is planned and the other
        // unplanned.
        prefs().edit().putInt("totalDurationMin", 60).commit();
        MainActivity planned = start();

        shadowOf(planned).clickMenuItem(R.id.unplanned);
        Intent intent = shadowOf(planned).getNextStartedActivity();
        // The unplanned screen is the same activity class, built from the intent the menu started.
        MainActivity unplanned = Robolectric.buildActivity(MainActivity.class, intent).setup().get();

        assertEquals(View.GONE, unplanned.findViewById(R.id.planToComplete).getVisibility());
        assertEquals(View.GONE, unplanned.findViewById(R.id.totalDuration).getVisibility());
        assertEquals(View.GONE, unplanned.findViewById(R.id.ok).getVisibility());
        assertTrue(((TextView) unplanned.findViewById(R.id.suggestion)).getText().toString().startsWith("Tasks are moved here"));
        // The unplanned screen's menu has no item leading to itself.
        assertNull(shadowOf(unplanned).getOptionsMenu().findItem(R.id.unplanned));
        List<TaskViewHolder> rows = rows(unplanned);
        assertEquals(1, rows.size());
        assertEquals("does not fit", rows.get(0).descriptionView.getText().toString());
    }

    @Test
    @Config(qualifiers = "h1000dp")
    public void rowShowsDurationDueTimeAndImportance() {
        long now = System.currentTimeMillis();
        // Half a minute ahead, so that the time the test takes does not round the minutes down.
        insertTask("due", 65, 1, 90, now + 30000);
        // A 1-minute deadline counted from 2 minutes ago has already passed.
        insertTask("past", 10, 2, 1, now - 120000);
        insertTask("open", 45, 3, 0, now);
        // The 600-minute budget holds all three tasks (65 + 10 + 45 = 120), so none is unplanned.
        prefs().edit().putInt("totalDurationMin", 600).commit();

        List<TaskViewHolder> rows = rows(start());

        assertEquals(3, rows.size());
        assertEquals("due", rows.get(0).descriptionView.getText().toString());
        assertEquals("Duration: 1h05min", rows.get(0).durationView.getText().toString());
        // 90 minutes from the last update is shown as 1h30min.
        assertEquals("Due in: 1h30min", rows.get(0).deadlineView.getText().toString());
        // Importance 1, 2 and 3 read Must do, Want to do and Nice to do.
        assertEquals("Must do", rows.get(0).importanceView.getText().toString());
        assertEquals("Due in: Past due", rows.get(1).deadlineView.getText().toString());
        assertEquals("Want to do", rows.get(1).importanceView.getText().toString());
        assertEquals("Duration: 45min", rows.get(2).durationView.getText().toString());
        assertEquals("Due in: Not set", rows.get(2).deadlineView.getText().toString());
        assertEquals("Nice to do", rows.get(2).importanceView.getText().toString());
    }

    @Test
    public void doneStrikesTheRowStoresTheRatioAndTappingTheDescriptionUndoes() {
        // Last updated 13 minutes ago, a 65-minute task completed now stores 13 / 65 = 0.2.
        insertTask("report", 65, 1, 0, System.currentTimeMillis() - 13 * 60000);
        TaskViewHolder row = rows(start()).get(0);

        row.doneButton.performClick();

        assertTrue((row.descriptionView.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals(View.GONE, row.durationView.getVisibility());
        assertEquals(View.GONE, row.doneButton.getVisibility());
        assertEquals(1, completed("report"));
        // 65 minutes falls in the 61–120 bucket, so the ratio is stored under "61-120bias".
        assertEquals(0.2f, prefs().getFloat("61-120bias", -1), 0.0001f);

        // Tapping the description of a completed row undoes the completion both on screen and in
        // the table.
        row.descriptionView.performClick();

        assertEquals(0, row.descriptionView.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);
        assertEquals(View.VISIBLE, row.durationView.getVisibility());
        assertEquals(View.VISIBLE, row.doneButton.getVisibility());
        assertEquals(0, completed("report"));
    }

    @Test
    public void doneStoresTheRatioUnderItsDurationBucket() {
        // Each duration sits on a bucket edge: 10 and 11, 60 and 61, 180 and 181 land in
        // neighbouring buckets.
        int[] durations = {10, 11, 60, 61, 180, 181};
        String[] keys = {"0-10bias", "11-30bias", "31-60bias", "61-120bias", "121-180bias", "181bias"};
        for (int i = 0; i < durations.length; i++) {
            insertTask("task " + i, durations[i], 1, 0, System.currentTimeMillis());
        }
        // The 1000-minute budget plans all six tasks (503 minutes in all).
        prefs().edit().putInt("totalDurationMin", 1000).commit();
        MainActivity activity = start();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);

        for (int i = 0; i < durations.length; i++) {
            // Scrolling and idling attach row i; findViewHolderForAdapterPosition returns null for
            // rows that are not laid out.
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            ((TaskViewHolder) list.findViewHolderForAdapterPosition(i)).doneButton.performClick();
            // The number of bias keys grows by one per click, so each duration lands in a bucket
            // none of the earlier ones used.
            assertEquals(durations[i] + " min", i + 1, prefs().getAll().keySet().stream().filter(key -> key.endsWith("bias")).count());
            assertTrue(durations[i] + " min", prefs().contains(keys[i]));
        }
    }

    @Test
    public void deleteIconRemovesTheTaskFromDatabaseAndList() {
        long now = System.currentTimeMillis();
        insertTask("keep", 10, 1, 0, now);
        insertTask("drop", 20, 1, 0, now);
        prefs().edit().putInt("totalDurationMin", 60).commit();
        MainActivity activity = start();

        // Deletes the second row, "drop".
        rows(activity).get(1).deleteView.performClick();

        assertEquals(List.of("keep"), descriptions(MainActivity.tasks));
        assertEquals(1, rows(activity).size());
        // The table keeps one row, so the task is removed from it rather than only flagged in the
        // deleted column.
        Cursor cursor = TaskDatabase.getReadableDb(context()).rawQuery("select task_id from tasks", null);
        assertEquals(1, cursor.getCount());
        cursor.close();
    }

    @Test
    public void tellYourFriendsOpensAShareChooser() {
        MainActivity activity = start();

        shadowOf(activity).clickMenuItem(R.id.tellYourFriends);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps an ACTION_SEND intent whose text is the recommendation message.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Superdo is the only app"));
    }

    @Test
    public void leavingTheListSetsTheCurrentTasksReminders() {
        // A 90-minute deadline counted from 30 seconds ahead, so whole minutes do not round down
        // below 90.
        insertTask("report", 30, 1, 90, System.currentTimeMillis() + 30000);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The expected offsets are measured from this elapsed-realtime reading, the clock the
        // trigger times are compared against; dividing by 60000 floors to whole minutes.
        long start = SystemClock.elapsedRealtime();

        // Reminders for the current task are set when the list is left.
        controller.pause();

        List<ScheduledAlarm> alarms = alarms();
        assertEquals(4, alarms.size());
        for (ScheduledAlarm alarm : alarms) {
            long inMin = (alarm.triggerAtTime - start) / 60000;
            switch (receiver(alarm)) {
                case ".HalfwayAlarmReceiver":
                    assertEquals(45, inMin);
                    // The halfway reminder fires at 45 minutes and carries the 90 − 45 = 45
                    // minutes left.
                    assertEquals(45, shadowOf(alarm.operation).getSavedIntent().getLongExtra("timeLeftInMin", 0));
                    break;
                case ".TenMinBeforeAlarmReceiver":
                    // Ten minutes before the 90-minute deadline.
                    assertEquals(80, inMin);
                    break;
                case ".TimeUpAlarmReceiver":
                    assertEquals(90, inMin);
                    break;
                default:
                    assertEquals(".DailyAlarmReceiver", receiver(alarm));
            }
        }
    }

    @Test
    public void remindersNeedMoreThanAMinuteAndTheTenMinuteOneMoreThanTen() {
        insertTask("soon", 30, 1, 1, System.currentTimeMillis());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();

        // With a 1-minute deadline, no reminder for the task is set; only the daily alarm is
        // scheduled.
        controller.pause();
        assertEquals(List.of(".DailyAlarmReceiver"), receivers());

        ContentValues values = new ContentValues();
        values.put("deadline_min", 5);
        TaskDatabase.updateTask("tasks", values, context(), "soon");
        // With a 5-minute deadline, halfway and time-up reminders are set but not the ten-minute
        // one, which needs more than 10 minutes. The changed deadline takes effect on this resume
        // and pause.
        controller.resume().pause();
        assertEquals(List.of(".DailyAlarmReceiver", ".HalfwayAlarmReceiver", ".TimeUpAlarmReceiver"), receivers());
    }

    @Test
    public void bannerAdsOfBothScreensLoadARequest() {
        start();
        // Building the add screen loads its own banner, which makes two banner requests together
        // with the list screen's.
        Robolectric.buildActivity(AddTaskActivity.class).setup();

        g interstitial = new g(context());
        interstitial.a("unit");
        interstitial.a(new AdRequest.Builder().build());

        // AdView.loadAd writes one "Banner ad request loaded" line to the "Ads" log per banner, so
        // the count is one per screen.
        assertEquals(2, logs("Ads").stream().filter(message -> message.startsWith("Banner ad request loaded")).count());
        assertTrue(logs("Ads").contains("Interstitial ad request loaded for unit; no ad is shown"));
    }
}
