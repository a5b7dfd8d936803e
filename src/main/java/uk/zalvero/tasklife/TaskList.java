/*
 * Main task-list screen: it lists the tasks from fetchAllTasks through a cursor-backed adapter
 * chosen by the saved display mode, and opens the screens that add, edit, view, report on and
 * configure tasks. Shared preferences hold the mode, the run count and the last day progress was
 * recorded for. The isUpToDate family of checks compares that day with today to decide whether
 * progress is owed before tasks can be added. onCreate opens the database and fills the list,
 * onStart may open the progress report or the first-run screen, and onActivityResult requeries or
 * rebuilds the list when a child screen returns.
 */
package uk.zalvero.tasklife;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.joanzapata.android.iconify.IconDrawable;
import com.joanzapata.android.iconify.Iconify;

import uk.zalvero.tasklife.data.TaskCursorAdaptor;
import uk.zalvero.tasklife.data.TaskDateAdapter;
import uk.zalvero.tasklife.data.TasksDb;

public class TaskList extends AppCompatActivity {

	/**
	 * Ids for the per-task context menu items, matched against the item id in
	 * onContextItemSelected.
	 */
	public static final int MENU_DELETE = Menu.FIRST;
	public static final int MENU_EDIT = Menu.FIRST + 1;
	public static final int MENU_RESET = Menu.FIRST + 2;
	public static final int MENU_VIEW_STATS = Menu.FIRST + 3;
	public static final int MENU_EDIT_HISTORY = Menu.FIRST + 4;
	public static final int MENU_SHARE_PROGRESS = Menu.FIRST + 5;
	public static final int MENU_ORDERING = Menu.FIRST + 6;
	public static final int MENU_RESULTS_MODE = Menu.FIRST + 7;
	public static final int MENU_INDIV_REMINDER = Menu.FIRST + 8;

	/**
	 * Request codes passed to startActivityForResult; onActivityResult branches on those whose
	 * result changes this screen's state.
	 */
	public static final int REQUEST_ADD_HABIT = 1;
	public static final int REQUEST_UPDATE = 2;
	public static final int ACTIVITY_EDIT = 3;
	public static final int FIRST_RUN_SCREEN = 4;
	public static final int ALARM_SCHEDULER = 5;
	public static final int ALARM_HISTORY = 6;
	public static final int REQUEST_EDIT_HISTORY = 7;
	public static final int REQUEST_DATA = 8;
	public static final int REQUEST_VIEW = 9;
	public static final int REQUEST_MODE_CHOICE = 10;
	public static final int REQUEST_ORDERING = 11;
	public static final int REQUEST_RESULTS_MODE = 12;
	public static final int REQUEST_REVIEW = 13;
	public static final int REQUEST_OVERVIEW = 14;
	final public static int REQUEST_HELP_ID = 15;

	/**
	 * Preference keys for the count of starts, whether the review prompt may still be shown, and
	 * the time of the last backup.
	 */
	public static final String RUN_COUNT = "run_count";
	public static final String OFFER_REVIEW = "offer_review";
	public static final String LAST_BACKUP = "last_backup";

	public static final String T_FILE = "tl-export.json";
	public static final String FIRST_RUN = "first_run";
	public static final String HAVE_RUN = "have_already_run_app";

	/**
	 * Set when the progress report is cancelled or returns OK. Neither flag is cleared anywhere in
	 * this class, so once either is set, onStart's automatic progress check stays off for the rest
	 * of this instance.
	 */
	private boolean cancelFlag = false;
	/**
	 * True only when the activity is recreated from saved state, so a rotation does not reopen the
	 * automatic report or the first-run screen.
	 */
	private boolean haveRunFlag = false;
	private boolean fromActivityResult = false;

	/**
	 * Preference key for the last day progress was recorded for, stored as the SQL date string
	 * from TaskDateAdapter.
	 */
	public static final String LAST_RECORDED = "last_recorded";

	private TasksDb tasksDb;
	private Cursor tasksCursor;
	/**
	 * Display mode from the current_mode preference; it picks the adapter in setAdapter and the
	 * view screen in viewTask.
	 */
	private int mode;

	private SharedPreferences prefs;
	/**
	 * Shared editor; every write made through it in this class is committed at once.
	 */
	private SharedPreferences.Editor prefEd;

	private Button addTaskButton;
	private Button reportButton;
	private Button overviewButton;
	private Button helpButton;

	private int hourOfDay = 12;
	private int minute = 0;

	/**
	 * Read from FIRST_RUN with a default of true. It is cleared in memory when the first-run
	 * screen returns, so onStart does not launch that screen again.
	 */
	private boolean firstRunFlag;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.task_list_layout);

		helpButton = (Button) findViewById(R.id.help_button);
		helpButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				localHelp();
			}
		});
		
		addTaskButton = (Button) findViewById(R.id.add_task_button);
		addTaskButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				addTask();

			}
		});

		reportButton = (Button) findViewById(R.id.report_button);
		reportButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				recordProgressWithMessage();
			}
		});

		overviewButton = (Button) findViewById(R.id.overview_button);
		overviewButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(), OverviewActivity.class);
				startActivityForResult(i, REQUEST_OVERVIEW);
				overrideAnim();
			}
		});

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefEd = prefs.edit();
		mode = prefs.getInt("current_mode", 0);

		// The database stays open until onDestroy closes it, and fillData and the menu handlers
		// need it open.
		tasksDb = new TasksDb(this);
		tasksDb.open();
		fillData();
		// A long press on a row opens the menu built in onCreateContextMenu.
		registerForContextMenu(getListView());
		
		firstRunFlag = prefs.getBoolean(FIRST_RUN, true);
		
		// Only a recreated instance has saved state, and onSaveInstanceState always stores true
		// under HAVE_RUN.
		if (savedInstanceState != null) {
			haveRunFlag = savedInstanceState.getBoolean(HAVE_RUN, false);
		}

	}

	/**
	 * Obtain the list view object.
	 * 
	 * @return The main list view.
	 */
	private ListView getListView() {
		return (ListView) findViewById(R.id.list_view);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Skipped when the activity was recreated from saved state.
		if (!haveRunFlag) {

			// The check is skipped once the report has been cancelled or has returned OK in this
			// instance, so the user is not asked again on every return to this screen.
			if (!cancelFlag && !fromActivityResult)
				recordProgressIfNotUpToDate();
			
			

			if (firstRunFlag) {
				Intent i = new Intent(this, FirstRun.class);
				startActivityForResult(i, FIRST_RUN_SCREEN);
			}
		}

		// Counted on every start, including returns from child screens.
		updateRunCount();
		
		// With no tasks, an indefinite snackbar offers to open the add-task screen.
		if (tasksCursor.getCount() == 0)
			promptToAdd();

	}

	private void promptToAdd() {
		Snackbar.make(getListView(),
				"You haven't created any Tasks yet.",
				Snackbar.LENGTH_INDEFINITE)
				.setAction("Add a Task now", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						addTask();
					}
				}).show();
	}

	private boolean shouldBackup() {
		// last backup more than 6 hours ago
		return prefs.getLong(LAST_BACKUP, 0) < System.currentTimeMillis()
				- 21600000L & isUpToDate();
	}

	/**
	 * Increments the stored start count and, while a review is still on offer, opens the review
	 * screen on every 200th start. A count going from 199 to 200 or from 399 to 400 prompts; going
	 * from 200 to 201 does not.
	 */
	private void updateRunCount() {
		boolean shouldReview = prefs.getBoolean(OFFER_REVIEW, true);
		int runCount = prefs.getInt(RUN_COUNT, 0);
		runCount++;
		prefEd.putInt(RUN_COUNT, runCount).commit();
		if (runCount % 200 == 0 && shouldReview) {
			promptForReview();
		}
	}

	private void promptForReview() {
		Intent i = new Intent(getApplicationContext(), ReviewActivity.class);
		startActivityForResult(i, REQUEST_REVIEW);
	}

	/**
	 * Marks the saved state so the recreated instance skips onStart's automatic prompts.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(HAVE_RUN, true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		tasksDb.close();
	}

	private void fillData() {
		// Each call replaces tasksCursor with a new cursor and hands it to the activity's
		// managed-cursor lifecycle before the adapter is built.
		tasksCursor = tasksDb.fetchAllTasks();

		startManagingCursor(tasksCursor);

		setAdapter();
	}

	private void setAdapter() {
		TaskCursorAdaptor tasksCAdaptor;
		// mode 1: windowed
		if (mode == ModeChoiceActivity.WINDOWED) {
			// window_size is stored as an index, and the window is a whole number of weeks: 0
			// gives 7 days and 2 gives 21.
			int w = prefs.getInt("window_size", 0);
			w = (1 + w) * 7;
			Log.i("fillData", "setting window size to " + w);
			tasksCAdaptor = TaskCursorAdaptor
					.windowedAdaptor(this, tasksCursor,  w);

		// mode 4: weekly
		} else if (mode == ModeChoiceActivity.ALT_WEEKLY) {

			TaskDateAdapter date = new TaskDateAdapter();
			int startOfWeek = prefs.getInt("start_of_week", 0);
			// The day after the stored start of the week, with 6 wrapping round to 0.
			int start = (startOfWeek == 6) ? 0 : startOfWeek + 1;
			int today = date.getDay();
			int difference = today - start;
			// Days since that day, counted from 1 to 7. With start 0, today 3 gives 3, while today
			// 0 gives a difference of 0 and so a full 7.
			int w = (difference > 0 ? difference : (difference + 7));
			
			tasksCAdaptor = TaskCursorAdaptor
					.windowedAdaptor(this, tasksCursor, w);
		} else {
			// Any other mode uses the plain adapter.
			Log.w("fillData", "mode is " + mode);
			tasksCAdaptor = new TaskCursorAdaptor(this, tasksCursor);
		}

		// Applied to whichever adapter was built above.
		int resultsMode = prefs.getInt("results_mode", 0);
		tasksCAdaptor.setResultsMode(resultsMode);

		ListView lv = getListView();

		if (lv != null) {
			lv.setAdapter(tasksCAdaptor);

			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, final long id) {

					// Opens the view screen that matches the current mode.
					viewTask(id);
				}
			});

		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The menu info carries the row id of the long-pressed item. It is copied to a final local
		// so the dialog listeners can use it.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		final long id = info.id;
		
		boolean handled = false;
		
		switch (item.getItemId()) {
			case MENU_DELETE:
				// Deletion happens only on Yes. The list is then requeried and a
				// FORCE_WIDGET_UPDATE broadcast is sent.
				new AlertDialog.Builder(this).setTitle("Confirm Delete")
						.setMessage("Are you sure you wish to delete the task?")
						.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								tasksDb.deleteTask(id);
								tasksCursor.requery();
								getApplicationContext().sendBroadcast(
										new Intent(
												TaskLifeWidgetReceiver.FORCE_WIDGET_UPDATE));
							}
						}).setNegativeButton("No", null).show();
				handled = true;
				break;
			case MENU_EDIT:

				// Reads the fields the edit screen prefills and closes the cursor before launching
				// it. That screen returns ACTIVITY_EDIT, which requeries the list on OK.
				Cursor selectedTaskCursor = tasksDb.fetchTask(info.id);

				String name = selectedTaskCursor.getString(selectedTaskCursor
						.getColumnIndexOrThrow("name"));
				String question = selectedTaskCursor
						.getString(selectedTaskCursor
								.getColumnIndexOrThrow("question"));
				int passPercentage = selectedTaskCursor
						.getInt(selectedTaskCursor
								.getColumnIndexOrThrow("pass_percentage"));

				selectedTaskCursor.close();

				Log.i("onContextItemSelected", "id = " + info.id + " name = " + name);

				Intent editIntent = new Intent(this, EditTask.class);
				editIntent.putExtra("_id", info.id);
				editIntent.putExtra("name", name);
				editIntent.putExtra("question", question);
				editIntent.putExtra("pass_percentage", passPercentage);
				editIntent.setAction(Intent.ACTION_EDIT);

				startActivityForResult(editIntent, ACTIVITY_EDIT);

				handled = true;
				break;
			case MENU_RESET:
				// The reset runs only after confirmation, and the list is requeried afterwards.
				new AlertDialog.Builder(this).setTitle("Confirm Reset")
						.setMessage("Are you sure you wish to reset the task?")
						.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								tasksDb.resetTask(id);
								tasksCursor.requery();
							}
						}).setNegativeButton("No", null).show();

				handled = true;

				break;
			case MENU_EDIT_HISTORY:

				editHistory(id);
				handled = true;
				break;

			case MENU_SHARE_PROGRESS:

				String shareMessage;

				Cursor toShareTaskCursor = tasksDb.fetchTask(info.id);

				// The shared text starts with the task's question column, not its name.
				String taskName = toShareTaskCursor
						.getString(toShareTaskCursor
								.getColumnIndexOrThrow("question"));

				int successes = toShareTaskCursor.getInt(toShareTaskCursor
						.getColumnIndexOrThrow("days_of_success"));

				int failures = toShareTaskCursor.getInt(toShareTaskCursor
						.getColumnIndexOrThrow("days_of_failure"));

				int days = successes + failures;

				// Defaults to 100% when no days are recorded, which also avoids dividing by zero.
				// Otherwise integer division truncates: 3 successes and 1 failure give 75, and 2
				// of 3 give 66.
				int percentage = 100;

				if (successes + failures > 0) {
					percentage = (100 * successes) / (days);
				}

				shareMessage = taskName + " I've done this " + percentage
				+ "% of the time over the last " + days
				+ " days. #TaskLife";

				toShareTaskCursor.close();

				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent
						.putExtra(Intent.EXTRA_TEXT, shareMessage);
				sendIntent
						.putExtra(Intent.EXTRA_SUBJECT, "Task:Life Progress");

				sendIntent.setType("text/plain");

				// A chooser lets the user pick the app that receives the plain-text message.
				startActivity(Intent.createChooser(sendIntent,
						"Task:Life Progress"));
				
				handled = true;
				break;
			default:
				// Any other id is left to the superclass.
				handled = super.onContextItemSelected(item);
		}

		return handled;
	}

	private void viewTask(long id) {

		// Each mode opens its own view screen with the task id. All of them return REQUEST_VIEW,
		// which onActivityResult does not act on.
		if (mode == ModeChoiceActivity.WINDOWED) {
			Intent viewIntent = new Intent(getApplicationContext(),
					WindowedTaskView.class);
			viewIntent.putExtra("_id", id);
			startActivityForResult(viewIntent, REQUEST_VIEW);
		} 
		else if (mode == ModeChoiceActivity.ALT_WEEKLY) {
			Intent viewIntent = new Intent(getApplicationContext(),
					WeeklyAltTaskView.class);
			viewIntent.putExtra("_id", id);
			startActivityForResult(viewIntent, REQUEST_VIEW);
		} else {
			Intent viewIntent = new Intent(getApplicationContext(),
					TaskViewActivity.class);
			viewIntent.putExtra("_id", id);
			startActivityForResult(viewIntent, REQUEST_VIEW);
		}

	}

	private void editHistory(final long id) {
		Intent i = new Intent(getApplicationContext(),
				EditHistoryActivity.class);

		i.putExtra("_id", id);
		startActivityForResult(i, REQUEST_EDIT_HISTORY);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		// TODO: this order isn't straightforward (or pretty)
		menu.add(Menu.NONE, MENU_SHARE_PROGRESS, Menu.NONE, R.string.menu_share);
		// The order argument, not the order of the add calls, sets the display: share (0), edit
		// (2), history (3), reset (4), delete (5), so delete shows last.
		menu.add(Menu.NONE, MENU_EDIT, Menu.NONE + 2, R.string.menu_edit);
		menu.add(Menu.NONE, MENU_EDIT_HISTORY, Menu.NONE + 3,
				R.string.menu_edit_history);
		menu.add(Menu.NONE, MENU_DELETE, Menu.NONE + 5, R.string.menu_delete);
		menu.add(Menu.NONE, MENU_RESET, Menu.NONE + 4, R.string.menu_reset);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		getMenuInflater().inflate(R.menu.main_menu, menu);
        // The schedule and mode actions get font icons tinted with the main text colour and sized
        // for the action bar. Each one is skipped if the inflated menu lacks that item.
        MenuItem scheduleMenuItem = menu.findItem(R.id.menu_schedule);

        if (scheduleMenuItem != null) {
            scheduleMenuItem.setIcon(
                    new IconDrawable(this, Iconify.IconValue.fa_clock_o)
                            .colorRes(R.color.text_main).actionBarSize());
        }
        
        MenuItem modeMenuItem = menu.findItem(R.id.menu_mode);

        if (modeMenuItem != null) {
            modeMenuItem.setIcon(
                    new IconDrawable(this, Iconify.IconValue.fa_tachometer)
                            .colorRes(R.color.text_main).actionBarSize());
        }

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every listed item counts as handled; only unlisted ones are passed to the superclass.
		boolean handled = true;
		int id = item.getItemId();
		switch (id) {

		case R.id.menu_schedule:
			scheduleReminder();
			break;
		case R.id.menu_mode:
			chooseMode();
			break;
		case R.id.menu_data:
			startDataActivity();
			break;
		case R.id.menu_ordering:
			selectOrdering();
			break;
		case R.id.menu_settings:
			selectResultsMode();
			break;
		case R.id.menu_jump:
			jumpToToday();
			break;
		case R.id.menu_share:
			recommend();
			break;
		case R.id.menu_zalvero:
			Intent goToMarket = new Intent(Intent.ACTION_VIEW)
					.setData(Uri.parse("market://search?q=pub:ExampleDev"));
			startActivity(goToMarket);
			break;
		default:
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After a report returns OK, the list is requeried and checked again. If days are still
		// unrecorded, another report opens at once; otherwise the last recorded day is set to
		// yesterday.
		if (requestCode == REQUEST_UPDATE) {
			if (resultCode == Activity.RESULT_OK) {
				tasksCursor.requery();
				recordProgressIfNotUpToDate();
				fromActivityResult = true;
			}
			if (resultCode == Activity.RESULT_CANCELED) {
				cancelFlag = true;
			}

		} else if (requestCode == ACTIVITY_EDIT) {
			if (resultCode == Activity.RESULT_OK)
				tasksCursor.requery();
		} 
		else if (requestCode == FIRST_RUN_SCREEN) {
			
			// Cleared for any result code, including a back press.
			firstRunFlag = false;
		}
		else if (requestCode == ALARM_SCHEDULER) {
			if (resultCode == Activity.RESULT_OK) {
				Toast.makeText(this, "Task reminder time updated.",
						Toast.LENGTH_SHORT).show();
			}

		} 
		else if (requestCode == REQUEST_MODE_CHOICE || requestCode == REQUEST_RESULTS_MODE) {

			// Rebuilds the adapter on the existing cursor, requeried first as it is deactivated
			// while this screen is stopped.
			mode = prefs.getInt("current_mode", 0);
			tasksCursor.requery();
			setAdapter();
		} 
		else if (requestCode == REQUEST_ORDERING) {
			
			if (resultCode == Activity.RESULT_OK) {
				// A new cursor is fetched and the adapter rebuilt, rather than requerying the old
				// cursor.
				fillData();
			}
		}
	}

	protected void chooseMode() {
		Intent i = new Intent(this, ModeChoiceActivity.class);

		startActivityForResult(i, REQUEST_MODE_CHOICE);
	}

	protected void scheduleReminder() {
		Intent i = new Intent(this, SchedulerActivity.class);
		i.setAction(Intent.ACTION_EDIT);

		startActivityForResult(i, ALARM_SCHEDULER);
	}

	protected void startDataActivity() {
		Intent i = new Intent(this, DataActivity.class);
		i.setAction(Intent.ACTION_EDIT);

		startActivityForResult(i, REQUEST_DATA);
	}

	protected void addTask() {
		// Adding is blocked while progress is behind, unless no tasks exist yet.
		if (isReadyForNewTask()) {

			Intent i = new Intent(this, EditTask.class);

			i.setAction(Intent.ACTION_INSERT);

			startActivityForResult(i, REQUEST_ADD_HABIT);
			overrideAnim();
		} else {
			Toast.makeText(
					this,
					"You must record progress before you can add a new task. If you haven't recorded progress regularly you can 'jump to today' via the main menu.",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * With no stored day, it stores yesterday and reports up to date, so a first run never asks
	 * for earlier days. Otherwise today must be at most one day after the last recorded day: if
	 * Monday was recorded, Tuesday is up to date but Wednesday is not.
	 */
	protected boolean isUpToDate() {
		boolean upToDate = true;
		TaskDateAdapter today = new TaskDateAdapter();

		if (prefs.getString(LAST_RECORDED, null) == null) {
			today.decrementDate();
			prefEd.putString(LAST_RECORDED, today.getSqlString()).commit();
		} else {
			// dates are not checked in mode 3
			if (prefs.getInt("current_mode", 0) != ModeChoiceActivity.HOLIDAY) {
				TaskDateAdapter lastRecordedDate = new TaskDateAdapter(
						prefs.getString(LAST_RECORDED, null));
				lastRecordedDate.incrementDay();
				upToDate = today.isLessThanOrEqualTo(lastRecordedDate);
			}
		}
		return upToDate;
	}

	/**
	 * Makes today the next day to be recorded. Used when nothing is owed and by jump to today.
	 */
	protected void setLastUpdatedToYesterday() {
		TaskDateAdapter today = new TaskDateAdapter();
		today.decrementDate();
		prefEd.putString(LAST_RECORDED, today.getSqlString()).commit();
	}

	protected boolean isEmpty() {
		return tasksCursor.getCount() == 0;
	}

	protected boolean isNotUpToDate() {
		return !isUpToDate();
	}

	protected boolean isNonEmpty() {
		return !isEmpty();
	}

	/**
	 * Progress is owed only when tasks exist and the recorded day lags.
	 */
	protected boolean shouldBeUpdated() {
		return isNonEmpty() && isNotUpToDate();
	}

	protected boolean isReadyForNewTask() {
		return isUpToDate() || isEmpty();
	}

	/**
	 * When nothing is owed, the last recorded day moves to yesterday. With no tasks this drops any
	 * gap, so days spent with an empty list are never asked for later. The result says whether the
	 * report screen was opened.
	 */
	protected boolean recordProgressIfNotUpToDate() {
		if (shouldBeUpdated()) {
			return recordProgress();
		} else {
			setLastUpdatedToYesterday();
			return false;
		}
	}

	/**
	 * When behind, it opens the report. When up to date, it still opens the report if more than
	 * one task exists, and shows a toast when there are no tasks or exactly one.
	 */
	protected void recordProgressWithMessage() {
		if (shouldBeUpdated()) {
			recordProgress();
			overrideAnim();
		} else if (isEmpty()) {
			Toast.makeText(this, "No tasks added yet", Toast.LENGTH_LONG)
					.show();
		} else if (tasksCursor.getCount() > 1) {
			recordProgress();
			overrideAnim();
		} else {
			Toast.makeText(
					this,
					"Already up to date. If you have multiple tasks you can store progress throughout the day (confirming the next day).",
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Always returns true; the REQUEST_UPDATE result is handled in onActivityResult.
	 */
	protected boolean recordProgress() {
		Intent i = new Intent(this, ReportProgress.class);

		startActivityForResult(i, REQUEST_UPDATE);
		overrideAnim();
		return true;
	}

	protected void localHelp() {
		Intent i = new Intent(this, ContentActivity.class);
		startActivityForResult(i, REQUEST_HELP_ID);
		
	}

	public void recommend() {

		Intent sendIntent = new Intent(Intent.ACTION_SEND);

		String sendMessage = "I think you'll like the Android application Task:Life "
				+ "\n You can get it from Google Play, see\n\nhttps://play.google.com/store/apps/details?id=uk.zalvero.tasklife\n\nfor details.";

		sendIntent.putExtra(Intent.EXTRA_TEXT, sendMessage);
		sendIntent
				.putExtra(Intent.EXTRA_SUBJECT, "Android Application: TaskLife");

		sendIntent.setType("text/plain");

		startActivity(Intent.createChooser(sendIntent, "Share..."));

	}

	protected void selectOrdering() {
		Intent i = new Intent(getApplicationContext(), OrderingActivity.class);

		startActivityForResult(i, REQUEST_ORDERING);
	}

	protected void selectResultsMode() {
		Intent i = new Intent(getApplicationContext(),
				AbsoluteRelativeSwitchingActivity.class);

		startActivityForResult(i, REQUEST_RESULTS_MODE);
	}

	private void jumpToToday() {
		// On Yes, yesterday becomes the last recorded day, so the skipped days are never reported
		// and today is the next day to record.
		new AlertDialog.Builder(this).setTitle("Jump to today").setMessage
				("Are you sure you want to 'jump to today'? Task:Life will " +
						"pretend all unrecorded days didn't happen and the " +
						"next day you will record progress for will be today." +
						" This makes sense if you have been on holiday or ill.")
				.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								setLastUpdatedToYesterday();

								Toast
										.makeText(
												getApplicationContext(),
												"Unrecorded days don't count. Task:Life will start recording again from today.",
												Toast.LENGTH_LONG).show();
							}
						}).setNegativeButton("No", null).show();

	}

	/**
	 * Called right after a startActivity call, since the platform applies a pending transition
	 * only to the activity start just made.
	 */
	private void overrideAnim() {
		overridePendingTransition(R.anim.report_enter,
				R.anim.static_behind_exit);

	}

}
