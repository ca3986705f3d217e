/*
 * Shared Android helpers: static routines turn feed URLs and HTML descriptions into short plain
 * snippets, map a category title to its keyword, RSS or video entry in MyGlobal's parallel arrays,
 * and derive a stable default avatar from a user ID. Instance methods use the Context passed to
 * the constructor for country lookup, dp/pixel conversion, Dropbox text transfer through a file in
 * the cache dir, and the exit and rate dialogs. Dialog methods cast a Context to Activity or
 * FragmentActivity, so callers must pass one.
 */
package others;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.WriteMode;
import com.lanvebex.newslib.R;

import controlvariable.MyGlobal;
import controlvariable.MyPref;

import entity.User;

import entity_display.MMessage;

import fragment.UserDialogFragment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Random;

public class MyFunc {
    /**
     * Set once by the constructor and read by every instance method except
     * ShowDialogUserInformation, which uses its own parameter.
     */
    private Context context;

    /**
     * Tries the network country first, then the SIM country, treating null or empty as missing. If
     * both are missing, isLoaction picks the device locale's country, or else the literal string
     * "null", so callers never get null or an empty string from this path.
     */
    public String getcountryCode(boolean isLoaction) {

        TelephonyManager man = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String country_code = man.getNetworkCountryIso();
        if (country_code == null || country_code.equals("")) {
            country_code = man.getSimCountryIso();
        }
        if (country_code == null || country_code.equals("")) {
            if (isLoaction == true)
                country_code = context.getResources().getConfiguration().locale.getCountry();
            else
                country_code = "null";
        }
        return country_code;
    }

    public MyFunc(Context context) {
        this.context = context;
    }

    public static String cleanURL(String URL) {
        String[] arr = URL.split("url=");
        if (arr != null && arr.length==2){
            return arr[1];
        }
        else
            return URL;
    }

    /**
     * Pulls the body text out of a feed description and shortens it. The body is the text between
     * the first font/bold closing sequence and the next font block. When the first sequence is
     * absent the whole description is used.
     */
    public static String getContentFromDescription(String description, int minLength, int shortLength){
        String content = "";

        description.replaceAll("</?a>","");

        String delims = "</font></b></font><br><font size=\"-1\">";
        String[] tempArr = description.split(delims);
        if (tempArr.length >= 2 && tempArr[1] != null){
            delims = "</font><br><font size=\"-1\" class=\"p\">";
            String[] temp = tempArr[1].split(delims);
            if (temp[0] != null)
                content = temp[0];
            else
                content = description;
        }
        else
            content = description;

        // Each pattern matches an opening or closing tag whose name starts with the given letters,
        // attributes included, and keeps the inner text. So the b pattern also removes <br> and
        // <blockquote>, and the p pattern removes <pre>.
        content = content.replaceAll("[<](/)?p[^>]*[>]", "");
        content = content.replaceAll("[<](/)?b[^>]*[>]", "");
        content = content.replaceAll("[<](/)?strong[^>]*[>]", "");
        content = content.replaceAll("[<](/)?a[^>]*[>]", "");
        content = content.replaceAll("[<](/)?ul[^>]*[>]", "");
        content = content.replaceAll("[<](/)?ol[^>]*[>]", "");
        content = content.replaceAll("[<](/)?li[^>]*[>]", "");
        content = content.replaceAll("[<](/)?dl[^>]*[>]", "");

        // Example with minLength 5 and shortLength 8: "Hello world. Bye now." has its first period
        // 6 characters after index 5, giving "Hello world" (11 chars). The space search after
        // index 8 finds none, so it stays "Hello world", and the appended period makes "Hello
        // world.".
        if (content.length() > minLength){
            // The cut point is the first period found at or after minLength, measured from
            // minLength; with no period there the whole text is kept.
            int firstEndSentence = content.substring(minLength, content.length()).indexOf('.');
            if (firstEndSentence < 0)
                firstEndSentence = content.length() - minLength;
            content = content.substring(0, minLength + firstEndSentence);
            if(content.length() > shortLength){
                // A second cut at the first space at or after shortLength, if there is one.
                int firstEndSpace = content.substring(shortLength, content.length()).indexOf(' ');
                if (firstEndSpace < 0)
                    firstEndSpace = content.length() - shortLength;
                content = content.substring(0, shortLength + firstEndSpace);
            }
            else
                content = content.substring(0, minLength + firstEndSentence);
            // Added only to text that went through the cutting steps. Content of minLength
            // characters or fewer is returned with no period added.
            content = content + ".";
        }

        return content;
    }

    /**
     * The main category is checked first. For any other title, the index of the first matching
     * entry in cate_title is used in cate_keyword, so the two arrays must stay the same length and
     * order.
     */
    public static String lookupKeyword(String title){
        Log.d("debug", "title=" + title);

        Log.d("debug", "mainCate=" + MyGlobal.mainCate);
        String keyword = "";
        if (title.equals(MyGlobal.mainCate))
            keyword = MyGlobal.mainKeyword;
        else {
            int i = 0;
            for (i = 0; i < MyGlobal.cate_title.length; i++) {
                Log.d("debug", MyGlobal.cate_title[i]);

                if (title.equals(MyGlobal.cate_title[i]))
                    break;
            }
            // Uses the index left by the loop's break, which points at the matching title.
            keyword = MyGlobal.cate_keyword[i];
        }
        return keyword;
    }

    /**
     * Same lookup as lookupKeyword, reading from mainRSS or from cate_rss at the matching index,
     * so cate_rss must stay aligned with cate_title.
     */
    public static String lookupRss(String title){
        String RSS = "";
        if (title.equals(MyGlobal.mainCate))
            RSS = MyGlobal.mainRSS;
        else {
            int i = 0;
            for (i = 0; i < MyGlobal.cate_title.length; i++) {
                if (title.equals(MyGlobal.cate_title[i]))
                    break;
            }
            RSS = MyGlobal.cate_rss[i];
        }
        return RSS;
    }

    /**
     * Same lookup again, reading from mainVideo or from cate_video at the matching index, which
     * must stay aligned with cate_title.
     */
    public static String lookupVideo(String title){
        String Video = "";
        if (title.equals(MyGlobal.mainCate))
            Video = MyGlobal.mainVideo;
        else {
            int i = 0;
            for (i = 0; i < MyGlobal.cate_title.length; i++) {
                if (title.equals(MyGlobal.cate_title[i]))
                    break;
            }
            Video = MyGlobal.cate_video[i];
        }
        return Video;
    }

    /**
     * Gives the same drawable for the same ID. The first six hex digits make at most 0xFFFFFF,
     * never negative, so the modulo always yields a valid index. Example: an ID starting "00000a"
     * gives 10, which is breakfast.
     */
    public int getDefaultAvatar(String UserID){
        int UserID_Integer=0;
        int[] icon_list = new int[]{
                R.drawable.anteater,R.drawable.assistant,R.drawable.astronaut,R.drawable.aubergine,R.drawable.bear, R.drawable.beaver,R.drawable.beer,R.drawable.biscuit,R.drawable.boar,
                R.drawable.bread, R.drawable.breakfast,R.drawable.buffalo,R.drawable.burger,R.drawable.businessman,R.drawable.cake, R.drawable.captain,R.drawable.carrot,R.drawable.cashier,
                R.drawable.cat, R.drawable.cheese,R.drawable.chef,R.drawable.chicken,R.drawable.chocolate,R.drawable.cocktail, R.drawable.coffee,R.drawable.coke,R.drawable.concierge,
                R.drawable.cooker,R.drawable.courier,R.drawable.cow,R.drawable.croissant,R.drawable.croupier,R.drawable.crow,R.drawable.cup,R.drawable.cupcake,R.drawable.detective,R.drawable.diver,
                R.drawable.doctor,R.drawable.dog, R.drawable.donkey,R.drawable.donut,R.drawable.egg,R.drawable.elephant,R.drawable.engineer,R.drawable.farmer,R.drawable.firefighter,R.drawable.fish,
                R.drawable.fox, R.drawable.fries,R.drawable.gentleman,R.drawable.giraffe,R.drawable.hedgehog,R.drawable.hen,R.drawable.hippopotamus,R.drawable.horse,R.drawable.hotdog,R.drawable.icecream,
                R.drawable.jam, R.drawable.jelly,R.drawable.jockey,R.drawable.journalist,R.drawable.judge,R.drawable.juice,R.drawable.kangaroo,R.drawable.ketchup,R.drawable.koala,R.drawable.lemon,
                R.drawable.leopard,R.drawable.lettuce, R.drawable.lion,R.drawable.loader,R.drawable.loaf,R.drawable.maid,R.drawable.manager,R.drawable.marten,R.drawable.milk,R.drawable.miner,
                R.drawable.monkey, R.drawable.motorcyclist,R.drawable.mouse,R.drawable.noodles,R.drawable.nun,R.drawable.nurse,R.drawable.octopus,R.drawable.ostrich,R.drawable.owl,R.drawable.panda,
                R.drawable.parrot,R.drawable.penguin, R.drawable.pepper,R.drawable.pickles,R.drawable.pie,R.drawable.pig,R.drawable.pilot,R.drawable.pizza,R.drawable.polarbear,R.drawable.policeman,
                R.drawable.postman,R.drawable.priest, R.drawable.rabbit,R.drawable.racoon,R.drawable.rhinoceros,R.drawable.rice,R.drawable.rooster,R.drawable.sausage,R.drawable.scientist,R.drawable.seagull,
                R.drawable.seal,R.drawable.sheep, R.drawable.sheriff,R.drawable.showman,R.drawable.sloth,R.drawable.snake,R.drawable.soldier,R.drawable.spaguetti,R.drawable.steak,R.drawable.stewardess,
                R.drawable.surgeon,R.drawable.swat, R.drawable.taxidriver,R.drawable.tea,R.drawable.teacher,R.drawable.thief,R.drawable.tiger,R.drawable.waiter,R.drawable.water,R.drawable.watermelon,
                R.drawable.welder,R.drawable.whale, R.drawable.wine,R.drawable.worker,R.drawable.writer,R.drawable.zebra
        };
        try {
            // An ID shorter than six characters, or with non-hex characters there, throws. The
            // exception is swallowed, so the value stays 0 and the first icon is used.
            UserID_Integer = Integer.parseInt(UserID.substring(0,6),16);
        }
        catch (Exception e){

        }
        return icon_list[UserID_Integer%icon_list.length];
    }

    /**
     * Holds the same names in the same order as the drawable array in getDefaultAvatar. The same
     * hashing therefore gives the name that matches the drawable chosen for an ID, and the two
     * lists must be edited together.
     */
    public static String getDefaultAvatarString(String UserID){
        int UserID_Integer=0;
        String[] icon_list = new String[]{
                "anteater","assistant","astronaut","aubergine","bear", "beaver","beer","biscuit","boar",
                "bread", "breakfast","buffalo","burger","businessman","cake", "captain","carrot","cashier",
                "cat", "cheese","chef","chicken","chocolate","cocktail", "coffee","coke","concierge",
                "cooker","courier","cow","croissant","croupier","crow","cup","cupcake","detective","diver",
                "doctor","dog", "donkey","donut","egg","elephant","engineer","farmer","firefighter","fish",
                "fox", "fries","gentleman","giraffe","hedgehog","hen","hippopotamus","horse","hotdog","icecream",
                "jam", "jelly","jockey","journalist","judge","juice","kangaroo","ketchup","koala","lemon",
                "leopard","lettuce", "lion","loader","loaf","maid","manager","marten","milk","miner",
                "monkey", "motorcyclist","mouse","noodles","nun","nurse","octopus","ostrich","owl","panda",
                "parrot","penguin", "pepper","pickles","pie","pig","pilot","pizza","polarbear","policeman",
                "postman","priest", "rabbit","racoon","rhinoceros","rice","rooster","sausage","scientist","seagull",
                "seal","sheep", "sheriff","showman","sloth","snake","soldier","spaguetti","steak","stewardess",
                "surgeon","swat", "taxidriver","tea","teacher","thief","tiger","waiter","water","watermelon",
                "welder","whale", "wine","worker","writer","zebra"
        };
        try {
            UserID_Integer = Integer.parseInt(UserID.substring(0,6),16);
        }
        catch (Exception e){

        }
        return icon_list[UserID_Integer%icon_list.length];
    }

    /**
     * Copies only the ID, name and FCM token. All other User fields keep their defaults.
     */
    public static User messsage2User(MMessage message){
        User user = new User();
        user.userID = message.userID;
        user.name = message.userName;
        user.fcmtoken = message.fcmtoken;
        return user;
    }

    /**
     * The context argument, not the field, is cast to FragmentActivity to get its fragment
     * manager. The avatar and user are set on the fragment before show so they are in place when
     * it displays.
     */
    public void ShowDialogUserInformation(Bitmap bmAvatar64, Context context, User user){
        FragmentManager fm = ((FragmentActivity)context).getSupportFragmentManager();
        UserDialogFragment room = new UserDialogFragment();
        room.bmAvatar64 = bmAvatar64;
        room.user = user;
        room.show(fm,"");
    }
    /**
     * Scales by densityDpi/160. For example, 10 dp on a 480 dpi screen gives 30 px. The cast
     * truncates toward zero.
     */
    public int convertDpToPixel(float dp) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * (metrics.densityDpi / 160f);
        return (int) px;
    }
    /**
     * Inverse of convertDpToPixel. Because both truncate, a round trip can come back one smaller,
     * for example 15 px at 240 dpi gives 10 dp, but 16 px also gives 10.
     */
    public int convertPixelsToDp(float px) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float dp = px / (metrics.densityDpi / 160f);
        return (int) dp;
    }

    /**
     * Downloads the Dropbox file into temp.txt in the cache dir, then reads it back as text. Any
     * failure, from the client, the download or the read, returns null rather than throwing.
     */
    public String downloadTextfromDropbox(String path){
        String json = null;
        try {
            File file = new File(context.getCacheDir(), "temp.txt");
            OutputStream outputStream = new FileOutputStream(file);
            DbxClientV2 mDbxClient = DropboxClientFactory.getClient();
            mDbxClient.files().download(path).download(outputStream);
            outputStream.close();

            BufferedReader br = new BufferedReader(new FileReader(file));
            StringBuilder text = new StringBuilder();

            String line;
            while ((line = br.readLine()) != null) {
                // readLine strips line endings, and each line gets '\n' back. So a non-empty file
                // always ends with a newline, and CRLF endings become LF.
                text.append(line);
                text.append('\n');
            }
            br.close();
            json = text.toString();
        }
        catch (Exception e){
        }
        return json;
    }
    public static void writeUserLog(Context context, int code){
    }

    /**
     * Writes the text to file.txt in the cache dir, then uploads it in overwrite mode, replacing
     * any file already at path. IO and Dropbox errors reach the caller. The cache file is left in
     * place and shares its name with the one UploadFileTask writes.
     */
    public void uploadTexttoDropbox(String text, String path) throws IOException, DbxException {
        File myFile = new File(context.getCacheDir(), "file.txt");
        myFile.createNewFile();
        FileOutputStream fOut = new FileOutputStream(myFile);
        OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
        myOutWriter.append(text);
        myOutWriter.close();
        fOut.close();
        FileInputStream fileInputStream = new FileInputStream(myFile);
        DbxClientV2 mDbxClient = DropboxClientFactory.getClient();
        mDbxClient.files().uploadBuilder(path)
                .withMode(WriteMode.OVERWRITE)
                .uploadAndFinish(fileInputStream);
        fileInputStream.close();
    }

    /**
     * Yes finishes the Activity that the field context is cast to, so that context must be an
     * Activity. No or a cancel only dismisses the dialog.
     */
    public void showDialogExitApp(){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(true);
        builder.setTitle("Quit");
        builder.setMessage("Are you sure want to quit");
        builder.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        ((Activity)context).finish();
                    }
                });

        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //do nothing
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }
    /**
     * Reassigned on every showRateDialog call. The OK listener reads the editor field when
     * clicked, so it writes through the editor from the latest call.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor preferences_edit;


    public void showRateDialog(){
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences_edit = preferences.edit();

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle("Rate this app");
        // Resolves the app's label resource, so the message shows the app name in the current
        // locale.
        String app_name = context.getString(context.getApplicationInfo().labelRes);
        builder.setMessage("If you enjoy using " + app_name + ", please take a moment to rate it. Thanks for your support!");
        builder.setCancelable(true);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int id)
            {
                // Hands the store link to whatever app handles the market scheme. Without one,
                // startActivity throws and the preference below is not written.
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
                // The dont_show_again flag is stored only on OK. "Remind me later" and cancel
                // leave it unset.
                preferences_edit.putBoolean(MyPref.dont_show_again, true);
                preferences_edit.commit();
            }
        });
        builder.setNeutralButton("Remind me later", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int id)
            {

            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Returns one greeting picked from the list by a fresh Random on each call.
     */
    public static String getCommonChat(){
        String[] chat_list = new String[]{
                "hey man","How’s it going?","what’s up?","What’s new?","what’s going on?","How’s everything ?",
                "how are things?","How’s your day?","nice to see you","Good to see you","good morning","Howdy!!",
                "whazzup?","G’day mate!","hiya!","Great app","cool","Love this app",
                "useful app","Hi, what your name?","where are u","sex?age?","hi","hey guys",
                "hi all","hi everyone","ok","hey","How iss it going?","what’s upp",
                "What’s new","what’s goin on?","How is everything ?","hi, how are things?","How is your day?","nice to c you",
                "Good to see u","gud morning","Howdy","whazup?","Good day mate","hiya!!!",
                "Great app!","cool app","Love this application","Very useful app","Hi, what ur name?","where are from?",
                "age?","hiii","Hey guys","hi All","hi everyone!!","OK"
        };
        Random rand = new Random();
        return chat_list[Math.abs(rand.nextInt())%chat_list.length];
    }
}
