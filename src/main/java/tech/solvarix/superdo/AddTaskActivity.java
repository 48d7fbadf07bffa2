/*
 * Lets the user create a task or edit an existing one from a description, a duration, an optional
 * deadline and an importance picked from a popup menu. saveTask validates the fields, converts the
 * durations to minutes with parseDuration, and either inserts a new row or updates the one named
 * by the taskId extra in TaskDatabase. Edit mode is switched on in onResume whenever the launching
 * intent carries a taskId. The static duration helpers are shared with the alarm receivers. The
 * done button asks for the total time available, stores it in shared preferences and then closes
 * the screen.
 */
package tech.solvarix.superdo;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Locale;
import java.util.Scanner;
import java.util.UUID;

public class AddTaskActivity extends AppCompatActivity {
    private AdView adView;
    /**
     * Set in onResume. It decides whether saveTask updates an existing row or inserts a new one,
     * and whether addTask closes the screen afterwards.
     */
    private boolean editing = false;
    /**
     * 0 means no importance has been chosen yet; onPriority sets it to 1, 2 or 3.
     */
    private int importance = 0;


    // Parses durations such as "2h30min", "2h" or "45" into minutes
    public static int parseDuration(String duration) {
        // Only spaces are stripped, so "2 h 30 min" becomes "2h30min". Non-numeric input such as
        // "abc" makes nextInt throw; that is logged and the method returns 0.
        duration = duration.trim().replaceAll(" ", "");
        String minutesString = "";
        int timeInMin = 0;

        try {
            if (duration.contains("h")) {
                // Splitting on "h" turns "2h30min" into the tokens "2" and "30min", which gives 2
                // * 60 = 120 plus the remainder still to parse. For "2h" there is no second token,
                // so the minutes string stays empty.
                Scanner scanningHours = new Scanner(duration);
                scanningHours.useDelimiter("h");
                try {
                    timeInMin = scanningHours.nextInt() * 60;
                    if (scanningHours.hasNext()) {
                        minutesString = scanningHours.next();
                    }
                } catch (Exception ex) {
                    Log.d("superdo", ex.getMessage());
                } finally {
                    scanningHours.close();
                }
            } else {
                minutesString = duration;
            }

            Scanner scannerMinutes = new Scanner(minutesString);
            try {
                // With "m" as the delimiter, "30min" yields "30" first, so 30 is added for a total
                // of 150. Without an "m", "45" is read with the default whitespace delimiter.
                if (minutesString.contains("m")) {
                    scannerMinutes.useDelimiter("m");
                }
                // An empty minutes string has no token, so hours-only input like "2h" returns 120.
                if (scannerMinutes.hasNext()) {
                    timeInMin += scannerMinutes.nextInt();
                }
            } catch (Exception ex) {
                Log.d("superdo", ex.getMessage());
            } finally {
                scannerMinutes.close();
            }
        } catch (Exception ex) {
            Log.d("superdo", ex.getMessage());
        }

        return timeInMin;
    }

    /**
     * 45 gives "45min", and 125 gives "2h05min" because minutes are zero-padded whenever hours are
     * shown.
     */
    public static String formatDuration(long timeInMin) {
        long hours = timeInMin / 60;
        long minutes = timeInMin % 60;

        if (hours == 0) {
            return String.format(Locale.US, "%dmin", minutes);
        } else {
            return String.format(Locale.US, "%dh%02dmin", hours, minutes);
        }
    }

    public static void showTotalDurationDialog(final Context context, final EditText durationField, final Activity activity) {
        View prompt = LayoutInflater.from(context).inflate(R.layout.prompt, null);
        final EditText totalTimeInput = prompt.findViewById(R.id.totalDuration);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The dialog cannot be cancelled, so OK is the only way to dismiss it, and OK always saves
        // a value and finishes the activity.
        builder.setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String totalTimeString = totalTimeInput.getText().toString();
                        int totalTimeInMin;
                        // Falls back to three hours when nothing usable was entered
                        if (!TextUtils.isEmpty(totalTimeString) && parseDuration(totalTimeString) != 0) {
                            totalTimeInMin = parseDuration(totalTimeString);
                        } else {
                            totalTimeInMin = 180;
                        }
                        // durationField is null when called from imDone, so only the preference is
                        // written then.
                        if (durationField != null) {
                            durationField.setText(formatDuration(totalTimeInMin));
                        }
                        // commit() writes the value synchronously, so it is saved before the
                        // activity finishes on the next line.
                        context.getSharedPreferences("superdo", Context.MODE_PRIVATE).edit()
                                .putInt("totalDurationMin", totalTimeInMin).commit();

                        activity.finish();
                    }
                })
                .setTitle("How much time you got?")
                .setMessage("Enter how much time left you got to complete all the tasks")
                .setView(prompt);
        builder.create().show();
    }

    public void addTask(View view) {
        // In edit mode a successful save closes the screen. When adding, the text fields are
        // cleared for the next entry, while the chosen importance is kept.
        if (saveTask()) {
            if (editing) {
                Toast.makeText(this, "Task updated", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            Toast.makeText(this, "Task added", Toast.LENGTH_SHORT).show();
            ((EditText) findViewById(R.id.descriptionEdit)).setText("");
            ((EditText) findViewById(R.id.durationEdit)).setText("");
            ((EditText) findViewById(R.id.deadlineEdit)).setText("");
        }
    }

    public void imDone(View view) {
        showTotalDurationDialog(this, null, this);
    }

    /**
     * Returns false and shows a toast at the first missing field, checked in this order:
     * description, duration, importance. Nothing is written in that case.
     */
    public boolean saveTask() {
        String description = ((EditText) findViewById(R.id.descriptionEdit)).getText().toString();
        if (TextUtils.isEmpty(description)) {
            Toast.makeText(this, "A task with no name!? Good luck with that", Toast.LENGTH_LONG).show();
            return false;
        }

        String duration = ((EditText) findViewById(R.id.durationEdit)).getText().toString();
        if (TextUtils.isEmpty(duration)) {
            Toast.makeText(this, "Superdo can't function without your estimated task duration. Put your best guess", Toast.LENGTH_LONG).show();
            return false;
        }

        if (importance == 0) {
            Toast.makeText(this, "How important is it?", Toast.LENGTH_LONG).show();
            return false;
        }

        String deadline = ((EditText) findViewById(R.id.deadlineEdit)).getText().toString();
        if (TextUtils.isEmpty(deadline)) {
            // An empty deadline becomes "0", which parseDuration turns into 0 minutes.
            deadline = "0";
        }

        ContentValues taskValues = new ContentValues();
        taskValues.put("description", description);

        int durationInMin = parseDuration(duration);
        // Unparseable durations give 0, so the stored duration is never below one minute.
        if (durationInMin < 1) {
            durationInMin = 1;
        }
        taskValues.put("duration_min", durationInMin);
        taskValues.put("deadline_min", parseDuration(deadline));
        taskValues.put("importance", importance);
        taskValues.put("last_update_time_millis", System.currentTimeMillis());


        // New rows get a random UUID and start as not completed and not deleted. Updates leave
        // those three columns untouched and match the row by the taskId extra.
        if (!editing) {
            taskValues.put("task_id", UUID.randomUUID().toString());
            taskValues.put("completed", 0);
            taskValues.put("deleted", 0);
            TaskDatabase.insertTask("tasks", taskValues, this);
        } else {
            String taskId = getIntent().getStringExtra("taskId");
            TaskDatabase.updateTask("tasks", taskValues, this, taskId);
        }

        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_task);

        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    public void onPriority(final View anchor) {
        PopupMenu popup = new PopupMenu(this, anchor);
        popup.getMenuInflater().inflate(R.menu.priority_menu, popup.getMenu());
        popup.show();
        // The listener is attached after show(), which still works because it only runs once the
        // user taps an item.
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Each choice sets both the button label and the importance level that saveTask
                // requires to be non-zero.
                switch (item.getItemId()) {
                    case R.id.mustDo:
                        ((Button) anchor).setText("Must Do");
                        importance = 1;
                        break;
                    case R.id.wantTo:
                        ((Button) anchor).setText("Really Want To Do");
                        importance = 2;
                        break;
                    case R.id.niceTo:
                        ((Button) anchor).setText("Nice To Do");
                        importance = 3;
                        break;
                }
                return true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, so the fields are refilled from the intent extras each time
        // the screen comes back to the foreground.
        if (getIntent().hasExtra("taskId")) {
            editing = true;
            ((EditText) findViewById(R.id.descriptionEdit)).setText(getIntent().getStringExtra("description"));
            ((EditText) findViewById(R.id.durationEdit)).setText(getIntent().getStringExtra("duration"));
            ((EditText) findViewById(R.id.deadlineEdit)).setText(getIntent().getStringExtra("deadline"));

            ((Button) findViewById(R.id.addTask)).setText("Update Task");
            // In edit mode the done button is hidden, so the total-time dialog cannot be reached
            // from here.
            findViewById(R.id.done).setVisibility(View.GONE);
        }
    }
}
