/*
 * Stand-in for the Dropbox Sync SDK (com.dropbox.sync.android), which no registry serves and whose
 * servers can't be had here. A file in the account's folder.
 */
package com.dropbox.sync.android;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class DbxFile {

    private final File file;

    DbxFile(File file) {
        this.file = file;
    }

    public String readString() throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    public void close() {
    }
}
