/*
 * Mutable record of one tasks row; durations and deadlines in minutes, update time in ms.
 */
package tech.solvarix.superdo;

public class Task {
    public String taskId;
    public int importance;
    public String description;
    public int durationMin;
    public int deadlineMin;
    public int completed;
    public long lastUpdateTimeMillis;
}
