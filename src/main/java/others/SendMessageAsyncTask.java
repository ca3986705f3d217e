package others;

import android.os.AsyncTask;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import entity_display.MMessage;

/**
 * Sends each message as a data message addressed to its roomId, with the whole message as JSON
 * under "message", which MyFirebaseMessagingService reads back into an MMessage.
 */
public class SendMessageAsyncTask extends AsyncTask<MMessage, Void, Void> {

    @Override
    protected Void doInBackground(MMessage... messages) {
        for (MMessage message : messages) {
            // A failed send is skipped so the other messages still go out.
            try {
                String json = new Gson().toJson(message);
                FirebaseMessaging.getInstance().send(new RemoteMessage.Builder(message.roomId)
                        .addData("message", json)
                        .build());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
