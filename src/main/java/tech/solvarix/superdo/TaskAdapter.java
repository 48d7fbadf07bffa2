/*
 * Binds task rows for MainActivity's RecyclerView, reading MainActivity.tasks or
 * MainActivity.unplannedTasks depending on whether the host activity has the "unplanned" extra.
 * Each row shows the description, duration, time until due and an importance label. Its controls
 * mark the task done or not done, delete it, or open AddTaskActivity to edit it. Changes are
 * written through TaskDatabase and mirrored onto the Task kept in the TaskViewHolder, and marking
 * a task done also records its actual-to-planned time ratio in shared preferences.
 */
package tech.solvarix.superdo;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

class TaskAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Must be set before binding starts, since every bind and count reads this activity's intent.
     */
    public MainActivity activity;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.task_row, parent, false);
        return new TaskViewHolder(row);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder row, int position) {
        final Task t;

        // Uses the same mode check as getItemCount, so position indexes the list that was counted.
        if (activity.getIntent().hasExtra("unplanned")) {
            t = MainActivity.unplannedTasks.get(position);
        } else {
            t = MainActivity.tasks.get(position);
        }

        final TaskViewHolder viewHolder = (TaskViewHolder) row;
        viewHolder.descriptionView.setText(t.description);
        viewHolder.durationView.setText("Duration: " + AddTaskActivity.formatDuration(t.durationMin));

        if (t.deadlineMin == 0) {
            viewHolder.deadlineView.setText("Due in: Not set");
        } else {
            // Due time is last update plus deadline minutes, and the 60l literal keeps the product
            // in long. Example: a task updated 90 minutes ago with a 120-minute deadline shows 30
            // minutes left.
            long timeLeftInMillis = t.lastUpdateTimeMillis + t.deadlineMin * 60l * 1000l - System.currentTimeMillis();

            if (timeLeftInMillis > 0) {
                long timeLeftInMin = timeLeftInMillis / 60l / 1000l;

                viewHolder.deadlineView.setText("Due in: " + AddTaskActivity.formatDuration(timeLeftInMin));
            } else {
                viewHolder.deadlineView.setText("Due in: Past due");
            }
        }

        // Both branches set every view's state explicitly, because a recycled holder may still
        // show the state of the task it displayed before.
        if (t.completed == 1) {
            viewHolder.descriptionView.setPaintFlags(viewHolder.descriptionView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            viewHolder.durationView.setVisibility(View.GONE);
            viewHolder.deadlineView.setVisibility(View.GONE);
            viewHolder.importanceView.setVisibility(View.GONE);
            viewHolder.doneButton.setVisibility(View.GONE);
            viewHolder.editView.setVisibility(View.GONE);

            // Tapping a completed task's description reopens it: the row is restored and completed
            // is cleared on the object and in the database.
            viewHolder.descriptionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Context context = viewHolder.itemView.getContext();

                    // Clears only the strike-through bit.
                    viewHolder.descriptionView.setPaintFlags(viewHolder.descriptionView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                    viewHolder.durationView.setVisibility(View.VISIBLE);
                    viewHolder.deadlineView.setVisibility(View.VISIBLE);
                    viewHolder.importanceView.setVisibility(View.VISIBLE);
                    viewHolder.doneButton.setVisibility(View.VISIBLE);
                    viewHolder.editView.setVisibility(View.VISIBLE);
                    viewHolder.task.completed = 0;

                    ContentValues values = new ContentValues();
                    values.put("completed", 0);
                    TaskDatabase.updateTask("tasks", values, context, viewHolder.task.taskId);
                }
            });
        } else {
            viewHolder.descriptionView.setPaintFlags(viewHolder.descriptionView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            viewHolder.durationView.setVisibility(View.VISIBLE);
            viewHolder.deadlineView.setVisibility(View.VISIBLE);
            viewHolder.importanceView.setVisibility(View.VISIBLE);
            viewHolder.doneButton.setVisibility(View.VISIBLE);
            viewHolder.editView.setVisibility(View.VISIBLE);
        }

        // The holder keeps the bound task so the listeners below act on this row's current task.
        viewHolder.task = t;

        String importance;

        // Importance 1 and 2 have their own labels; any other value gets the lowest label.
        if (t.importance == 1) {
            importance = "Must do";
        } else if (t.importance == 2) {
            importance = "Want to do";
        } else {
            importance = "Nice to do";
        }

        viewHolder.importanceView.setText(importance);

        // Marks the task done in the view, on the object and in the database, then installs the
        // same description-tap undo that already-completed rows get.
        viewHolder.doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Context context = viewHolder.itemView.getContext();

                viewHolder.descriptionView.setPaintFlags(viewHolder.descriptionView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                viewHolder.durationView.setVisibility(View.GONE);
                viewHolder.deadlineView.setVisibility(View.GONE);
                viewHolder.importanceView.setVisibility(View.GONE);
                viewHolder.doneButton.setVisibility(View.GONE);
                viewHolder.editView.setVisibility(View.GONE);
                viewHolder.task.completed = 1;

                ContentValues values = new ContentValues();
                values.put("completed", 1);
                TaskDatabase.updateTask("tasks", values, context, viewHolder.task.taskId);

                viewHolder.descriptionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Context context = viewHolder.itemView.getContext();

                        viewHolder.descriptionView.setPaintFlags(viewHolder.descriptionView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                        viewHolder.durationView.setVisibility(View.VISIBLE);
                        viewHolder.deadlineView.setVisibility(View.VISIBLE);
                        viewHolder.importanceView.setVisibility(View.VISIBLE);
                        viewHolder.doneButton.setVisibility(View.VISIBLE);
                        viewHolder.editView.setVisibility(View.VISIBLE);
                        viewHolder.task.completed = 0;

                        ContentValues values = new ContentValues();
                        values.put("completed", 0);
                        TaskDatabase.updateTask("tasks", values, context, viewHolder.task.taskId);
                    }
                });

                //store the ratio of actual to planned time for the task's duration range
                long timeSinceStartMin = (System.currentTimeMillis() - t.lastUpdateTimeMillis) / 60l / 1000l;

                // Minutes since the last update divided by planned minutes. Example: a task
                // planned at 30 minutes and last updated 45 minutes ago gives 1.5, which is stored
                // under "11-30bias".
                double ratio = timeSinceStartMin * 1.0 / t.durationMin;

                SharedPreferences prefs = context.getSharedPreferences("superdo", Context.MODE_PRIVATE);

                // Buckets by planned duration. Each completion overwrites its bucket's single
                // value, so only the latest ratio per range is kept.
                if (t.durationMin >= 0 && t.durationMin <= 10) {
                    prefs.edit().putFloat("0-10bias", (float) ratio).commit();
                }

                if (t.durationMin >= 11 && t.durationMin <= 30) {
                    prefs.edit().putFloat("11-30bias", (float) ratio).commit();
                }

                if (t.durationMin >= 31 && t.durationMin <= 60) {
                    prefs.edit().putFloat("31-60bias", (float) ratio).commit();
                }

                if (t.durationMin >= 61 && t.durationMin <= 120) {
                    prefs.edit().putFloat("61-120bias", (float) ratio).commit();
                }

                if (t.durationMin >= 121 && t.durationMin <= 180) {
                    prefs.edit().putFloat("121-180bias", (float) ratio).commit();
                }

                if (t.durationMin >= 181) {
                    prefs.edit().putFloat("181bias", (float) ratio).commit();
                }
            }
        });

        // Deletes the row from the database, removes the task from the list this mode shows, then
        // redraws every row.
        viewHolder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Context context = viewHolder.itemView.getContext();
                TaskDatabase.deleteTask(context, viewHolder.task.taskId);

                if (activity.getIntent().hasExtra("unplanned")) {
                    MainActivity.unplannedTasks.remove(t);
                } else {
                    MainActivity.tasks.remove(t);
                }

                notifyDataSetChanged();
            }
        });

        viewHolder.editView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the task's id and description, plus its duration and deadline minutes as
                // strings, to AddTaskActivity.
                Intent intent = new Intent(activity, AddTaskActivity.class);
                intent.putExtra("taskId", viewHolder.task.taskId);
                intent.putExtra("description", viewHolder.task.description);
                intent.putExtra("duration", String.valueOf(viewHolder.task.durationMin));
                intent.putExtra("deadline", String.valueOf(viewHolder.task.deadlineMin));
                activity.startActivity(intent);
            }
        });
    }

    /**
     * Counts the list chosen by the same unplanned check used in onBindViewHolder.
     */
    @Override
    public int getItemCount() {
        if (activity.getIntent().hasExtra("unplanned")) {
            return MainActivity.unplannedTasks.size();
        }

        return MainActivity.tasks.size();
    }
}
