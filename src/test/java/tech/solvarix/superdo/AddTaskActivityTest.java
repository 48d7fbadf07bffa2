/*
 * Robolectric tests drive the add and edit task form through its views, then check the toasts it
 * shows, the rows it writes to the tasks table and the total it stores in shared preferences.
 * Small helpers type into fields, pick an item from the priority popup, answer the total-time
 * dialog and read the tasks table back. The seeding, preference and dialog helpers come from
 * MainActivityTest, whose reset runs before every test here too.
 */
package tech.solvarix.superdo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tech.solvarix.superdo.MainActivityTest.context;
import static tech.solvarix.superdo.MainActivityTest.dialogTitle;
import static tech.solvarix.superdo.MainActivityTest.insertTask;
import static tech.solvarix.superdo.MainActivityTest.prefs;
import static tech.solvarix.superdo.MainActivityTest.rows;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddTaskActivityTest {
    @Before
    public void resetStatics() throws Exception {
        // Runs MainActivityTest's reset, which clears MainActivity's static task lists and closes
        // and drops the cached TaskDatabase instance; without it, tasks and the open database
        // helper would outlive the test that made them.
        new MainActivityTest().resetStatics();
    }

    /**
     * Replaces the whole text of the EditText with the given id; a ClassCastException follows if
     * that view is not an EditText.
     */
    static void type(AddTaskActivity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    static String text(AddTaskActivity activity, int view) {
        // Works for any TextView subclass, so it reads buttons (the addTask label) as well as edit
        // fields.
        return ((TextView) activity.findViewById(view)).getText().toString();
    }

    /** Opens the priority popup and taps its item at the given position. */
    static void chooseImportance(AddTaskActivity activity, int position) {
        // The click opens the priority popup; the helper then takes the application's latest popup
        // window, so it must run right after the click, before any other popup opens.
        activity.findViewById(R.id.priority).performClick();
        ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Only the position reaches the listener here: the view is null and the id 0. In these
        // tests position 1 stores importance 2 and position 2 stores importance 3.
        items.performItemClick(null, position, 0);
    }

    /** Types into the open total-time dialog and taps OK. */
    static void answerDialog(String total) {
        // The latest dialog is the one opened by the most recent done click, and its layout must
        // contain a totalDuration field.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.totalDuration)).setText(total);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the OK click before the caller asserts on
        // preferences or on finishing.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Cursor tasks() {
        // The query has no order and no filter, so callers expect at most one row; on an empty
        // table moveToFirst fails but getCount still gives 0. The caller owns the returned cursor.
        Cursor cursor = TaskDatabase.getReadableDb(context()).rawQuery("select * from tasks", null);
        cursor.moveToFirst();
        return cursor;
    }

    @Test
    public void addMenuOpensTheFormThatSavesATaskAndClearsTheFields() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Going through the add menu means the form is built from the exact intent MainActivity
        // starts, not a bare one.
        shadowOf(main).clickMenuItem(R.id.add);
        Intent intent = shadowOf(main).getNextStartedActivity();
        AddTaskActivity activity = Robolectric.buildActivity(AddTaskActivity.class, intent).setup().get();

        type(activity, R.id.descriptionEdit, "Write report");
        // Durations are entered as text: "2h30min" is stored as 2 × 60 + 30 = 150 minutes, and the
        // deadline "3h" as 180.
        type(activity, R.id.durationEdit, "2h30min");
        type(activity, R.id.deadlineEdit, "3h");
        chooseImportance(activity, 1);
        assertEquals("Really Want To Do", text(activity, R.id.priority));
        activity.findViewById(R.id.addTask).performClick();

        assertEquals("Task added", ShadowToast.getTextOfLatestToast());
        // In add mode the activity stays open and empties its fields for the next task, unlike
        // edit mode, which finishes.
        assertEquals("", text(activity, R.id.descriptionEdit));
        assertEquals("", text(activity, R.id.durationEdit));
        assertEquals("", text(activity, R.id.deadlineEdit));
        Cursor row = tasks();
        assertEquals(1, row.getCount());
        assertEquals("Write report", row.getString(row.getColumnIndex("description")));
        assertEquals(150, row.getInt(row.getColumnIndex("duration_min")));
        assertEquals(180, row.getInt(row.getColumnIndex("deadline_min")));
        // The importance stored is the popup position plus one: position 1 gives 2.
        assertEquals(2, row.getInt(row.getColumnIndex("importance")));
        assertEquals(0, row.getInt(row.getColumnIndex("completed")));
        row.close();
    }

    @Test
    public void saveChecksNameThenDurationThenImportanceAndSavesNothing() {
        // Built without an intent, the activity is in add mode.
        AddTaskActivity activity = Robolectric.buildActivity(AddTaskActivity.class).setup().get();
        View add = activity.findViewById(R.id.addTask);

        // With every field empty, the name is the first check that fails.
        add.performClick();
        assertEquals("A task with no name!? Good luck with that", ShadowToast.getTextOfLatestToast());

        type(activity, R.id.descriptionEdit, "Call");
        add.performClick();
        assertEquals("Superdo can't function without your estimated task duration. Put your best guess", ShadowToast.getTextOfLatestToast());

        type(activity, R.id.durationEdit, "45");
        add.performClick();
        // Name and duration are set but no importance was picked, so the third check fails.
        assertEquals("How important is it?", ShadowToast.getTextOfLatestToast());

        // None of the three refused saves wrote a row.
        assertEquals(0, tasks().getCount());
    }

    @Test
    public void imDoneStoresTheTotalFallingBackTo180AndClosesTheScreen() {
        AddTaskActivity activity = Robolectric.buildActivity(AddTaskActivity.class).setup().get();

        // The done button opens the dialog that asks for the total time available.
        activity.findViewById(R.id.done).performClick();
        assertEquals("How much time you got?", dialogTitle());
        // An empty answer falls back to 180 minutes.
        answerDialog("");
        assertEquals(180, prefs().getInt("totalDurationMin", 0));
        // Finishing only flags the activity here; its views stay usable, so the same button can be
        // clicked again below.
        assertTrue(activity.isFinishing());

        activity.findViewById(R.id.done).performClick();
        // "2h" is parsed as 2 × 60 = 120 minutes.
        answerDialog("2h");
        assertEquals(120, prefs().getInt("totalDurationMin", 0));

        activity.findViewById(R.id.done).performClick();
        // An unparseable answer parses to 0 and falls back to 180, just like an empty one.
        answerDialog("soon");
        assertEquals(180, prefs().getInt("totalDurationMin", 0));
    }

    @Test
    public void editIconOpensTheFilledFormThatUpdatesTheTask() {
        // Seeds task id and description "report", 65 minutes, importance 1, a 90-minute deadline
        // counted from now.
        insertTask("report", 65, 1, 90, System.currentTimeMillis());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The edit icon of the only row starts the form with that task's intent.
        rows(main).get(0).editView.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        AddTaskActivity activity = Robolectric.buildActivity(AddTaskActivity.class, intent).setup().get();

        assertEquals("report", text(activity, R.id.descriptionEdit));
        // In edit mode the duration is shown as the raw minute count "65", not as "1h05min".
        assertEquals("65", text(activity, R.id.durationEdit));
        assertEquals("90", text(activity, R.id.deadlineEdit));
        assertEquals("Update Task", text(activity, R.id.addTask));
        // The done button, which asks for the total time, is hidden while editing.
        assertEquals(View.GONE, activity.findViewById(R.id.done).getVisibility());

        type(activity, R.id.descriptionEdit, "final report");
        // Position 2 stores importance 3.
        chooseImportance(activity, 2);
        activity.findViewById(R.id.addTask).performClick();

        assertEquals("Task updated", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        Cursor row = tasks();
        assertEquals(1, row.getCount());
        // The task id stays "report" although the description changed, and the count stays 1, so
        // the save updated the existing row rather than adding one.
        assertEquals("report", row.getString(row.getColumnIndex("task_id")));
        assertEquals("final report", row.getString(row.getColumnIndex("description")));
        assertEquals(3, row.getInt(row.getColumnIndex("importance")));
        row.close();
    }

    @Test
    public void parseAndFormatDuration() {
        // Hours and minutes are summed: 2 × 60 + 30 = 150.
        assertEquals(150, AddTaskActivity.parseDuration("2h30min"));
        // Spaces around and inside the units are ignored.
        assertEquals(150, AddTaskActivity.parseDuration(" 2 h 30 min "));
        assertEquals(120, AddTaskActivity.parseDuration("2h"));
        // A bare number is taken as minutes.
        assertEquals(45, AddTaskActivity.parseDuration("45"));
        assertEquals(45, AddTaskActivity.parseDuration("45min"));
        // Text without a number and empty text both give 0.
        assertEquals(0, AddTaskActivity.parseDuration("soon"));
        assertEquals(0, AddTaskActivity.parseDuration(""));

        // formatDuration pads minutes to two digits after an hour part (65 becomes "1h05min") and
        // drops the hour part below 60 minutes.
        assertEquals("2h30min", AddTaskActivity.formatDuration(150));
        assertEquals("1h05min", AddTaskActivity.formatDuration(65));
        assertEquals("45min", AddTaskActivity.formatDuration(45));
    }
}
