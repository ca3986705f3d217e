/*
 * Robolectric tests of the push handler while a chat with one peer is open. deliver() sends a
 * message from the peer's side through SendMessageAsyncTask and waits until FirebaseMessaging
 * records it. It then passes that first record to onMessageReceived of a freshly set up service
 * and clears the record, so each delivery hands over exactly one message. The tests then check the
 * open chat list, the messages MessageHandler keeps per room, the peer saved by UserHandler and
 * the notifications posted.
 */
package service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.ListView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.lanvebex.newslib.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import activity.ChatActivity;
import activity.ChatActivityTest;
import controlvariable.MyGlobal;
import database.MessageHandler;
import database.UserHandler;
import entity_display.MMessage;
import others.SendMessageAsyncTask;
import testutil.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {
    private static final String PEER_ID = "a1b2c3d4e5f60718";
    private ChatActivity chat;
    private ListView list;
    private NotificationManager manager;

    @Before
    public void setUp() {
        chat = ChatActivityTest.open(ChatActivityTest.PEER);
        list = chat.findViewById(R.id.listShoutbox);
        manager = (NotificationManager) chat.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Sends as the peer's app does and hands the push to this device's service. */
    private void deliver(String from, String to) {
        MMessage m = new MMessage();
        m.userID = PEER_ID;
        m.userName = "Pat";
        m.content = "Hi from Pat";
        m.fcmtoken = from;
        m.roomId = to;
        new SendMessageAsyncTask().execute(m);
        // Waits for the background send to record the message before it is read back as the
        // received push.
        TestSupport.waitFor(() -> !FirebaseMessaging.getInstance().getSentMessages().isEmpty());
        Robolectric.setupService(MyFirebaseMessagingService.class)
                .onMessageReceived(FirebaseMessaging.getInstance().getSentMessages().get(0));
        FirebaseMessaging.getInstance().clearSentMessages();
    }

    private int kept(String room) {
        // The room value is put straight into the WHERE clause. It is only called with the tokens
        // used in these tests.
        return new MessageHandler(chat).getAllBy("WHERE roomid='" + room + "'", "").size();
    }

    private List<Notification> notifications() {
        return shadowOf(manager).getAllNotifications();
    }

    @Test
    public void messageFromThePeerShowsInItsOpenChat() {
        deliver(ChatActivityTest.PEER, MyGlobal.fcmtoken);
        // the ListView's own count, before a measure could catch it up: it must have been told
        assertEquals(2, list.getCount());
        MMessage shown = (MMessage) list.getAdapter().getItem(1);
        assertEquals("Hi from Pat", shown.content);
        assertEquals("Pat", shown.userName);
        // A message from the open chat's peer is shown, stores the peer with that room's token, is
        // kept once, and posts no notification.
        assertEquals(ChatActivityTest.PEER, new UserHandler(chat).getByID(PEER_ID).fcmtoken);
        assertEquals(1, kept(ChatActivityTest.PEER));
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void otherRoomNotifiesAndOtherAddresseeChangesNothing() {
        // A push addressed to another device's token is ignored entirely: nothing is kept, no user
        // is saved and nothing is notified.
        deliver("someone-else-token-0000", "not-this-device-token-0000");
        assertEquals(0, kept("someone-else-token-0000"));
        assertNull(new UserHandler(chat).getByID(PEER_ID));
        assertTrue(notifications().isEmpty());

        // Addressed to this device but from a room other than the open chat, the message is kept
        // and notified with the sender's name as title, and the open list stays at one row.
        deliver("someone-else-token-0000", MyGlobal.fcmtoken);
        assertEquals(1, list.getCount());
        assertEquals(1, kept("someone-else-token-0000"));
        assertEquals(1, notifications().size());
        assertEquals("Pat", notifications().get(0).extras.getString(Notification.EXTRA_TITLE));
    }
}
