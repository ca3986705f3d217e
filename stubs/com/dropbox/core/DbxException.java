// Stand-in for the Dropbox SDK (the real one talks https only to Dropbox hosts with pinned
// certificates, so nothing local can serve it); files live under the folder in system property
// "dropbox.stub.dir", default <java.io.tmpdir>/dropbox-stub.
package com.dropbox.core;

/** Checked failure of a Dropbox call (here: missing file, bad path, local I/O error). */
public class DbxException extends Exception {
    private static final long serialVersionUID = 1L;
    public DbxException(String message) { super(message); }
    public DbxException(String message, Throwable cause) { super(message, cause); }
}
