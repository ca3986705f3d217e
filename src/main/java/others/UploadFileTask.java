/*
 * Uploads one of two payloads to Dropbox in the background, chosen by type. Type 0 sends the
 * current user's profile as JSON to the category's Users folder, skipping the upload when the JSON
 * matches the copy saved in preferences. Type 1 sends the given text to the Feedback folder. Both
 * write the payload to file.txt in the cache dir, upload it in overwrite mode and delete it. Any
 * exception makes doInBackground return false, and onPostExecute then shows a connection toast.
 */
package others;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.WriteMode;
import com.google.gson.Gson;

import controlvariable.MyGlobal;
import controlvariable.MyPref;

import entity.User;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.Locale;
import java.util.TimeZone;

public class UploadFileTask extends AsyncTask<String, Void, Boolean> {

    private final DbxClientV2 mDbxClient;
    private final Callback mCallback;
    private File file;
    private Context context;
    /**
     * 0 selects the profile upload and 1 the feedback upload. Any other value uploads nothing but
     * still returns true.
     */
    private int type;
    /**
     * Read only by the feedback branch, as the file body.
     */
    private String text;

    public UploadFileTask(Context context, DbxClientV2 dbxClient, Callback callback,
                          int type, File file, String text) {
        this.context = context;
        mDbxClient = dbxClient;
        mCallback = callback;
        this.type = type;
        this.file = file;
        this.text = text;
    }

    public interface Callback {
        void onUploadComplete(FileMetadata result);
        void onError(Exception e);
    }

    @Override
    protected Boolean doInBackground(String... params) {
        boolean result = false;
        try {
            if(type == 0) {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                User user = new User();
                user.userID = MyGlobal.user_id;
                // Passing false means a device with no network or SIM country stores the string
                // "null" here.
                user.country = new MyFunc(context).getcountryCode(false);
                user.name = MyGlobal.user_name;

                user.timeZone      = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
                // The default applies only when user_livein has not been saved. It turns the
                // country code into a display name, for example code US shows as United States in
                // an English locale.
                user.livingIn      = preferences.getString("user_livein", new Locale( "", new MyFunc(context).getcountryCode(true)).getDisplayCountry());
                user.about         = preferences.getString("user_about", "");
                // Comparison is plain string equality of the Gson output. Any changed field, such
                // as a new short time-zone name, makes the JSON differ and triggers an upload.
                String strInfo = new Gson().toJson(user);
                String strInfoOld = preferences.getString(MyPref.pref_strUserInfo, "");

                // upload only when the profile changed since the last upload
                if(!strInfo.equals(strInfoOld)) {
                    File myFile = new File(context.getCacheDir(), "file.txt");
                    myFile.createNewFile();
                    FileOutputStream fOut = new FileOutputStream(myFile);
                    OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
                    myOutWriter.append(strInfo);
                    myOutWriter.close();
                    fOut.close();
                    FileInputStream fileInputStream = new FileInputStream(myFile);
                    // One file per user ID under the main category, overwritten on each upload.
                    mDbxClient.files().uploadBuilder("/" + MyGlobal.mainCate + "/Users/" + MyGlobal.user_id + ".txt")
                            .withMode(WriteMode.OVERWRITE)
                            .uploadAndFinish(fileInputStream);
                    fileInputStream.close();

                    myFile.delete();
                }
                // Saved only after the upload succeeded or was skipped. If the upload throws, this
                // is skipped, so the next run compares against the old JSON and tries again.
                preferences.edit().putString(MyPref.pref_strUserInfo, strInfo).commit();
            }
            else if(type == 1) {
                File myFile = new File(context.getCacheDir(), "file.txt");
                myFile.createNewFile();
                FileOutputStream fOut = new FileOutputStream(myFile);
                OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
                myOutWriter.append(text);
                myOutWriter.close();
                fOut.close();
                FileInputStream fileInputStream = new FileInputStream(myFile);
                // One feedback file per user, so newer feedback replaces earlier text.
                mDbxClient.files().uploadBuilder("/" + MyGlobal.mainCate + "/Feedback/" + MyGlobal.user_id + ".txt")
                        .withMode(WriteMode.OVERWRITE)
                        .uploadAndFinish(fileInputStream);
                fileInputStream.close();
                myFile.delete();
            }
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // Success shows nothing. Only a false result, meaning an exception in doInBackground,
        // shows the toast.
        if (result)
            return;
        else
            Toast.makeText(context, "Please check your internet connection", Toast.LENGTH_LONG).show();

    }

}
