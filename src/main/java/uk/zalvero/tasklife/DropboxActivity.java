/*
 * Lets the user link a Dropbox account and restore tasks from a JSON backup kept there. onCreate
 * builds the account manager, reads the link state and a "last_backup" time from default shared
 * preferences to set the buttons and status text, and wires both buttons. Linking goes through
 * startLink and comes back in onActivityResult, which swaps the buttons on success. Restore asks
 * for confirmation, then runs DropboxImportAsync, which syncs, reads tl-export.json, hands its
 * text to DataFacade, reports the result on the UI thread and closes the activity.
 */
package uk.zalvero.tasklife;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dropbox.sync.android.DbxAccountManager;
import com.dropbox.sync.android.DbxException;
import com.dropbox.sync.android.DbxFile;
import com.dropbox.sync.android.DbxFileSystem;
import com.dropbox.sync.android.DbxPath;

import java.io.IOException;
import java.util.Date;

import uk.zalvero.tasklife.util.DataFacade;

public class DropboxActivity extends AppCompatActivity {

    // constants
    final static int REQUEST_LINK_TO_DBX = 0;

    // member variables
    private Button dropboxButton;
    private Button restoreButton;
    private TextView statusText;
    private SharedPreferences prefs;
    private ProgressBar progressBar;

    /**
     * Set in onCreate and used by both the link flow and the background import, so it must exist
     * before either button is pressed.
     */
    private DbxAccountManager mDbxAcctMgr;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dropbox_layout);

        // Uses the same key pair as getDbxInstance, so both give a manager for the same Dropbox
        // app.
        mDbxAcctMgr = DbxAccountManager.getInstance(getApplicationContext(), "YOUR_DROPBOX_APP_KEY", "YOUR_DROPBOX_APP_SECRET");

        // get interface elements
        dropboxButton = (Button) findViewById(R.id.dbx_button);
        restoreButton = (Button) findViewById(R.id.restore_button);
        statusText = (TextView) findViewById(R.id.status_text);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);

        // get the shared pref instance
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // check if user is linked
        if (mDbxAcctMgr.hasLinkedAccount()){
            dropboxButton.setEnabled(false);
            restoreButton.setEnabled(true);

            // check when last backed up on THIS device
            // if 0 or null then never backed up on this device
            long lastBackup = prefs.getLong("last_backup", 0);
            if(lastBackup > 0) {

                // todo format nicer
                String timeText = android.text.format.DateFormat.getTimeFormat(
                                    getApplicationContext()).format(new Date(lastBackup));
                String dateText = android.text.format.DateFormat.getLongDateFormat(
                                    getApplicationContext()).format(new Date(lastBackup));
                statusText.setText("Last backup on this device: " + timeText + " " + dateText);
            } else {
                statusText.setText("Dropbox connected. Backup not yet created on this device.");
            }
        } else {

            // no account linked yet at all
            statusText.setText("Dropbox not connected");
        }


        // Set up click listeners
        if (dropboxButton != null) {
            dropboxButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    onClickLinkToDropbox();
                }
            });
        }
        if (restoreButton != null) {
            restoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    importData();
                }
            });
        }
    }

    /**
     * Initiates link to the users dropbox account. On result we handle it in onActivityResult.
     */
    public void onClickLinkToDropbox() {
        Toast.makeText(getApplicationContext(), "Linking to Dropbox...", Toast.LENGTH_SHORT).show();
        // Opens the Dropbox link flow; its outcome returns through onActivityResult tagged with
        // REQUEST_LINK_TO_DBX.
        mDbxAcctMgr.startLink(this, REQUEST_LINK_TO_DBX);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == REQUEST_LINK_TO_DBX) {
            // Success mirrors the linked state set in onCreate; a cancelled or failed link only
            // shows a toast and leaves the buttons unchanged.
            if (resultCode == RESULT_OK) {
                Toast.makeText(getApplicationContext(), "Linked to Dropbox", Toast.LENGTH_SHORT)
                        .show();

                restoreButton.setEnabled(true);
                dropboxButton.setEnabled(false);
                statusText.setText("Dropbox connected. Backup not yet created on this device.");

            } else {
                Toast.makeText(getApplicationContext(), "Unable to link to Dropbox", Toast.LENGTH_SHORT)
                        .show();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);

        }
    }

    /**
     * Do an async restore of the tasks from a backup on dropbox.
     */
    private void importData() {
        // Nothing is imported until the user confirms; "No" has a null listener and only dismisses
        // the dialog.
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("Confirm Restore")
                .setMessage("This may create duplicate habits (if the habits already exist in your list). It should only be used when for example moving to a new phone.")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The progress bar is shown and restore disabled before starting, so
                        // another tap cannot launch a second import; onPostExecute hides the bar
                        // again.
                        progressBar.setVisibility(View.VISIBLE);
                        restoreButton.setEnabled(false);
                        DropboxImportAsync importAsync = new DropboxImportAsync();
                        importAsync.execute();
                    }

                })
                .setNegativeButton("No", null)
                .show();
    }

    // ASYNC TASK TO IMPORT FROM DROPBOX
    private class DropboxImportAsync extends AsyncTask<Void, Void, Boolean> {

        /**
         * Runs off the UI thread and yields true only when tl-export.json exists and DataFacade
         * reports success; no linked account, a missing file or a Dropbox or IO error all give
         * false.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            boolean worked = false;

            if(mDbxAcctMgr.hasLinkedAccount()) {
                DbxFile tasksFile = null;

                try {

                    // Create DbxFileSystem for synchronized file access. If the app
                    // already has an open dbxfs instance, forAccount will return
                    // the existing instance.
                    DbxFileSystem dbxfs = DbxFileSystem.forAccount(mDbxAcctMgr.getLinkedAccount());

                    // Wait for initial sync with user's Dropbox.
                    dbxfs.awaitFirstSync();

                    // awaitFirstSync above blocks until the first sync completes, which is why
                    // this runs in the background; without it the existence check could miss a
                    // file not yet synced.
                    if(dbxfs.exists(new DbxPath("tl-export.json"))) {
                        tasksFile = dbxfs.open(new DbxPath("tl-export.json"));
                    }

                    if(tasksFile == null) {
                        worked = false;

                    } else {
                        // readString loads the whole file into one string, which DataFacade parses
                        // as a JSON array.
                        String tasksString = tasksFile.readString();
                        worked = DataFacade.importTasksFromJSONArrayString(tasksString,
                                getApplicationContext());
                    }

                    // Return whether the import worked
                    return worked;
                } catch (DbxException e) {
                    // Errors are only logged; control falls through to the final return with
                    // worked still false.
                    Log.e("Dropbox import", e.toString());
                } catch (IOException e) {
                    Log.e("Dropbox import", e.toString());
                }

                finally {
                    // Runs on every path, including the early return and both catches, so an
                    // opened file is always closed.
                    if (tasksFile != null) tasksFile.close();
                }
            }
            return worked;
        }

        protected void onPostExecute(Boolean succesful) {
            super.onPostExecute(succesful);
            // Unboxing is safe here because doInBackground returns a primitive boolean, never
            // null.
            if (succesful) {
                Toast.makeText(getApplicationContext(), "Import successful", Toast.LENGTH_SHORT)
                        .show();
            } else {
                Toast.makeText(getApplicationContext(), "Import failed", Toast.LENGTH_SHORT)
                        .show();
            }
            progressBar.setVisibility(View.GONE);

            // The activity closes after either outcome, returning the user to the previous screen.
            finish();
        }

    }

    /**
     * Provides a public static method to instantiate a DbxAccountManager instance.
     * @param c
     * @return DbxAccountManager
     */
    public static DbxAccountManager getDbxInstance(Context c) {
        // Static entry for code without this activity, using the same key pair as onCreate so
        // callers get the same account state.
        return DbxAccountManager.getInstance(c, "YOUR_DROPBOX_APP_KEY", "YOUR_DROPBOX_APP_SECRET");
    }
}
