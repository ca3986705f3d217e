/*
 * Robolectric tests of the periodic news fetch. An alarm broadcast takes a wake lock and starts
 * SchedulingService, which stores a served RSS feed and may post one notification. setUp serves a
 * two-item feed whose first image is missing and whose second is a real PNG, and it sets
 * MyApplication.context to the application. runFromAlarm() plays the receiver's part and then runs
 * the service's work directly on the test thread. The tests check the stored count, the
 * notification and its dismiss action, the notify-off and app-in-front cases, and that
 * MainActivity schedules the alarm.
 */
package service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowPowerManager;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import activity.MainActivity;
import activity.MyApplication;
import controlvariable.MyGlobal;
import database.NewsHandler;
import testutil.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class SchedulingServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Intent main;
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Before
    public void setUp() throws Exception {
        main = TestSupport.start();
        // With the application rather than an activity as context, the app is treated as not in
        // front, so a notification may be posted.
        MyApplication.context = app;
        String base = TestSupport.base();
        // the first article's image is missing, the second's loads
        TestSupport.serve("/news/feeds?q=MLB%20baseball&output=rss", "<rss><channel>"
                + item("First", base + "/none.png") + item("Second", base + "/pic.png") + "</channel></rss>");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // ImageIO writes a real 8 by 8 RGB PNG, so this image decodes. /none.png has no page and
        // answers 404.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        TestSupport.PAGES.put("/pic.png", png.toByteArray());
    }

    private static String item(String title, String img) {
        // The image address sits inside an HTML-escaped img tag in the description.
        return "<item><title>" + title + "</title><link>http://news.example/" + title + "</link><description>&lt;img src=\""
                + img + "\"&gt; text</description></item>";
    }

    /** Starts the service as the alarm does, runs its work and returns the wake lock taken. */
    private PowerManager.WakeLock runFromAlarm() {
        new AlarmReceiver().onReceive(app, new Intent(app, AlarmReceiver.class));
        Intent started = shadowOf(app).getNextStartedService();
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        // Calling onHandleIntent directly runs the work synchronously here instead of on the
        // IntentService's worker thread. Each test then expects the returned lock to have been
        // released.
        Robolectric.buildIntentService(SchedulingService.class, started).create().get().onHandleIntent(started);
        return lock;
    }

    private int stored() {
        return new NewsHandler(app).getAllBy(null, null, null).size();
    }

    @Test
    public void alarmStoresFeedPostsFirstLoadableArticleAndDismissButtonRemovesIt() {
        assertFalse(runFromAlarm().isHeld());
        assertEquals(2, stored());
        assertEquals(1, shadowOf(nm).size());
        Notification n = shadowOf(nm).getNotification(1);
        assertEquals(MyGlobal.appName, n.extras.getString(Notification.EXTRA_TITLE));
        // Both items are stored, but the notification shows the second article, the first whose
        // image loads, and uses that image as its large icon.
        assertEquals("Second", n.extras.getString(Notification.EXTRA_TEXT));
        assertNotNull(n.getLargeIcon());
        // Delivers the saved intent of the second action straight to ButtonReceiver; afterwards
        // the manager must hold no notification.
        new ButtonReceiver().onReceive(app, shadowOf(n.actions[1].actionIntent).getSavedIntent());
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void notifyOffFetchesNothingAndAppInFrontPostsNothing() {
        // With notifications switched off, the run stores nothing and posts nothing, yet still
        // releases the wake lock.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_send_notify", false).commit();
        assertFalse(runFromAlarm().isHeld());
        assertEquals(0, stored());
        assertEquals(0, shadowOf(nm).size());

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_send_notify", true).commit();
        // An activity as MyApplication.context counts as the app being in front: the feed is still
        // stored but nothing is posted.
        MyApplication.context = Robolectric.buildActivity(android.app.Activity.class).get();
        assertFalse(runFromAlarm().isHeld());
        assertEquals(2, stored());
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void mainActivitySchedulesAlarmWhoseBroadcastStartsService() {
        Robolectric.buildActivity(MainActivity.class, main).setup();
        ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // MainActivity must schedule a repeating alarm every three hours.
        assertEquals(3 * AlarmManager.INTERVAL_HOUR, alarm.interval);
        // Broadcasting the alarm's saved intent and idling the main looper delivers it to the
        // receiver, which must start SchedulingService.
        app.sendBroadcast(shadowOf(alarm.operation).getSavedIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SchedulingService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
