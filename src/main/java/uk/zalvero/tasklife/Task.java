/*
 * Holds one habit's name, question, pass target, success and failure counts, and a day-by-day
 * history string, and converts it to and from the JSON used by import and export.
 * toWindowedVersion builds a new Task counted over only the most recent days of the history.
 */
package uk.zalvero.tasklife;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class Task {

	// data
	public String name;
	public String question;
	public Integer id;
	public int 
	success,
	failure,
	passPercentage;

	/*
	 * history is a list of the daily results for the task.
	 * Where:  0 = day of failure  and 1 = day of success
	 */
	public String history;

	public Task(String name, String question, 
			Integer id, 
			int passPercentage,
			int success, 
			int fail,
			String history){
		this.name = name;
		this.question = question;
		this.id = id;
		this.passPercentage = passPercentage; 
		this.success = success;
		this.failure = fail;
		this.history = history;
	}

	protected static int getIntOrDefault( JSONObject json, String key, int defaultValue ) {
		try {
			return json.getInt(key);
		} catch (JSONException e) {
			return defaultValue;
		}
	}
	protected static String getStringOrDefault( JSONObject json, String key, String defaultValue ) {
		try {
			return json.getString(key);
		} catch (JSONException e) {
			return defaultValue;
		}
	}
        
        /**
         * The id is not written. obj stays null if a put throws, so callers can receive null.
         */
        public JSONObject toJSON(){
        	JSONObject obj = null;
        	try {
        		obj = (new JSONObject())
        		.put("name", name)
        		.put("question", question)
        		.put("days_of_success",success)
        		.put("days_of_failure", failure)
        		.put("pass_percentage", passPercentage)
        		.put("history",history);
        	} catch (JSONException e) {
        		Log.e("toJSON", e.toString());
        	}
        	       	
        	return obj;
        }
        
	/**
	 * name, question and both day counts are required, and any missing or mistyped one makes the
	 * result null. pass_percentage falls back to 50 and history to an empty string, and id is
	 * always left null.
	 */
	public static Task fromJSON(JSONObject json){
            Task task = null;
    

            try {
        	task = new Task(json.getString("name"),
            		json.getString("question"),
            		null,
            		getIntOrDefault(json, "pass_percentage", 50),
            		json.getInt("days_of_success"),
            		json.getInt("days_of_failure"),
            		getStringOrDefault(json,"history", ""));
            } catch (JSONException e) {
        	Log.e("fromJSON", e.toString());
            }
            
            return task;

	}

	
	public int total() {
		return this.failure + this.success;
	}
	
	private boolean isOne(char c ){
		return '1' == c;
	}
	/**
	 * Percentage of successful days, rounded down: 3 successes and 1 failure give 75. With no days
	 * recorded it reports 100.
	 */
	public int current() {
		return (total() > 0) 
				? (success * 100) / total()
				: 100;
	}
	
	/**
	 * Score relative to the target: 75% against a target of 50 gives 150. passPercentage must not
	 * be 0.
	 */
	public int relativeScore() {
		return (current() * 100) / (passPercentage);
	}

	public Task toWindowedVersion(int windowSize) {
		int
		windowedSuccess = 0,
		windowedFails = 0;

		String window;
		if (history.length() >= windowSize){
			window = history.substring(
					history.length() - windowSize );
		} else {
			window = history;
		}

		// Any character other than '1' counts as a failure: history 10110 with a window of 3 keeps
		// 110, giving 2 successes and 1 failure.
		for (int i = 0; i < window.length(); ++i){
			if (isOne(window.charAt(i))){
				windowedSuccess += 1;
			} else {
				windowedFails += 1;
			}
		}

		return new Task(this.name, this.question, this.id, this.passPercentage,
				windowedSuccess, 
				windowedFails,
				window);

	}


}
