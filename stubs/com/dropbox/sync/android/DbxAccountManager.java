/*
 * Stand-in for the Dropbox Sync SDK (com.dropbox.sync.android), which no registry serves and whose
 * servers can't be had here. Linking is a sign-in, so it is not rebuilt: DbxLinkActivity records this
 * app's account as linked. The linked account's Dropbox is a real folder under the app's files
 * directory.
 */
package com.dropbox.sync.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.File;

public class DbxAccountManager {

    static final String PREFS = "dropbox_stub";
    static final String LINKED = "linked";

    private final Context context;

    private DbxAccountManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static DbxAccountManager getInstance(Context context, String appKey, String appSecret) {
        return new DbxAccountManager(context);
    }

    public boolean hasLinkedAccount() {
        return prefs(context).getBoolean(LINKED, false);
    }

    /** Null while no account is linked. */
    public DbxAccount getLinkedAccount() {
        return hasLinkedAccount() ? new DbxAccount(new File(context.getFilesDir(), "dropbox")) : null;
    }

    /** The link screen answers RESULT_OK to requestCode once the account is linked. */
    public void startLink(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, DbxLinkActivity.class), requestCode);
    }

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
