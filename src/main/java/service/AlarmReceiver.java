package service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Fires every few hours and starts SchedulingService while holding a wake lock, which the
 * service releases when its work is done.
 */
public class AlarmReceiver extends WakefulBroadcastReceiver {
    private static final long INTERVAL = 3 * AlarmManager.INTERVAL_HOUR;

    @Override
    public void onReceive(Context context, Intent intent) {
        startWakefulService(context, new Intent(context, SchedulingService.class));
    }

    /**
     * Schedules the inexact repeating alarm; scheduling again replaces the earlier one.
     */
    public static void setAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, AlarmReceiver.class), 0);
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + INTERVAL, INTERVAL, alarmIntent);
    }
}
