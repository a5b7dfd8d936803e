/*
 * Stand-in for the Dropbox Sync SDK (com.dropbox.sync.android), which no registry serves and whose
 * servers can't be had here. The error the file system calls throw.
 */
package com.dropbox.sync.android;

public class DbxException extends Exception {

    public DbxException(String message) {
        super(message);
    }
}
