// Stand-in for the Dropbox SDK (the real one talks https only to Dropbox hosts with pinned
// certificates, so nothing local can serve it); files live under the folder in system property
// "dropbox.stub.dir", default <java.io.tmpdir>/dropbox-stub.
package com.dropbox.core.v2;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.v2.files.DbxUserFilesRequests;

/** Client for one account; the access token is kept but not checked. */
public class DbxClientV2 {
    private final DbxRequestConfig config;
    private final String accessToken;
    private final DbxUserFilesRequests files = new DbxUserFilesRequests();

    public DbxClientV2(DbxRequestConfig config, String accessToken) {
        this.config = config;
        this.accessToken = accessToken;
    }
    public DbxUserFilesRequests files() { return files; }
}
