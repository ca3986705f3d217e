/*
 * Receives push data messages, reads the JSON "message" entry into an MMessage with Gson and
 * checks whether its roomId equals this device's stored messaging token. A match is kept in the
 * message table under the sender's token and the sender in the user table; it refreshes the chat
 * in front when that shows the sender's room, else it is posted as a notification. The
 * token lives in MyGlobal and is filled from default shared preferences under "fcmtoken" the first
 * time it is needed. A private helper builds a sound-and-vibrate notification that opens
 * MainActivity. It always posts under NOTIFICATION_ID, so each notification replaces the one
 * before.
 */
package service;

import activity.ChatActivity;
import activity.MainActivity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.lanvebex.newslib.R;

import controlvariable.MyGlobal;

import database.MessageHandler;
import database.UserHandler;

import entity_display.MMessage;

import others.MyFunc;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    public static Context context;
    private static final int NOTIFICATION_ID = 1;
    private final static int TYPE_MESSAGE = 0;
    private final static int TYPE_COMMENT = 1;
    private SharedPreferences preferences;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        String strMessage = remoteMessage.getData().get("message");

        Log.d("debug",strMessage);

        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        MMessage message = new Gson().fromJson(strMessage,MMessage.class);

        // The token is read from preferences only while the global is null, so later messages skip
        // the lookup; a missing entry gives "", which the check below treats as no token.
        if(MyGlobal.fcmtoken==null)
        MyGlobal.fcmtoken  = preferences.getString("fcmtoken","");

        // xem xem message cho chính user nhận hay cho user khác
        if(MyGlobal.fcmtoken!=null && !MyGlobal.fcmtoken.equals("") && (MyGlobal.fcmtoken.equals(message.roomId))){

            Log.d("debug","message");
            // kept under the sender's token, the room ChatFragment shows for that peer
            message.roomId = message.fcmtoken;
            new MessageHandler(getApplicationContext()).insert(message);
            new UserHandler(getApplicationContext()).insert(MyFunc.messsage2User(message));
            if (context instanceof ChatActivity && message.roomId.equals(((ChatActivity) context).chatFragment.roomId))
                ((ChatActivity) context).chatFragment.refresh();
            else
                sendNotification(message.userName, message.content, message.card, message.userID, message.roomId,
                        message.type == 2 ? TYPE_COMMENT : TYPE_MESSAGE, "Read it");
        }
    }

    private void sendNotification(String title, String msg, String extra, String userID, String roomID, int type, String actionTitle) {
        // When no user id is cached, the device's ANDROID_ID secure setting is stored globally as
        // the user id.
        if(MyGlobal.user_id==null)
            MyGlobal.user_id = Settings.Secure.getString(this.getContentResolver(),
                    Settings.Secure.ANDROID_ID);

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent(this, MainActivity.class);
        // Request code 0 with an identical MainActivity intent means every call resolves to the
        // same PendingIntent rather than creating a new one.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);


        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this).setSmallIcon(new MyFunc(this.getApplicationContext()).getDefaultAvatar(userID))
                        .setContentTitle(title)
                        .setContentText(msg);

        // The action button and a tap on the notification body fire the same PendingIntent, so
        // both open MainActivity.
        mBuilder.addAction(R.drawable.notification_do_it_now, actionTitle, contentIntent);
        mBuilder.setAutoCancel(true);
        mBuilder.setContentIntent(contentIntent);
        mBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);

        // Posting with the fixed id updates the existing notification instead of stacking a new
        // one.
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }

}
