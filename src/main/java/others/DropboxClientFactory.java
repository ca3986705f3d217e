package others;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.v2.DbxClientV2;

/**
 * Holds the one Dropbox client of the app. MainActivity calls init once; getClient returns null
 * until then, and every caller's Dropbox work sits in a try block that treats that as a failure.
 */
public class DropboxClientFactory {

    private static DbxClientV2 sDbxClient;

    public static void init(String accessToken) {
        if (sDbxClient == null) {
            DbxRequestConfig requestConfig = new DbxRequestConfig("newslib");
            sDbxClient = new DbxClientV2(requestConfig, accessToken);
        }
    }

    public static DbxClientV2 getClient() {
        return sDbxClient;
    }
}
