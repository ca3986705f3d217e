// Stand-in for the Dropbox SDK (the real one talks https only to Dropbox hosts with pinned
// certificates, so nothing local can serve it); files live under the folder in system property
// "dropbox.stub.dir", default <java.io.tmpdir>/dropbox-stub.
package com.dropbox.core.v2.files;

import com.dropbox.core.DbxException;
import java.io.File;
import java.io.IOException;

/** File calls; a path "/a/b.txt" is the file a/b.txt under the stub folder (read per call). */
public class DbxUserFilesRequests {
    public FileDownloader download(String path) throws DbxException {
        return new FileDownloader(path, localFile(path));
    }
    public UploadBuilder uploadBuilder(String path) throws DbxException {
        return new UploadBuilder(path, localFile(path));
    }

    static File rootDir() {
        String dir = System.getProperty("dropbox.stub.dir");
        return dir != null ? new File(dir)
                : new File(System.getProperty("java.io.tmpdir"), "dropbox-stub");
    }

    /** Maps a Dropbox path to a file under the root, refusing relative paths and escapes. */
    static File localFile(String path) throws DbxException {
        if (path == null || !path.startsWith("/") || path.length() < 2 || path.endsWith("/"))
            throw new DbxException("Bad Dropbox file path: " + path);
        try {
            File root = rootDir().getCanonicalFile();
            File f = new File(root, path.substring(1)).getCanonicalFile();
            if (!f.toPath().startsWith(root.toPath()) || f.equals(root))
                throw new DbxException("Path outside the Dropbox folder: " + path);
            return f;
        } catch (IOException e) {
            throw new DbxException("Bad Dropbox file path: " + path, e);
        }
    }
}
