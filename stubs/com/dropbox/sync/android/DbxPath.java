/*
 * Stand-in for the Dropbox Sync SDK (com.dropbox.sync.android), which no registry serves and whose
 * servers can't be had here. A path inside the account's folder.
 */
package com.dropbox.sync.android;

public class DbxPath {

    private final String path;

    public DbxPath(String path) {
        this.path = path.startsWith("/") ? path.substring(1) : path;
    }

    @Override
    public String toString() {
        return path;
    }
}
