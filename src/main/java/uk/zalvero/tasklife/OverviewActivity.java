package uk.zalvero.tasklife;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import uk.zalvero.tasklife.data.Task;
import uk.zalvero.tasklife.data.TasksDb;
import uk.zalvero.tasklife.graphics.ProportionVersusTargetView;
import uk.zalvero.tasklife.graphics.SparkLine;

/*
 * Class that shows an overview of all the current tasks
 */
public class OverviewActivity extends AppCompatActivity {
	
	/**
	 * Order matters: index 0 is the sparkline page and index 1 the status page, matching pages[0]
	 * and pages[1] in loadProgress. Keep this in step with PAGE_COUNT.
	 */
	private static final String[] TITLES = {"Histories", "Statuses"};
	private static final int PAGE_COUNT = 2;
	private ViewPager viewPager;
	private ScrollView[] pages;
	private PagerTabStrip pagerTabs;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.overview_layout);
		
		viewPager = (ViewPager)findViewById(R.id.viewPager);
		pages = new ScrollView[PAGE_COUNT];
		
		for (int i=0; i<PAGE_COUNT; i++) {
			pages[i] = new ScrollView(getApplicationContext());
		}
		
		// The pages must already exist here, since loadProgress adds content straight into
		// pages[0] and pages[1]. Both must be filled before the adapter hands them out.
		loadProgress();
		
		viewPager.setAdapter(new ViewPagerAdapter());
	}
	
	private void loadProgress() {
		TasksDb db = new TasksDb(getApplicationContext());
		LayoutInflater inflater = getLayoutInflater();
		LinearLayout contentLL = new LinearLayout(getApplicationContext());
		LinearLayout contentLL2 = new LinearLayout(getApplicationContext());
		contentLL.setOrientation(LinearLayout.VERTICAL);
		contentLL2.setOrientation(LinearLayout.VERTICAL);
		Task[] tasks;
		Integer[] history;
		
		Resources r = getResources();
		int goodColor = r.getColor(R.color.theme_success);
		int badColor = r.getColor(R.color.theme_bad);
		int markerColor = r.getColor(R.color.text_main);
		int barColor;	
		
		db.open();
		tasks = db.fetchAllTaskObjects();
		// number of days to draw graph for:
		int window = 28;
			
		for (int i=0; i<tasks.length; i++) {
			
			// Tasks with fewer than two days of history are left off both pages.
			if (tasks[i].history.length()>1) {
				
				// inflate item layout
				LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.item_graph_layout, null);
				TextView tv = (TextView)layout.findViewById(R.id.overview_task_name);
				SparkLine sline = (SparkLine)layout.findViewById(R.id.overview_sparkline);

				// get history of a given length, convert it into a score over that time:
				history = calculateHistory(
										tasks[i].success, 
										tasks[i].total(), 
										convertHistory(tasks[i].history, window)
										);

				tv.setText(tasks[i].name);

				sline.setValues(history, tasks[i].passPercentage);
				
				layout.setLayoutParams(new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT, 
						RelativeLayout.LayoutParams.WRAP_CONTENT
						));
				
				contentLL.addView(layout);
				
				// ProportionVersusTargetView
				LinearLayout layout2 = (LinearLayout) inflater.inflate(R.layout.item_proportion_layout, null);
				TextView tv2 = (TextView)layout2.findViewById(R.id.overview_task_name);
				tv2.setText(tasks[i].name);
				ProportionVersusTargetView pview = (ProportionVersusTargetView)layout2.findViewById(R.id.overview_propview);
				
				// Meeting the target exactly counts as good.
				if (tasks[i].current() >= tasks[i].passPercentage) {
					barColor = goodColor;
				} else {
					barColor = badColor;
				}
				pview.setValues(
						tasks[i].passPercentage,
						tasks[i].current(), 
						barColor,
						markerColor
						);
				layout2.setLayoutParams(new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT, 
						RelativeLayout.LayoutParams.WRAP_CONTENT
						));
				
				contentLL2.addView(layout2);
				
			}
			
		}
		
		db.close();
		contentLL.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, 
				RelativeLayout.LayoutParams.WRAP_CONTENT
				));
		
		contentLL2.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, 
				RelativeLayout.LayoutParams.WRAP_CONTENT
				));
		
		pages[0].addView(contentLL);
		pages[1].addView(contentLL2);
	}
	
	/**
	 * The result always has window entries, oldest first. For example, "101" with window 5 gives
	 * [null, null, true, false, true], while "110101" with window 4 keeps the last four chars and
	 * gives [false, true, false, true]. Any char other than '1' becomes false.
	 */
	private Boolean[] convertHistory(String s, int window) {
		
		// takes a string [0-1]* of any length and, for a given 
		// history window range, converts it to an array of booleans
		char[] c = s.toCharArray();
		Boolean[] h = new Boolean[window];
		int start;
		int j;
		
		if (window >= s.length()) {
			// window covers the whole history, so the leading days stay null
			start = window - s.length();
			
			j=0;
			
			for (int i=start; i<window; i++) {
				if (c[j] == '1') {
					h[i] = true;
				} else {
					h[i] = false;
				}
				j++;
			}
		} else {
			// window less than history, so miss out first chars
			start = s.length() - window;
			j=0;
			
			for (int i=start; i<c.length; i++) {
				if (c[i] == '1') {
					h[j] = true;
				} else {
					h[j] = false;
				}
				j++;
			}
		}
		
		return h;
	}
	
	/**
	 * Walks backwards from today, undoing one report per day. For example, 3 successes of 4 with
	 * history [true, false, true] gives 75 today, 2/3 = 66 yesterday and 2/2 = 100 the day before.
	 * Each history entry is taken to be exactly one report counted in total, and null days stay
	 * null.
	 */
	private Integer[] calculateHistory(
			int successes, 
			int total, 
			Boolean[] binaryHistory
			) {
		
		// takes a binary array history and reverse-calculates
		// what the value at each day was, using the total number
		// of successes and total number of reports overall
		int s = successes;
		int t = total;
		int ln = binaryHistory.length;
		Integer[] iH = new Integer[ln];

		// today's percentage score:
		iH[ln-1] = successPercentage(s, t);

		// subtract one success if today was a success so 
		// that yesterday's success value can be calculated
		if (binaryHistory[ln-1]) {
			s--;
		}
		
		for (int i=(ln-2); i>=0; i--) {

			t--;
			
			if (binaryHistory[i] == null) {
				iH[i] = null;
			} else if (binaryHistory[i]) {
				// success
				iH[i] = successPercentage(s, t);
				s--;
			} else {
				// failure
				iH[i] = successPercentage(s, t);
			}
			
		}
		
		return iH;
		
	}
	
	/*
	 * calculates integer percentage score:
	 * 
	 * returns 100 if total = 0 (no reports made)
	 */
	private int successPercentage(int successes, int total) {
		// Integer division truncates, so 2 of 3 gives 66.
		if (total == 0) {
			return 100;
		} else {
			return (successes * 100) / total;
		}
	}
	
	/*
     * Applies the exit transition animation
     */
	private void overrideAnim() {
        // Must be called right after finish, here done by super.onBackPressed, to replace the
        // default transition.
        overridePendingTransition(R.anim.static_behind_enter, R.anim.report_exit);
    }
	
	@Override
    public void onBackPressed() {
        super.onBackPressed();
        overrideAnim();
    }
	
	private class ViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return PAGE_COUNT;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key, so an identity comparison
			// is enough.
			return view == object;
		}
		
		@Override
		public Object instantiateItem(View container, int position) {
			// Each ScrollView is built once and reused, so every page keeps the content loaded in
			// onCreate.
			pages[position].setLayoutParams(new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, 
					RelativeLayout.LayoutParams.MATCH_PARENT
					));
			((ViewPager)container).addView(pages[position]);
			return pages[position];
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			return TITLES[position];
		}
	}

}
