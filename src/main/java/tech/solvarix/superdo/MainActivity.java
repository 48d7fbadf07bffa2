/*
 * Runs the task screen in one of two modes: planned, or unplanned when started with the
 * "unplanned" extra. Each resume reloads undeleted tasks from TaskDatabase into the static tasks
 * list in plan order. It then moves uncompleted tasks that overflow the user's stored time budget
 * into the static unplannedTasks list, and TaskAdapter shows one list or the other depending on
 * the mode. Pausing schedules up to three alarms for the first uncompleted planned task, and the
 * shown receivers turn them into notifications through showNotification.
 */
package tech.solvarix.superdo;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class MainActivity extends AppCompatActivity {
    /**
     * Shared by every instance of this activity and by TaskAdapter. loadTasks fills it and
     * onResume trims it, so after each resume it holds the planned tasks, completed ones included.
     */
    public static List<Task> tasks = new ArrayList<>();
    /**
     * Uncompleted tasks that did not fit the time budget in the last onResume; cleared and rebuilt
     * on each resume.
     */
    public static List<Task> unplannedTasks = new ArrayList<>();
    /**
     * Its activity field is set in onCreate before the RecyclerView binds any row.
     */
    public TaskAdapter adapter = new TaskAdapter();
    private SharedPreferences prefs;
    private AdView adView;

    /**
     * Adds the default locale's country and language, both named in US English, plus a fixed
     * version name, then returns the same event so it can be chained.
     */
    public static CustomEvent addDeviceInfo(CustomEvent event, Context context) {
        event
                .putCustomAttribute("Country", Locale.getDefault().getDisplayCountry(Locale.US))
                .putCustomAttribute("Language", Locale.getDefault().getDisplayLanguage(Locale.US))
                .putCustomAttribute("VersionName", "1.0");
        return event;
    }

    /**
     * Opens the system share chooser with a plain-text subject and a promotional message.
     */
    public static void shareApp(Activity activity) {
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Get things done with the smartest to do list AI");
        shareIntent.putExtra(Intent.EXTRA_TEXT, "Superdo is the only app with AI built-in to help you organize your tasks for you. The smartest to do list app that is machine learning powered. Give it your tasks and it will tell you how to get them done in the most effective way. Try Superdo now! https://play.google.com/store/apps/details?id=tech.solvarix.superdo");
        activity.startActivity(Intent.createChooser(shareIntent, "Tell your friends via"));
    }

    /**
     * Starts Crashlytics through Fabric when it is not yet initialized, so callers need not do it
     * first, then logs the named custom event with the device attributes from addDeviceInfo.
     */
    public static void logAnalyticsEvent(String event, Context context) {
        if (!Fabric.isInitialized()) {
            Fabric.with(context, new Crashlytics());
        }

        CustomEvent superdoEvent = addDeviceInfo(new CustomEvent(event), context);
        Answers.getInstance().logCustom(superdoEvent);
    }

    /**
     * Posts a notification that plays the default sound and dismisses itself when tapped; the tap
     * opens resultIntent on top of MainActivity's declared parent stack. Every call uses
     * notification id 1, so a new notification replaces the previous one instead of adding
     * another.
     */
    public static void showNotification(String title, String text, Context context, Intent resultIntent) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentTitle(title);
        builder.setContentText(text);
        builder.setAutoCancel(true);
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(resultIntent);
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(resultPendingIntent);
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNotificationManager != null) {
            mNotificationManager.notify(1, builder.build());
        }
    }

    public void scheduleDailyAlarm(Context context) {
        //schedule daily alarm if not already scheduled.
        Intent intent = new Intent(context, DailyAlarmReceiver.class);
        // FLAG_NO_CREATE returns null when no matching broadcast PendingIntent exists, so a
        // non-null result means the daily alarm was already set and it is left as it is.
        boolean alarmUp = (PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_NO_CREATE) != null);

        if (!alarmUp) {
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(System.currentTimeMillis());
                // Called at 15:42, the first trigger is 07:00 tomorrow.
                calendar.set(Calendar.HOUR_OF_DAY, 7);//daily alarm at 7am
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                // Moves a time that has already passed today to tomorrow, so the first trigger is
                // never in the past.
                if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
                    calendar.add(Calendar.DAY_OF_MONTH, 1);
                }

                // An inexact repeating alarm lets the system batch the daily wakeup, so delivery
                // may drift from the set hour.
                alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP,
                        calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
            }
        }
    }

    /**
     * Appends each result row to the static tasks list, reading columns by name, and does not
     * clear the list first. Callers clear it themselves and then run several queries in sequence
     * to build one combined ordering.
     */
    public void loadTasks(String query, SQLiteDatabase db) {
        Cursor data = db.rawQuery(query, null);

        while (data.moveToNext()) {
            Task task = new Task();
            task.taskId = data.getString(data.getColumnIndex("task_id"));
            task.importance = data.getInt(data.getColumnIndex("importance"));
            task.description = data.getString(data.getColumnIndex("description"));
            task.deadlineMin = data.getInt(data.getColumnIndex("deadline_min"));
            task.durationMin = data.getInt(data.getColumnIndex("duration_min"));
            task.completed = data.getInt(data.getColumnIndex("completed"));
            task.lastUpdateTimeMillis = data.getLong(data.getColumnIndex("last_update_time_millis"));

            tasks.add(task);
        }

        data.close();
    }

    /**
     * Rebuilds tasks in six passes so that list order is plan order. Tasks with a deadline come
     * first, grouped by importance 1, 2 then 3, each group sorted by absolute due time (last
     * update in ms plus deadline minutes times 60000). Tasks without a deadline follow, grouped
     * the same way and sorted shortest first. As a result, a deadline task of importance 3 comes
     * before a no-deadline task of importance 1.
     */
    public void reloadTasks() {
        SQLiteDatabase db = TaskDatabase.getReadableDb(this);

        // Cleared here because loadTasks only appends.
        tasks.clear();

        //Select all tasks with assigned deadlines from db
        //Order them by deadlines
        String query = "select * from tasks where deleted = 0 and deadline_min != 0 and importance = 1 order by last_update_time_millis + (deadline_min*60000) asc ";
        loadTasks(query, db);

        query = "select * from tasks where deleted = 0 and deadline_min !=0  and importance = 2 order by last_update_time_millis + (deadline_min*60000) asc ";
        loadTasks(query, db);

        query = "select * from tasks where deleted = 0 and deadline_min !=0 and importance = 3 order by last_update_time_millis + (deadline_min*60000) asc";
        loadTasks(query, db);

        //Select all tasks without assigned deadlines from db
        //Order them by required duration, shortest first
        query = "select * from tasks where deleted = 0 and deadline_min = 0 and importance = 1 order by duration_min asc";
        loadTasks(query, db);

        query = "select * from tasks where deleted = 0 and deadline_min = 0 and importance = 2 order by duration_min asc";
        loadTasks(query, db);

        query = "select * from tasks where deleted = 0 and deadline_min = 0 and importance = 3 order by duration_min asc";
        loadTasks(query, db);

        db.close();
    }

    /**
     * Handles the ok button beside the total-duration field. It parses the field, turns a zero or
     * negative result into 60 minutes and stores it as the budget. It then rewrites the field in
     * formatted form, hides the button and keyboard, and calls onResume so the plan is recomputed
     * with the new budget.
     */
    public void ok(View view) {
        EditText totalDuration = findViewById(R.id.totalDuration);
        long durationMin = AddTaskActivity.parseDuration(totalDuration.getText().toString());

        if (durationMin <= 0) {
            durationMin = 60;
        }

        // Stored as whole minutes under the key that onResume reads back.
        prefs.edit().putInt("totalDurationMin", (int) durationMin).commit();
        totalDuration.setText(AddTaskActivity.formatDuration(durationMin));
        totalDuration.clearFocus();
        view.setVisibility(View.GONE);
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(totalDuration.getWindowToken(), 0);
        }

        onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);

        // Crashlytics is started here, before any of the analytics calls below.
        Fabric.with(this, new Crashlytics());

        AppEventsLogger.activateApp(getApplication());

        // Runs on every creation; scheduleDailyAlarm itself skips scheduling when the alarm
        // already exists.
        scheduleDailyAlarm(this);

        MobileAds.initialize(this, "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");
        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // The same preferences file also holds the budget, the launch flag and the duration bias
        // ratios that TaskAdapter writes.
        prefs = getSharedPreferences("superdo", MODE_PRIVATE);

        // The flag reads false only until the write below, so the first creation logs a new user
        // and each later one logs a returning user.
        boolean firstLaunch = prefs.getBoolean("firstLaunch", false);

        if (!firstLaunch) {
            logAnalyticsEvent("New User", this);
        } else {
            logAnalyticsEvent("Returning User", this);
        }

        prefs.edit().putBoolean("firstLaunch", true).apply();

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter.activity = this;
        recyclerView.setAdapter(adapter);

        // In unplanned mode the budget controls are hidden and the hint text explains why the
        // listed tasks are here.
        if (getIntent().hasExtra("unplanned")) {
            findViewById(R.id.planToComplete).setVisibility(View.GONE);
            findViewById(R.id.totalDuration).setVisibility(View.GONE);
            TextView suggestion = findViewById(R.id.suggestion);
            suggestion.setText("Tasks are moved here when Superdo calculates that you will not have enough time to complete them.");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // Each mode inflates its own menu resource.
        if (getIntent().hasExtra("unplanned")) {
            getMenuInflater().inflate(R.menu.unplanned_menu, menu);
        } else {
            getMenuInflater().inflate(R.menu.planned_menu, menu);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.add:
                logAnalyticsEvent("Click on Add Task", this);
                startActivity(new Intent(this, AddTaskActivity.class));
                return true;
            case R.id.unplanned:
                logAnalyticsEvent("Click on Unplanned", this);

                // Opens a second instance of this activity in unplanned mode; both instances share
                // the static task lists.
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("unplanned", true);
                startActivity(intent);
                return true;
            case R.id.tellYourFriends:
                logAnalyticsEvent("Click on Tell Your Friends", this);

                shareApp(this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Finds the first uncompleted task in plan order. If more than a minute remains before it is
     * due, it sets halfway, ten-minutes-before and time's-up alarms on the elapsed-realtime clock.
     * Example: with 40 minutes left, alarms fire 20, 30 and 40 minutes from now, and the halfway
     * intent carries timeLeftInMin 20. With 8 minutes left, the ten-minute alarm is skipped.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (!tasks.isEmpty()) {
            //set alarms for the first uncompleted task
            Task currentTask = null;

            for (Task task : tasks) {
                if (task.completed != 1) {
                    currentTask = task;
                    break;
                }
            }

            if (currentTask != null) {
                long deadlineMillis = currentTask.deadlineMin * 60l * 1000l;
                // For a task with no deadline, deadlineMillis is 0, so timeLeft is the last update
                // time minus now and fails the check below unless that time lies in the future.
                long timeLeft = currentTask.lastUpdateTimeMillis + deadlineMillis - System.currentTimeMillis();

                if (timeLeft > 60000l) {
                    Intent halfwayAlarmIntent = new Intent(this, HalfwayAlarmReceiver.class);
                    halfwayAlarmIntent.putExtra("timeLeftInMin", timeLeft / 2 / 60000l);

                    Intent tenMinBeforeAlarmIntent = new Intent(this, TenMinBeforeAlarmReceiver.class);

                    Intent timeIsUpAlarmIntent = new Intent(this, TimeUpAlarmReceiver.class);

                    // The three intents target different receiver classes, so they are distinct
                    // PendingIntents even though all use request code 0. FLAG_UPDATE_CURRENT
                    // refreshes the halfway extra when a matching one already exists.
                    PendingIntent halfwayPendingIntent = PendingIntent.getBroadcast(this, 0, halfwayAlarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                    PendingIntent tenMinBeforePendingIntent = PendingIntent.getBroadcast(this, 0, tenMinBeforeAlarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                    PendingIntent timeIsUpPendingIntent = PendingIntent.getBroadcast(this, 0, timeIsUpAlarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                    AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                    // Setting an alarm with an existing PendingIntent replaces that earlier alarm,
                    // so repeated pauses move these alarms instead of piling up new ones.
                    if (alarmManager != null) {
                        //set halfway alarm
                        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + timeLeft / 2, halfwayPendingIntent);

                        //set 10min before alarm
                        if (timeLeft > 10 * 60 * 1000) {
                            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + (timeLeft - 10 * 60 * 1000), tenMinBeforePendingIntent);
                        }

                        //set time's up alarm
                        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + timeLeft, timeIsUpPendingIntent);
                    }
                }
            }
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        // Hides the ok button after resume, because setting the field's text in onResume fires the
        // TextWatcher that shows it.
        findViewById(R.id.ok).setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 0 means no budget has been stored yet.
        int totalDurationMin = prefs.getInt("totalDurationMin", 0);

        // This check sees tasks as left by the previous load, because reloadTasks runs further
        // down in this method.
        if (totalDurationMin == 0 && !tasks.isEmpty() && !getIntent().hasExtra("unplanned")) {
            AddTaskActivity.showTotalDurationDialog(this, findViewById(R.id.totalDuration), this);
        }

        adapter.notifyDataSetChanged();

        EditText totalDurationEt = findViewById(R.id.totalDuration);
        // Any edit to the field shows the ok button, so the user can confirm the new budget
        // through ok().
        totalDurationEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                findViewById(R.id.ok).setVisibility(View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        findViewById(R.id.ok).setVisibility(View.GONE);
        // setText fires onTextChanged above and makes the ok button visible again; the hide at the
        // end of this method undoes that.
        totalDurationEt.setText(AddTaskActivity.formatDuration(totalDurationMin));

        logAnalyticsEvent("Resumed Session", this);

        //Tasks that don't fit into the total duration are moved to the unplanned tasks

        reloadTasks();

        unplannedTasks.clear();

        if (!tasks.isEmpty()) {
            int durationMinSum = 0;
            boolean isFirstTask = true;
            boolean hasUnplannedTasks = false;

            // Walks uncompleted tasks in plan order while keeping a running sum of their
            // durations. The first one always stays planned. Any later one whose running sum
            // exceeds the budget moves to unplannedTasks, and moved tasks still add to the sum.
            // Example with a 60-minute budget and durations 30, 20, 25, 5: the sums are 30, 50, 75
            // and 80, so the last two tasks move and the shortfall is 20.
            for (Task task : tasks) {
                if (task.completed == 1) {
                    continue;
                }

                durationMinSum += task.durationMin;

                if (isFirstTask) {
                    //always add the first task to the planned tasks
                    isFirstTask = false;
                } else if (durationMinSum > totalDurationMin) {
                    hasUnplannedTasks = true;
                    unplannedTasks.add(task);
                }
            }

            // Completed tasks are skipped by the loop, so they stay in tasks and still show in the
            // planned list.
            tasks.removeAll(unplannedTasks);

            if (hasUnplannedTasks) {
                // The shortfall is the full running sum of uncompleted durations minus the budget.
                int needMoreMin = durationMinSum - totalDurationMin;
                Toast.makeText(this, String.format("You should increase the time for all tasks by at least %s", AddTaskActivity.formatDuration(needMoreMin)), Toast.LENGTH_LONG).show();
            }
        }

        findViewById(R.id.ok).setVisibility(View.GONE);
    }
}
