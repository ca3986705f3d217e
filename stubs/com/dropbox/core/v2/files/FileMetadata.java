// Stand-in for the Dropbox SDK (the real one talks https only to Dropbox hosts with pinned
// certificates, so nothing local can serve it); files live under the folder in system property
// "dropbox.stub.dir", default <java.io.tmpdir>/dropbox-stub.
package com.dropbox.core.v2.files;

/** Result of an upload or download: the file's name, lower-cased Dropbox path and size. */
public class FileMetadata {
    private final String name, pathLower;
    private final long size;
    FileMetadata(String name, String pathLower, long size) {
        this.name = name; this.pathLower = pathLower; this.size = size;
    }
    public String getName() { return name; }
    public String getPathLower() { return pathLower; }
    public long getSize() { return size; }
}
