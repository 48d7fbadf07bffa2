/*
 * Holds the child views of one inflated task row, looked up once at construction, plus the Task
 * currently bound to that row.
 */
package tech.solvarix.superdo;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

class TaskViewHolder extends RecyclerView.ViewHolder {
    public TextView descriptionView;
    public TextView durationView;
    public TextView importanceView;
    public TextView deadlineView;
    public ImageView deleteView;
    public ImageView editView;
    public Button doneButton;
    /**
     * Set by TaskAdapter on each bind and read by the row's click listeners, so they act on the
     * row's current task.
     */
    public Task task;

    public TaskViewHolder(View row) {
        super(row);

        descriptionView = row.findViewById(R.id.description);
        durationView = row.findViewById(R.id.duration);
        importanceView = row.findViewById(R.id.importance);
        deadlineView = row.findViewById(R.id.deadline);
        deleteView = row.findViewById(R.id.delete);
        editView = row.findViewById(R.id.edit);
        doneButton = row.findViewById(R.id.done);
    }
}
