/*
 * Stand-in for the Dropbox Sync SDK (com.dropbox.sync.android), which no registry serves and whose
 * servers can't be had here. Files are read from the linked account's folder; there is no server to sync
 * with.
 */
package com.dropbox.sync.android;

import java.io.File;

public class DbxFileSystem {

    private final File root;

    private DbxFileSystem(File root) {
        this.root = root;
    }

    public static DbxFileSystem forAccount(DbxAccount account) throws DbxException {
        if (account == null) throw new DbxException("No linked account");
        return new DbxFileSystem(account.root);
    }

    /** The folder is already local, so there is nothing to wait for. */
    public void awaitFirstSync() throws DbxException {
    }

    public boolean exists(DbxPath path) throws DbxException {
        return file(path).exists();
    }

    public DbxFile open(DbxPath path) throws DbxException {
        File f = file(path);
        if (!f.isFile()) throw new DbxException("No such file: " + path);
        return new DbxFile(f);
    }

    private File file(DbxPath path) {
        return new File(root, path.toString());
    }
}
