/*
 * Binds each row of a task cursor to an inflated R.layout.task view, showing name, question,
 * target, a success/total score, a percentage and a coloured swatch. Column indexes are cached
 * from the constructor's cursor, so any cursor later given to the adapter must have the same
 * column layout. setWindow switches counting from the stored totals to the most recent history
 * entries, and setResultsMode chooses between the raw percentage and the percentage relative to
 * the target. fillContent derives a four-level status from how far the counts are from the target.
 */
package uk.zalvero.tasklife.data;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import uk.zalvero.tasklife.R;

public class TaskCursorAdaptor extends CursorAdapter {
    /**
     * Status levels from worst to best, as chosen in fillContent.
     */
    public static final int BAD = -2;
    public static final int FAIL = -1;
    public static final int PASS = 0;
    public static final int GOOD = 1;
    /**
     * Number of hypothetical extra records used when judging how close the task is to crossing its
     * target.
     */
    private static final int DELTA = 2;
    /**
     * true shows the raw percentage, false shows it relative to the target.
     */
    private boolean absolute = true;
    private LayoutInflater inflater;
    /**
     * null means the stored success and failure totals are used; otherwise only this many of the
     * newest history entries are counted.
     */
    private Integer windowSize = null;

    private int nameCol;
    private int questionCol;
    private int targetCol;
    private int succCol;
    private int failCol;
    private int historyCol;

    public TaskCursorAdaptor(Context context, Cursor c) {
        super(context, c);
        inflater = LayoutInflater.from(context);

        // Resolved once here; getColumnIndex gives -1 for a column the cursor lacks.
        nameCol = c.getColumnIndex(TasksDb.KEY_NAME);
        questionCol = c.getColumnIndex(TasksDb.KEY_QUESTION);
        targetCol = c.getColumnIndex(TasksDb.KEY_PASS_PERCENTAGE);
        succCol = c.getColumnIndex(TasksDb.KEY_SUCCESS);
        failCol = c.getColumnIndex(TasksDb.KEY_FAILURE);
        historyCol = c.getColumnIndex(TasksDb.KEY_HISTORY);
    }

    public static TaskCursorAdaptor windowedAdaptor(Context context, Cursor c, int windowSize) {
        TaskCursorAdaptor t = new TaskCursorAdaptor(context, c);
        t.setWindow(windowSize);
        return t;
    }

    public void setWindow(int size) {
        windowSize = size;
        Log.i("setWindow", "set size of window to " + size);
    }

    /**
     * Any mode other than MODE_ABSOLUTE, including an unknown value, selects relative display.
     */
    public void setResultsMode(int mode) {
        if (mode == TasksDb.MODE_ABSOLUTE) {
            absolute = true;
        } else {
            absolute = false;
        }
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        fillContent(cursor, view);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflated without attaching to parent; the list adds the row itself and bindView fills
        // it.
        View v = inflater.inflate(R.layout.task, parent, false);
        return v;
    }

    private boolean isOne(char c) {
        return c == '1';
    }

    protected boolean fillContent(Cursor cursor, View view) {
        String name;
        String question;
        // Local copy so clamping it to the history length below leaves the shared windowSize
        // unchanged for other rows.
        Integer itemWindowSize = windowSize;
        int success;
        int fails;
        int target;
        int status;
        int total;
        int percentage;
        name = cursor.getString(nameCol);
        question = cursor.getString(questionCol);
        success = cursor.getInt(succCol);
        fails = cursor.getInt(failCol);
        target = cursor.getInt(targetCol);
        if (windowSize != null) {
            // count only the most recent entries of the history
            success = 0;
            fails = 0;
            String history = cursor.getString(historyCol);
            // Clamp to the history length: history "1101" with window 7 counts all 4 entries, 3
            // successes and 1 failure. The history must be non-null in windowed mode.
            if (itemWindowSize > history.length()) itemWindowSize = history.length();
            for (int i = 0; i < itemWindowSize; i++) {
                // Indexing from the end walks from the newest entry backward.
                if (isOne(history.charAt(history.length() - 1 - i))) {
                    success++;
                } else {
                    fails++;
                }
            }
        }
        total = success + fails;
        // With no records the percentage is 100, so an empty task never counts as below target
        // here.
        percentage = total > 0 ? success * 100 / total : 100;
        // At or above target the task is GOOD if it would still meet the target after DELTA more
        // failures, else PASS: 8 of 10 against 70 gives 80%, but 800/12 = 66, so PASS.
        if (percentage >= target) {
            status = success * 100 / (total + DELTA) >= target ? GOOD : PASS;
        } else {
            // Below target the task is FAIL if DELTA more successes would reach the target, else
            // BAD: 6 of 9 against 70 gives 66%, and 800/11 = 72, so FAIL.
            status = (success + DELTA) * 100 / (total + DELTA) >= target ? FAIL : BAD;
        }
        // Each view may be absent from the layout; the swatch is only coloured when the percentage
        // view exists.
        TextView taskName = (TextView) view.findViewById(R.id.task_name);
        TextView taskPercentage = (TextView) view.findViewById(R.id.task_percentage);
        TextView taskQuestion = (TextView) view.findViewById(R.id.task_question);
        TextView taskScore = (TextView) view.findViewById(R.id.task_score);
        TextView taskTarget = (TextView) view.findViewById(R.id.task_target);
        View taskPerformanceView = view.findViewById(R.id.task_swatch);
        if (taskPercentage != null) {
            if (total > 0) {
                // Relative mode divides by the target: 66% against 50 shows 132%, and a target of
                // 0 throws ArithmeticException.
                if (absolute)
                    taskPercentage.setText(convertIntPercentageToString(percentage));
                else
                    taskPercentage.setText(convertIntPercentageToString(percentage * 100 / target));
            } else
                taskPercentage.setText("N/A");

            if (taskPerformanceView != null) {
                // No records gives the neutral colour regardless of status, matching the N/A text;
                // PASS and GOOD share the success colour.
                if (total == 0) {
                    taskPerformanceView.setBackgroundResource(R.color.theme_neutral);
                } else {
                    switch (status) {
                        case BAD:
                            taskPerformanceView.setBackgroundResource(R.color.theme_bad);
                            break;
                        case FAIL:
                            taskPerformanceView.setBackgroundResource(R.color.theme_fail);
                            break;
                        case PASS:
                            taskPerformanceView.setBackgroundResource(R.color.theme_success);
                            break;
                        case GOOD:
                            taskPerformanceView.setBackgroundResource(R.color.theme_success);
                            break;
                    }
                }
            }
        }
        if (taskName != null)
            taskName.setText(name);
        if (taskQuestion != null)
            taskQuestion.setText(question);
        if (taskTarget != null)
            taskTarget.setText(convertIntPercentageToString(target));
        // Uses the counts computed above, so in windowed mode the score covers only the window.
        taskScore.setText("" + success + "/" + total);
        return true;
    }

    private String convertIntPercentageToString(int percentage) {
        return percentage + "%";
    }
}
