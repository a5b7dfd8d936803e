/*
 * Fills every home-screen widget of this provider with the best, worst and average task scores, or
 * with N/A when there are none. Scores are read from the database once per update and shared by
 * all widgets. Besides the system's own updates, a FORCE_WIDGET_UPDATE broadcast, which
 * ReportProgress sends after a report, triggers the same refresh.
 */
package uk.zalvero.tasklife;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import uk.zalvero.tasklife.data.Task;
import uk.zalvero.tasklife.data.TasksDb;
import uk.zalvero.tasklife.util.Scores;

public class TaskLifeWidgetReceiver extends AppWidgetProvider {
	
	/**
	 * Assigned at the start of onUpdate and read in getScores, so getScores must not run before
	 * onUpdate has set it.
	 */
	private SharedPreferences prefs;
	public static String FORCE_WIDGET_UPDATE = "uk.zalvero.tasklife.FORCE_WIDGET_UPDATE";

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		// get scores fresh from db,
		// the same scores are shown on every widget
		
		Scores scores = getScores(context);
		
		for (int k=0; k<appWidgetIds.length; k++) {
			
			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
			
			if (scores != null) {
				views.setTextViewText(R.id.widget_best_score, scores.best+"%");
				views.setTextViewText(R.id.widget_worst_score, scores.worst+"%");
				views.setTextViewText(R.id.widget_average_score, scores.average+"%");
			} else {
				// no scores available
				views.setTextViewText(R.id.widget_best_score, "N/A");
				views.setTextViewText(R.id.widget_worst_score, "N/A");
				views.setTextViewText(R.id.widget_average_score, "N/A");
			}
			
			appWidgetManager.updateAppWidget(appWidgetIds[k], views);
			
		}

	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		
		if (FORCE_WIDGET_UPDATE.equals(intent.getAction())) {
			ComponentName cn = new ComponentName(context, TaskLifeWidgetReceiver.class);
			
            AppWidgetManager aWM = AppWidgetManager.getInstance(context);
            // All widget ids for this provider are fetched because the forced broadcast carries
            // none. An empty array makes onUpdate still query the database but draw nothing.
            int[] ids = aWM.getAppWidgetIds(cn);
            
            onUpdate(context, aWM, ids);
		}
		
	}
	
	private Scores getScores(Context c) {
		
		// get db object, open it,
		// return score object:
		
		TasksDb db = new TasksDb(c);
		db.open();
		
		Task[] tasks = db.fetchAllTaskObjects();
		
		db.close();
		
		Scores s;
		
		// results_mode defaults to 0 when unset; only a value equal to TasksDb.MODE_ABSOLUTE
		// selects absolute scoring.
		if (prefs.getInt("results_mode", 0) == TasksDb.MODE_ABSOLUTE) {
			s = Scores.absoluteFromTaskArray(tasks);
		} else {
			s = Scores.fromTaskArray(tasks);
		}
		
		return s;
	}

}
