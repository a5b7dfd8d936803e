/*
 * The two factories walk a task array and count only tasks whose total() is positive. From those
 * they take the maximum, the minimum and the integer mean of a per-task score. fromTaskArray
 * scores with relativeScore(), absoluteFromTaskArray with current(). Both return null for an empty
 * array, when no task counts, or when any exception is raised while scanning.
 */
package uk.zalvero.tasklife.util;

import android.util.Log;

import uk.zalvero.tasklife.data.Task;

/*
 * Simple data structure to hold a score summary for a task.
 */
public class Scores {
    public int best;
    public int worst;
    public int average;


    /**
     * Logs each summary as it is built.
     */
    public Scores(int best, int worst, int average) {
        this.best =best;
        this.worst = worst;
        this.average = average;
        Log.i("Scores", "best " + best +
                        " worst " + worst +
                        " average " + average);
    }

    public static Scores fromTaskArray(Task[] tasks) {
        Scores scores = null;
        if (tasks.length != 0) {
            int n                       = 0;
            int total                   = 0;
            int score;
            int max                     = 0;
            // max starts at 0 and min at 3000, so the first counted score replaces min whenever it
            // is below 3000. For scores 40, 70 and 55 the result is best 70, worst 40, and average
            // 165/3 = 55.
            int min                     = 3000;
            try {
                for (int i = 0; i < tasks.length; i++) {
                    if (tasks[i].total() > 0) {
                        score = tasks[i].relativeScore();
                        total += score;
                        if (score > max) max = score;
                        if (score < min) min = score;
                        n++;
                    }
                }
                if (n > 0) {
                    scores = new Scores(max, min, total / n);
                }
            } catch (Exception ignore) {}
        }
        return scores;
    }

    /**
     * Follows the same rules as fromTaskArray but scores each task with current().
     */
    public static Scores absoluteFromTaskArray(Task[] tasks) {
        Scores scores = null;
        if (tasks.length != 0) {
            int n                       = 0;
            int total                   = 0;
            int score;
            int max                     = 0;
            int min                     = 3000;
            try {
                for (int i = 0; i < tasks.length; i++) {
                    if (tasks[i].total() > 0) {
                        score = tasks[i].current();
                        total += score;
                        if (score > max) max = score;
                        if (score < min) min = score;
                        n++;
                    }
                }
                if (n > 0) {
                    scores = new Scores(max, min, total / n);
                }
            } catch (Exception ignore) {}
        }
        return scores;
    }
}
