// Stand-in for the Dropbox SDK (the real one talks https only to Dropbox hosts with pinned
// certificates, so nothing local can serve it); files live under the folder in system property
// "dropbox.stub.dir", default <java.io.tmpdir>/dropbox-stub.
package com.dropbox.core.v2.files;

import com.dropbox.core.DbxException;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

/** Pending download of one file. */
public class FileDownloader {
    private final String path;
    private final File file;
    FileDownloader(String path, File file) { this.path = path; this.file = file; }

    /** Writes the file's bytes to out (left open); a missing file is a DbxException. */
    public FileMetadata download(OutputStream out) throws DbxException, IOException {
        if (!file.isFile()) throw new DbxException("path/not_found: " + path);
        Files.copy(file.toPath(), out);
        out.flush();
        return new FileMetadata();
    }
}
