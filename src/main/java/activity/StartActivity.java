package activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.WindowManager;

import com.lanvebex.mlbnews.R;

import controlvariable.MyGlobal;
import controlvariable.MyPref;

import others.MyFunc;

/**
 * Splash entry point that copies resource strings and arrays into MyGlobal, resets local data on a
 * new install marker, computes a screen scale, then hands off to MainActivity.
 */
public class StartActivity extends AppCompatActivity {
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;

        setContentView(R.layout.activity_loading_layout);

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // commit() writes synchronously, so the icon id is stored before anything below reads
        // preferences.
        pref.edit().putInt(MyPref.pref_icon, R.drawable.icon144).commit();

        /* OTHER VARIABLE */
        MyGlobal.show_admob = true;
        MyGlobal.accessToken = getResources().getString(R.string.dropboxAccessToken);
        MyGlobal.Ad_ID_B = getResources().getString(R.string.Ad_ID_B);
        MyGlobal.Ad_ID_I = getResources().getString(R.string.Ad_ID_I);
        MyGlobal.YoutubeAPIKey = getResources().getString(R.string.YoutubeAPIKey);
        MyGlobal.mainCate = getResources().getString(R.string.mainCate);
        MyGlobal.mainKeyword = getResources().getString(R.string.mainKeyword);
        MyGlobal.mainRSS = getResources().getString(R.string.mainRSS);
        MyGlobal.mainVideo = getResources().getString(R.string.mainVideo);
        MyGlobal.appName = getString(R.string.app_name);
        MyGlobal.menuSubtitle = getString(R.string.menuSubtitle);

        //phien ban moi nhat nguoi dung da cai dat
        //Đang để gần nhất là phiên bản 20
        MyGlobal.PHIENBAN = "PHIENBAN_20";

        // Resolve all arrays resource which contains all categories
        TypedArray imgs = getResources().obtainTypedArray(R.array.cate_icon);
        // cate_icon is sized from cate_title, so the cate_* arrays are expected to run parallel by
        // index.
        MyGlobal.cate_title = getResources().getStringArray(R.array.cate_title);
        MyGlobal.cate_keyword = getResources().getStringArray(R.array.cate_keyword);
        MyGlobal.cate_rss = getResources().getStringArray(R.array.cate_rss);
        MyGlobal.cate_video = getResources().getStringArray(R.array.cate_video);
        MyGlobal.tabName = getResources().getStringArray(R.array.tabName);
        MyGlobal.tabOrder = getResources().getStringArray(R.array.tabOrder);

        MyGlobal.cate_icon = new int[MyGlobal.cate_title.length];
        for (int i = 0; i < MyGlobal.cate_icon.length; i++)
            MyGlobal.cate_icon[i] = imgs.getResourceId(i, -1);
        imgs.recycle();
        MyGlobal.feature = R.drawable.feature;

        //colors read from resources
        MyGlobal.colorAccent = getResources().getColor(R.color.colorAccent);
        MyGlobal.colorPrimary = getResources().getColor(R.color.colorPrimary);

        // Runs when the current PHIENBAN key is absent: drops news.db and wipes every preference,
        // then writes the marker and the pref_icon cleared with the rest.
        if (!pref.getBoolean(MyGlobal.PHIENBAN, false)) { // neu la cai lan dau xoa database
            deleteDatabase("news.db");
            pref.edit().clear().commit();
            // Written after clear(); reversing the two would erase the marker and repeat the wipe
            // on every start.
            pref.edit().putBoolean(MyGlobal.PHIENBAN, true).putInt(MyPref.pref_icon, R.drawable.icon144).commit(); //de co cai dat phien ban, de khong xoa db
        }

        //get screen scale
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int screen_height = display.getHeight();
        int screen_width = display.getWidth();
        int dw = new MyFunc(context).convertPixelsToDp(screen_width);
        // Integer division happens before the float store, so t is a whole number: 540dp gives 0,
        // 720dp gives 1, 1080dp gives 2.
        float t = (dw - 360) / 360;
        MyGlobal.ScreenScale = 1f;
        // Scale steps in halves: 720dp gives 1.5, 1080dp gives 2.0; anything under 720dp stays 1.
        if (t > 0)
            MyGlobal.ScreenScale = 1f + 0.5f * t;

        //open Main activity
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    /**
     * Finishing once hidden keeps this screen out of the back stack after MainActivity opens.
     */
    @Override
    protected void onStop() {
        super.onStop();
        finish();
    }
}
