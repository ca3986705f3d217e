/*
 * Cancels a posted notification when this receiver gets a broadcast, using the intent's int
 * "notificationId" extra as the id passed to NotificationManager.cancel.
 */
package service;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Dismisses the notification whose "notificationId" extra it receives.
 */
public class ButtonReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // An intent without the extra falls back to id 0, which cancels only a notification posted
        // with id 0.
        manager.cancel(intent.getIntExtra("notificationId", 0));
    }
}
