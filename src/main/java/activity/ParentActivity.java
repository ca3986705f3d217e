/*
 * Base activity for the app's screens. onCreate restores the static values in MyGlobal from the
 * default SharedPreferences where they are still null, as after a process restart, then writes
 * them all back so the stored copy follows memory. Arrays are stored as one entry per index plus a
 * size entry. Windows are made full screen without a title, onResume points MyApplication and
 * MyFirebaseMessagingService at the current activity, and the Up arrow finishes the screen.
 */
package activity;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import com.google.firebase.iid.FirebaseInstanceId;

import controlvariable.MyGlobal;

import database.NewsHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import others.MyFunc;

import service.MyFirebaseMessagingService;

public class ParentActivity extends AppCompatActivity {
    /**
     * Default SharedPreferences, set in onCreate and set again by restore_static from the context
     * it receives.
     */
    protected SharedPreferences preferences;
    /**
     * Shared by save_static and both putArraytoPref overloads, which only stage writes;
     * save_static commits them at the end.
     */
    protected SharedPreferences.Editor preferences_edit;
    protected Context context;
    /**
     * Left null here; DetailActivity assigns it in its own onCreate.
     */
    protected NewsHandler mnNewsHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Restoring first means save_static writes back values filled from storage instead of the
        // nulls of a fresh process.
        restore_static(this, true);
        save_static();
        // requestWindowFeature has to come before the content view is set; subclasses call
        // setContentView after super.onCreate, so this order holds.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }


    private void save_static() {
        // The array writes below expand into many keys, and the final commit stores them all at
        // once and synchronously.
        preferences_edit = preferences.edit();
        preferences_edit.putString("mainCate", MyGlobal.mainCate);
        preferences_edit.putString("appName", MyGlobal.appName);
        preferences_edit.putString("menuSubtitle", MyGlobal.menuSubtitle);
        preferences_edit.putString("currentCate", MyGlobal.currentCate);
        preferences_edit.putString("mainKeyword", MyGlobal.mainKeyword);
        preferences_edit.putString("mainRSS", MyGlobal.mainRSS);
        preferences_edit.putString("mainVideo", MyGlobal.mainVideo);
        preferences_edit.putString("PHIENBAN", MyGlobal.PHIENBAN);
        preferences_edit.putString("Ad_ID_B", MyGlobal.Ad_ID_B);
        preferences_edit.putString("Ad_ID_I", MyGlobal.Ad_ID_I);
        preferences_edit.putString("fcmtoken", MyGlobal.fcmtoken);
        preferences_edit.putString("accessToken", MyGlobal.accessToken);
        preferences_edit.putString("YoutubeAPIKey", MyGlobal.YoutubeAPIKey);
        preferences_edit.putInt("feature", MyGlobal.feature);
        preferences_edit.putInt("unReadNews", MyGlobal.unReadNews);
        preferences_edit.putInt("colorPrimary", MyGlobal.colorPrimary);
        preferences_edit.putInt("colorAccent", MyGlobal.colorAccent);
        preferences_edit.putFloat("ScreenScale", MyGlobal.ScreenScale);
        preferences_edit.putBoolean("google_play", MyGlobal.google_play);
        preferences_edit.putBoolean("show_admob", MyGlobal.show_admob);
        // For example, cate_title {"A","B"} is stored as cate_title0 = "A", cate_title1 = "B" and
        // cate_titlesize = 2.
        putArraytoPref("cate_icon", MyGlobal.cate_icon);
        putArraytoPref("cate_title", MyGlobal.cate_title);
        putArraytoPref("cate_keyword", MyGlobal.cate_keyword);
        putArraytoPref("cate_rss", MyGlobal.cate_rss);
        putArraytoPref("cate_video", MyGlobal.cate_video);
        putArraytoPref("tabName", MyGlobal.tabName);
        putArraytoPref("tabOrder", MyGlobal.tabOrder);
        preferences_edit.commit();
    }

    /**
     * Each global is read from storage only while it is null, so values already in memory win.
     * Missing keys fall back to "" for strings, 0 for ints, true for the two flags and 0f for the
     * scale.
     */
    public void restore_static(Context context, boolean isfull) {/*isfull also restores the FCM token, avatars and scaled density*/
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (MyGlobal.mainCate == null) {
            MyGlobal.mainCate = preferences.getString("mainCate", "");
        }
        if (MyGlobal.appName == null) {
            MyGlobal.appName = preferences.getString("appName", "");
        }
        if (MyGlobal.menuSubtitle == null) {
            MyGlobal.menuSubtitle = preferences.getString("menuSubtitle", "");
        }
        if (MyGlobal.currentCate == null) {
            MyGlobal.currentCate = preferences.getString("currentCate", "");
        }

        if (MyGlobal.mainKeyword == null) {
            MyGlobal.mainKeyword = preferences.getString("mainKeyword", "");
        }

        if (MyGlobal.mainRSS == null) {
            MyGlobal.mainRSS = preferences.getString("mainRSS", "");
        }

        if (MyGlobal.mainVideo == null) {
            MyGlobal.mainVideo = preferences.getString("mainVideo", "");
        }

        if (MyGlobal.PHIENBAN == null) {
            MyGlobal.PHIENBAN = preferences.getString("PHIENBAN", "");

        }
        if (MyGlobal.Ad_ID_B == null) {
            MyGlobal.Ad_ID_B = preferences.getString("Ad_ID_B", "");

        }
        if (MyGlobal.Ad_ID_I == null) {
            MyGlobal.Ad_ID_I = preferences.getString("Ad_ID_I", "");

        }
        if (MyGlobal.accessToken == null) {
            MyGlobal.accessToken = preferences.getString("accessToken", "");

        }


        if (MyGlobal.YoutubeAPIKey == null) {
            MyGlobal.YoutubeAPIKey = preferences.getString("YoutubeAPIKey", "");

        }

        // Guards the work that needs more than preferences: a token request, two file reads and
        // display metrics.
        if (isfull) {
            if (MyGlobal.fcmtoken == null) {
                MyGlobal.fcmtoken = preferences.getString("fcmtoken", "");
                // An empty stored token means none was saved yet, so one is requested from
                // Firebase Instance ID and committed for later launches.
                if (MyGlobal.fcmtoken.equals("")) {
                    MyGlobal.fcmtoken = FirebaseInstanceId.getInstance().getToken();
                    preferences.edit().putString("fcmtoken", MyGlobal.fcmtoken).commit();

                }
            }
            // Read from the app-private "imageDir"; a missing file raises an IOException that is
            // ignored, leaving the field null so the next full restore tries again.
            if (MyGlobal.bmAvatar == null) {
                Bitmap b;
                File f = new File(new ContextWrapper(context).getDir("imageDir", Context.MODE_PRIVATE), "avatar.jpg");
                try {
                    FileInputStream in = new FileInputStream(f);
                    b = BitmapFactory.decodeStream(in);
                    in.close();
                    MyGlobal.bmAvatar = b;
                } catch (IOException ignored) {


                }
            }

            if (MyGlobal.bmAvatar64 == null) {
                Bitmap b;
                File myDir = new ContextWrapper(context).getDir("imageDir", Context.MODE_PRIVATE);
                File f = new File(myDir, "avatar64.jpg");
                try {
                    FileInputStream in = new FileInputStream(f);
                    b = BitmapFactory.decodeStream(in);
                    in.close();
                    MyGlobal.bmAvatar64 = b;
                } catch (IOException ignored) {

                }
            }
            // Taken from this activity's resources, not from the context argument.
            if (MyGlobal.scaledDensity == null) {
                MyGlobal.scaledDensity = getResources().getDisplayMetrics().scaledDensity;

            }
        }
        if (MyGlobal.feature == null) {
            MyGlobal.feature = preferences.getInt("feature", 0);

        }

        if (MyGlobal.unReadNews == null) {
            MyGlobal.unReadNews = preferences.getInt("unReadNews", 0);
        }


        if (MyGlobal.colorPrimary == null) {
            MyGlobal.colorPrimary = preferences.getInt("colorPrimary", 0);
        }


        if (MyGlobal.colorAccent == null) {
            MyGlobal.colorAccent = preferences.getInt("colorAccent", 0);

        }
        if (MyGlobal.google_play == null) {
            MyGlobal.google_play = preferences.getBoolean("google_play", true);
        }
        if (MyGlobal.show_admob == null) {
            MyGlobal.show_admob = preferences.getBoolean("show_admob", true);
        }
        if (MyGlobal.ScreenScale == null) {
            MyGlobal.ScreenScale = preferences.getFloat("ScreenScale", 0f);
        }


        // An absent size key gives an empty array rather than null, so each array is filled at
        // most once per process.
        if (MyGlobal.cate_icon == null)
            MyGlobal.cate_icon = getIntArrayfromPref("cate_icon");

        if (MyGlobal.cate_title == null)
            MyGlobal.cate_title = getStringArrayfromPref("cate_title");

        if (MyGlobal.cate_keyword == null)
            MyGlobal.cate_keyword = getStringArrayfromPref("cate_keyword");

        if (MyGlobal.cate_rss == null)
            MyGlobal.cate_rss = getStringArrayfromPref("cate_rss");

        if (MyGlobal.cate_video == null)
            MyGlobal.cate_video = getStringArrayfromPref("cate_video");

        if (MyGlobal.tabName == null)
            MyGlobal.tabName = getStringArrayfromPref("tabName");

        if (MyGlobal.tabOrder == null)
            MyGlobal.tabOrder = getStringArrayfromPref("tabOrder");

        if (MyGlobal.cacheDir == null) {
            MyGlobal.cacheDir = context.getCacheDir().getAbsolutePath();
        }
        // These three are recomputed on every call. user_name falls back to
        // MyFunc.getDefaultAvatarString(user_id) followed by the first three characters of the
        // ANDROID_ID.
        MyGlobal.user_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        MyGlobal.user_name = preferences.getString("user_name", MyFunc.getDefaultAvatarString(MyGlobal.user_id) + MyGlobal.user_id.substring(0, 3));
        MyGlobal.fivedp = new MyFunc(context).convertDpToPixel(5);
    }

    @Override
    protected void onResume() {
        context = this;
        // Refreshed on each resume so the static references point at the activity now in front.
        MyApplication.context = this;
        MyFirebaseMessagingService.context = this;
        super.onResume();

    }


    private void putArraytoPref(String prefs, int[] array) {
        // Called only with cate_icon, writing cate_icon0, cate_icon1 and so on, plus
        // cate_iconsize.
        for (int i = 0; i < MyGlobal.cate_icon.length; i++) {
            preferences_edit.putInt(prefs + i, array[i]);
        }
        // The size entry tells the readers how many indexed keys to fetch.
        preferences_edit.putInt(prefs + "size", array.length);
    }

    private void putArraytoPref(String prefs, String[] array) {
        for (int i = 0; i < array.length; i++) {
            preferences_edit.putString(prefs + i, array[i]);
        }
        preferences_edit.putInt(prefs + "size", array.length);
    }

    private int[] getIntArrayfromPref(String prefs) {
        // An absent size gives an empty array; a missing element reads as 0.
        int[] newArray = new int[preferences.getInt(prefs + "size", 0)];
        for (int i = 0; i < preferences.getInt(prefs + "size", 0); i++) {
            newArray[i] = preferences.getInt(prefs + i, 0);
        }
        return newArray;
    }

    private String[] getStringArrayfromPref(String prefs) {
        // An absent size gives an empty array; a missing element reads as "".
        String[] newArray = new String[preferences.getInt(prefs + "size", 0)];
        for (int i = 0; i < preferences.getInt(prefs + "size", 0); i++) {
            newArray[i] = preferences.getString(prefs + i, "");
        }
        return newArray;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Up finishes the activity; super still runs for every item and its result is
            // returned.
            case android.R.id.home:
                finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
