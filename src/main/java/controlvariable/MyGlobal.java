/*
 * Process-wide static state shared by activities and database handlers. StartActivity fills most
 * fields from resources at each launch, so readers must run after it, and the values last only as
 * long as the process. The constants fix the database version passed by both handlers, the chat
 * limits and a URL pattern.
 */
package controlvariable;

import android.graphics.Bitmap;

import java.util.regex.Pattern;

public class MyGlobal {
    public static final int DETAILS_MAX_LENGTH = 10000;

    /* MY GLOBAL */
    public static String user_name;
    public static String user_id;
    public static String currentCate;
    public static Integer unReadNews = 0;
    public static Float font_size;
    public static Float scaledDensity;
    /**
     * StartActivity sets this from the screen width in dp using integer division: under 720dp it
     * stays 1, 720 to 1079dp gives 1.5, and 1080dp gives 2.
     */
    public static Float ScreenScale;
    public static Boolean show_admob;
    public static Boolean google_play;

    public static final String URL_REGEX = "((https?|ftp|gopher|telnet|file):((//)|(\\\\))+[\\w\\d:#@%/;$()~_?\\+\\-=,\\\\\\.&]*)";
    /**
     * Compiled once when the class loads and matched case-insensitively: an http, https, ftp,
     * gopher, telnet or file scheme, then slashes or backslashes, then a run of URL characters.
     */
    public static final Pattern PATTERN_URL = Pattern.compile(URL_REGEX, Pattern.CASE_INSENSITIVE);

    /* adsmod */
    public static String Ad_ID_B;
    public static String Ad_ID_I;
    public static String YoutubeAPIKey;

    //database
    public static final int db_ver = 1;

    /* variable cache dir and image */
    public static String cacheDir;
    public static Bitmap bmAvatar = null;
    public static Bitmap bmAvatar64 = null;
    public static Integer fivedp;
    public static Integer dimension64;

    public static String fcmtoken;
    public static String accessToken;

    public static String mainCate;
    public static String mainKeyword;
    public static String mainRSS;
    public static String mainVideo;

    public static String[] cate_title;
    public static String[] cate_keyword;
    public static String[] cate_rss;
    public static String[] cate_video;
    public static String[] tabName;
    public static String[] tabOrder;

    public static int[] cate_icon;
    public static Integer feature;

    public static Integer colorAccent;
    public static Integer colorPrimary;

    public static String appName;
    public static String menuSubtitle;

    public static final long MAXCHAT = 100;
    public static final int SEND_MESSAGE_WAIT = 10;

    /**
     * StartActivity assigns this before using it as a boolean preference key; if the key is
     * absent, startup deletes news.db and clears every preference.
     */
    public static String PHIENBAN;

}
