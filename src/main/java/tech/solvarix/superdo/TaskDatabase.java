/*
 * Keeps one lazily created SQLiteOpenHelper for the schema-version-6 database file. It exposes
 * synchronized static helpers that insert, update and delete rows in the tasks table by task_id.
 * The readable and writable getters create the shared instance on first use from whatever context
 * they receive. The schema is created on first open, and any version change drops the table and
 * recreates it empty.
 */
package tech.solvarix.superdo;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class TaskDatabase extends SQLiteOpenHelper {
    private static TaskDatabase instance;

    private TaskDatabase(Context context) {
        super(context, "superdo.db", null, 6);
    }

    public static synchronized void insertTask(String tableName, ContentValues nameValues, Context context) {
        SQLiteDatabase db = getWritableDb(context);

        db.insert(tableName, null, nameValues);
    }

    public static synchronized long deleteTask(Context context, String taskId) {
        SQLiteDatabase db = getWritableDb(context);

        // Removes the row outright and returns how many rows were deleted.
        return db.delete("tasks", "task_id = ?", new String[]{taskId});
    }

    public static synchronized long updateTask(String tableName, ContentValues values, Context context, String taskId) {
        SQLiteDatabase db = getWritableDb(context);

        return db.update(tableName, values, "task_id = ?", new String[]{taskId});
    }

    public static synchronized SQLiteDatabase getReadableDb(Context context) {
        if (instance == null) {
            instance = new TaskDatabase(context);
        }

        return instance.getReadableDatabase();
    }

    public static synchronized SQLiteDatabase getWritableDb(Context context) {
        if (instance == null) {
            instance = new TaskDatabase(context);
        }

        return instance.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // The columns match those loadTasks reads by name, plus deleted, which reloadTasks filters
        // on.
        sqLiteDatabase.execSQL("create table if not exists tasks(task_id primary key, description,duration_min INTEGER, importance INTEGER,deadline_min INTEGER non null,completed INTEGER,deleted INTEGER,last_update_time_millis INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        sqLiteDatabase.execSQL("DROP TABLE if exists tasks");
        onCreate(sqLiteDatabase);
    }
}
