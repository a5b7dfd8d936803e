/*
 * Shows a task's target and current percentage and, when at least two days of history exist, a
 * chart of how the success percentage moved day by day over the requested period. The history
 * arrives as a string of '0' and '1' characters whose last character is the latest day. It is cut
 * to the period, turned into booleans, and walked backwards from the overall totals to rebuild
 * each earlier day's percentage.
 */
package uk.zalvero.tasklife;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import uk.zalvero.tasklife.graphics.TaskStatsView;

public class TaskStatsActivity extends AppCompatActivity {
	int success;
	int failure;
	int total;
	Bundle bundle;
	TaskStatsView statsView;
	int target;
	String history;
	boolean[] binaryHistory;
	int[] intHistory;
	String name;
	int current;
	int period;
	String message;
	String label;
	
	TextView targetText;
	TextView currentText;
	TextView labelText;
	TextView messageText;
	TextView proportionText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		bundle = getIntent().getExtras();
		target = bundle.getInt("pass_percentage");
		current = bundle.getInt("key_current");
		name = bundle.getString("name");
		history = bundle.getString("history");
		success = bundle.getInt("days_of_success");
		failure = bundle.getInt("days_of_failure");
		total = success + failure;
		period = bundle.getInt("key_period");
		message = bundle.getString("key_message");
		label = bundle.getString("key_label");
		
		setContentView(R.layout.task_stats_layout);		
		
		targetText = (TextView) findViewById(R.id.task_target);
		currentText = (TextView) findViewById(R.id.task_percentage);
		labelText = (TextView) findViewById(R.id.task_history_label);
		messageText = (TextView) findViewById(R.id.task_history_message);
		
		try {
			getSupportActionBar().setTitle(name);
		}
		catch (NullPointerException e) {
			// no action bar available
		}
		targetText.setText("Target: " + target + "%");
		currentText.setText("Current: " + current + "%");

		if (history.length() > 1) {
			binaryHistory = convertHistory(truncateHistory(history));

			intHistory = calculateHistory(success, total);

			statsView = (TaskStatsView) findViewById(R.id.task_stats_view);

			statsView.setValues(target, intHistory);
		} else {
			messageText.setText("No history recorded yet. After a few more days check back here again.");
		}
		
		
		// With two days of history or more, the period message shows only once history covers the
		// period; otherwise the view is hidden. With fewer, the no-history text stays.
		if (history.length() > 1 && history.length() >= period) {
			messageText.setText(message);
		}
		else if (history.length() > 1) {
			messageText.setVisibility(View.GONE);
		}
		
		labelText.setText(label);
	}

	
	@Override 
	protected void onStart() {
		super.onStart();
		
		// A period of 0 never triggers this.
		if (history.length() < period) {
			Snackbar snackbar = Snackbar.make(findViewById(R.id.task_stats_container), 
					"You haven't used TaskLife for long enough to display the full period requested.", 
					Snackbar.LENGTH_LONG);
			snackbar.show();
		}
	}


	
	/**
	 * Keeps the last period+1 days when the history is longer than the period: with period 7, a
	 * 10-day history keeps its final 8. A period of 0 or less keeps everything.
	 */
	private String truncateHistory(String b) {
		String result = b;
		if (period > 0) {
			int len = b.length();
			if (len > period) {
				result = b.substring(len - (period + 1));
			}
		}
		return result;
	}

	/**
	 * Any character other than '0' or '1' throws IllegalArgumentException, which onCreate does not
	 * catch.
	 */
	private boolean[] convertHistory(String b) {
		char[] chars = b.toCharArray();
		boolean[] result = new boolean[b.length()];

		for (int i = 0; i < result.length; ++i) {
			if (chars[i] == '0')
				result[i] = false;
			else if (chars[i] == '1')
				result[i] = true;
			else
				// not '0' or '1'
				throw new IllegalArgumentException();
		}

		return result;
	}

	/**
	 * Entry i is the percentage at the end of day i, found by removing later days from the totals.
	 * With 3 successes in 4 days and history 1101, day 3 gives 75, day 2 is 2 of 3 = 66, and days
	 * 1 and 0 give 100.
	 */
	private int[] calculateHistory(int s, int t) {
		int success_remaining = s;
		int total_remaining = t;
		int len = binaryHistory.length;
		int[] result = new int[len];

		int last = len - 1;

		result[last] = successPercentage(s, t);

		if (binaryHistory[last])
			// if day was a success
			success_remaining--;

		// rebuild the history leading up to current
		for (int i = last - 1; i >= 0; --i) {
			total_remaining--;

			if (binaryHistory[i]) {
				result[i] = successPercentage(success_remaining,
						total_remaining);
				success_remaining--;
			} else {
				result[i] = successPercentage(success_remaining,
						total_remaining);
			}
		}

		return result;
	}

	/**
	 * Zero days count as 100%; otherwise the integer division truncates.
	 */
	private int successPercentage(int s, int t) {
		int result;
		if (t == 0)
			result = 100;
		else
			result = (100 * s) / t;
		return result;
	}

}
