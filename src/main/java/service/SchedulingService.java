/*
 * Runs queued background work that, when "pref_send_notify" is on (default true), fetches the
 * latest Google News RSS articles for the current category and stores them through NewsHandler. It
 * first restores MyGlobal state so the category and app name are available, falling back to
 * mainCate when no category is set. It then tries the articles in order until one image downloads,
 * and uses that article's title and image for a single notification that opens MainActivity. The
 * notification is posted only when MyApplication.context is null or not an Activity.
 */
package service;

import activity.MainActivity;
import activity.MyApplication;

import android.app.Activity;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.lanvebex.newslib.R;

import controlvariable.MyGlobal;
import controlvariable.MyPref;

import database.NewsHandler;

import entity.News;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import others.MyFunc;
import others.RSSHandler;

public class SchedulingService extends IntentService {
    private Context context;
    private NotificationManager mNotificationManager;
    private static final int NOTIFICATION_ID = 1;
    private int appIcon = R.drawable.ic_menu_help;
    public SchedulingService() {
        super("SchedulingService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        context = this.getApplicationContext();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

        boolean notify = preferences.getBoolean(MyPref.pref_send_notify, true);

        if (notify) {
            RSSHandler rh = new RSSHandler();
            // Refills the static MyGlobal fields before they are read below, so currentCate and
            // mainCate hold values even in a fresh process.
            new MainActivity().restore_static(context,false);
            if (MyGlobal.currentCate == null || MyGlobal.currentCate.equals("")) {
                MyGlobal.currentCate = MyGlobal.mainCate;
            }

                    // The looked-up keyword is percent-encoded, e.g. "world cup" gives
                    // q=world%20cup and "A&M" gives q=A%26M.
                    final String link = "https://news.google.com/news/feeds?q="
                            + Uri.encode(MyFunc.lookupKeyword(MyGlobal.currentCate)) + "&output=rss";
                    ArrayList<News> listnews = rh.getLatestArticles(link);
                    // Articles are saved before any notification logic, so they are stored even
                    // when no notification is shown.
                    new NewsHandler(context).addlist(listnews,MyGlobal.currentCate);

                    mNotificationManager = (NotificationManager)
                            getSystemService(Context.NOTIFICATION_SERVICE);

                    // The small icon is a drawable id saved in preferences, defaulting to
                    // ic_menu_help.
                    appIcon = preferences.getInt(MyPref.pref_icon, R.drawable.ic_menu_help);

                    Bitmap myBitmap=null;
                    boolean done=false;
            int i=0;
            // An empty feed ends the work here with no notification.
            if(listnews.size()>=1) {
                News news = listnews.get(0);
                // Try the articles in order until one image can be downloaded
                while (i<listnews.size() && !done) {
                    try {
                        URL url = new URL(news.imgLink);
                        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                        connection.setDoInput(true);
                        connection.connect();
                        InputStream input = connection.getInputStream();
                        myBitmap = BitmapFactory.decodeStream(input);
                        input.close();
                        connection.disconnect();
                        done=true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any failure, such as a bad or null image link or a network error, moves
                        // on to the next article. If article 0 fails and article 1 succeeds, i is
                        // 1 and news is article 1, so the notification uses that title. If every
                        // download fails, news stays the last article tried and myBitmap stays
                        // null.
                        i++;
                        if (i < listnews.size())
                            news = listnews.get(i);
                    }
                }
                Intent new_intent = new Intent(this, MainActivity.class);

                if (MyApplication.context == null || !(MyApplication.context instanceof Activity)) {
                    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);


                    mBuilder.setSmallIcon(appIcon);
                    if (myBitmap != null) {
                        mBuilder.setLargeIcon(myBitmap);
                    }

                    // The app name is loaded from preferences under "appName" only when not
                    // already set, defaulting to "News".
                    if (MyGlobal.appName == null)
                        MyGlobal.appName = preferences.getString("appName", "News");
                    mBuilder.setContentTitle(MyGlobal.appName);
                    // The expanded view shows the full title through BigTextStyle, while the
                    // collapsed view shows it as single-line content text.
                    mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(news.title));
                    mBuilder.setContentText(news.title);
                    mBuilder.setAutoCancel(true);

                    // FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with request code 0
                    // for this intent, so only the newest one remains usable.
                    PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                            new_intent, PendingIntent.FLAG_CANCEL_CURRENT);

                    mBuilder.setContentIntent(contentIntent);

                    mBuilder.addAction(R.drawable.notification_do_it_now, "Read it",contentIntent);

                    Intent buttonIntent = new Intent(context, ButtonReceiver.class);
                    buttonIntent.putExtra("notificationId", NOTIFICATION_ID);
                    mBuilder.addAction(R.drawable.notification_do_it_now, "Dismiss", PendingIntent.getBroadcast(context, 0, buttonIntent, 0));

                    // The fixed id 1 makes each run replace the previous news notification.
                    mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
                }
            }
        }
        // Releases the wake lock AlarmReceiver took for this intent, whichever way the work ended.
        AlarmReceiver.completeWakefulIntent(intent);
    }
}
