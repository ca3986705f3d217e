// Stand-in for the Dropbox SDK (the real one talks https only to Dropbox hosts with pinned
// certificates, so nothing local can serve it); files live under the folder in system property
// "dropbox.stub.dir", default <java.io.tmpdir>/dropbox-stub.
package com.dropbox.core;

/** Client settings; the stand-in needs none of them. */
public class DbxRequestConfig {
    public DbxRequestConfig(String clientIdentifier) { }
}
