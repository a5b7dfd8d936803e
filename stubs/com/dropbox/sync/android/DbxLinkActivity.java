/*
 * Stand-in for the Dropbox Sync SDK (com.dropbox.sync.android), which no registry serves and whose
 * servers can't be had here. The link screen: a plain stand-in for Dropbox's sign-in. It records this
 * app's account as linked and answers RESULT_OK.
 */
package com.dropbox.sync.android;

import android.app.Activity;
import android.os.Bundle;

public class DbxLinkActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DbxAccountManager.prefs(this).edit().putBoolean(DbxAccountManager.LINKED, true).commit();
        setResult(RESULT_OK);
        finish();
    }
}
