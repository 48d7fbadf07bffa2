package tech.solvarix.superdo;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The host's part, which Android plays on a device: starts the launcher activity and prints what
 * the main screen shows. Not run by `mvn test`; `mvn test -Dtest=AppStart` runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println(activity.getTitle());
        System.out.println(((TextView) activity.findViewById(R.id.planToComplete)).getText() + " "
                + ((TextView) activity.findViewById(R.id.totalDuration)).getText());
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        System.out.println(list.getChildCount() + " planned tasks");
        for (int i = 0; i < list.getChildCount(); i++) {
            TaskViewHolder row = (TaskViewHolder) list.getChildViewHolder(list.getChildAt(i));
            System.out.println(row.descriptionView.getText() + " | " + row.durationView.getText() + " | "
                    + row.deadlineView.getText() + " | " + row.importanceView.getText());
        }
    }
}
