/*
 * Models one tracked task with running success and failure counts, a pass percentage and a history
 * string, where '1' marks a success and any other character a failure, with the newest entry at
 * the end. toJSON and fromJSON convert to and from the same keys TasksDb uses as column names, so
 * a task can be exported and re-inserted. current, relativeScore and toWindowedVersion derive
 * scores from the counts, and the windowed copy recounts them from only the tail of the history.
 */
package uk.zalvero.tasklife.data;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class Task {

    public String name;
    public String question;
    public Integer id;
    public int passPercentage;
    public int success;
    public int failure;
    public String history;

    public Task(String name, String question, Integer id, int passPercentage, int success, int failure, String history) {
        this.name = name;
        this.question = question;
        this.id = id;
        this.passPercentage = passPercentage;
        this.success = success;
        this.failure = failure;
        this.history = history;
    }

    /**
     * getInt throws JSONException both for a missing field and for a value it cannot convert to
     * int, so either case yields defaultValue.
     */
    protected static int getIntOrDefault(JSONObject json, String fieldName, int defaultValue) {
        int result = defaultValue;
        try {
            result = json.getInt(fieldName);
        } catch (JSONException e) {
        }
        return result;
    }

    protected static String getStringOrDefault(JSONObject json, String fieldName, String defaultValue) {
        String result = defaultValue;
        try {
            result = json.getString(fieldName);
        } catch (JSONException e) {
        }
        return result;
    }

    /**
     * The id is not written, so a round trip through fromJSON gives a Task with a null id; on
     * JSONException the error is logged and null returned.
     */
    public JSONObject toJSON() {
        JSONObject taskJson = null;
        try {
            taskJson = new JSONObject().put("name", name).put("question", question)
                    .put("days_of_success", success).put("days_of_failure", failure).
                            put("pass_percentage", passPercentage).put("history", history);
        } catch (JSONException e) {
            Log.e("toJSON", e.toString());
        }
        return taskJson;
    }

    /**
     * name, question, days_of_success and days_of_failure are required: if any is missing the
     * exception is logged and null is returned, while pass_percentage defaults to 50 and history
     * to empty.
     */
    public static Task fromJSON(JSONObject json) {
        Task t = null;
        try {
            t = new Task(json.getString("name"), json.getString("question"),
                    null, getIntOrDefault(json, "pass_percentage", 50), json.getInt("days_of_success"),
                    json.getInt("days_of_failure"), getStringOrDefault(json, "history", ""));

        } catch (JSONException e) {
            Log.e("fromJSON", e.toString());
        }
        return t;
    }

    public int total() {
        return failure + success;
    }

    /**
     * Truncated integer percentage of successes, with no records counting as 100; for example 2
     * successes and 1 failure give 200/3 = 66.
     */
    public int current() {
        return total() > 0 ? success * 100 / total() : 100;
    }

    /**
     * current expressed against the target, e.g. 66 with a pass percentage of 50 gives 132; a pass
     * percentage of 0 throws ArithmeticException.
     */
    public int relativeScore() {
        return current() * 100 / passPercentage;
    }

    /**
     * Keeps the last windowSize history characters, or all of them when the history is shorter,
     * and recounts them: history "110101" with window 3 keeps "101", giving 2 successes and 1
     * failure. history must not be null.
     */
    public Task toWindowedVersion(int windowSize) {
        String window = history.length() >= windowSize ? history.substring(history.length() - windowSize) : history;
        int windowedSuccess = 0;
        int windowedFails = 0;
        for (int i = 0; i < window.length(); i++) {
            if (isOne(window.charAt(i))) {
                windowedSuccess++;
            } else {
                windowedFails++;
            }
        }
        return new Task(name, question, id, passPercentage, windowedSuccess, windowedFails, window);
    }

    private boolean isOne(char c) {
        return c == '1';
    }
}
