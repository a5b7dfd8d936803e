/*
 * Stand-in for the Dropbox Sync SDK (com.dropbox.sync.android), which no registry serves and whose
 * servers can't be had here. The account's Dropbox is a folder on this machine.
 */
package com.dropbox.sync.android;

import java.io.File;

public class DbxAccount {

    final File root;

    DbxAccount(File root) {
        this.root = root;
    }
}
