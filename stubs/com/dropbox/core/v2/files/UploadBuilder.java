// Stand-in for the Dropbox SDK (the real one talks https only to Dropbox hosts with pinned
// certificates, so nothing local can serve it); files live under the folder in system property
// "dropbox.stub.dir", default <java.io.tmpdir>/dropbox-stub.
package com.dropbox.core.v2.files;

import com.dropbox.core.DbxException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** Pending upload of one file; it always replaces what is at the path. */
public class UploadBuilder {
    private final String path;
    private final File file;
    UploadBuilder(String path, File file) { this.path = path; this.file = file; }

    public UploadBuilder withMode(WriteMode mode) { return this; }

    /**
     * Stores everything in (left open) at the path, creating parent folders. The file is swapped in
     * whole, so a reader meanwhile gets the old or the new content, never a part.
     */
    public FileMetadata uploadAndFinish(InputStream in) throws DbxException, IOException {
        file.getParentFile().mkdirs();
        if (file.isDirectory()) throw new DbxException("path/conflict/folder: " + path);
        File part = File.createTempFile("upload", ".part", file.getParentFile());
        Files.copy(in, part.toPath(), StandardCopyOption.REPLACE_EXISTING);
        Files.move(part.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        return new FileMetadata();
    }
}
