/*
 * Opens ChatActivity on a private room and drives its send button. The tests check that a sent
 * message is listed, stored by MessageHandler and pushed through FirebaseMessaging as Gson JSON. A
 * blank message must be refused with no row, no stored message and no push. A refresh from a
 * worker thread must reach the list without breaking its count.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.ListView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.lanvebex.newslib.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import controlvariable.MyGlobal;
import database.MessageHandler;
import entity_display.MMessage;
import testutil.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {
    /**
     * Serves both as the room id and as the push target: the test expects the push's recipient to
     * equal it.
     */
    public static final String PEER = "peer-token-0123456789abcdef";
    private ChatActivity chat;
    private ListView list;

    /** Starts the app and opens the private chat of roomId with the extras ChatActivity takes. */
    public static ChatActivity open(String roomId) {
        // TestSupport.start runs the app's start-up, which fills MyGlobal, and clearing sent
        // messages drops pushes left by earlier tests so each assertion sees only this chat's.
        TestSupport.start();
        FirebaseMessaging.getInstance().clearSentMessages();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("roomId", roomId).putExtra("roomName", "Pat");
        return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
    }

    @Before
    public void setUp() {
        chat = open(PEER);
        list = chat.findViewById(R.id.listShoutbox);
    }

    /**
     * Types into the message field and taps Send, as a user would, so the activity's own
     * validation and sending run.
     */
    private void send(String text) {
        ((EditText) chat.findViewById(R.id.etMessage)).setText(text);
        chat.findViewById(R.id.btnSend).performClick();
    }

    @Test
    public void sentMessageIsListedKeptAndPushedToThePeer() throws Exception {
        assertEquals("Pat", ((Toolbar) chat.findViewById(R.id.toolbar)).getTitle().toString());
        send("Play ball");
        // the ListView's own count (no measure since): the empty room's quote and the new row, once told
        assertEquals(2, list.getCount());
        assertEquals("", ((EditText) chat.findViewById(R.id.etMessage)).getText().toString());
        // The filter is an SQL WHERE clause on roomid, so only this room's messages count; exactly
        // one is expected.
        List<MMessage> kept = new MessageHandler(chat).getAllBy("WHERE roomid='" + PEER + "'", "");
        assertEquals(1, kept.size());
        assertEquals("Play ball", kept.get(0).content);

        // The push is sent asynchronously, so the test polls until the fake FirebaseMessaging has
        // recorded it.
        TestSupport.waitFor(() -> !FirebaseMessaging.getInstance().getSentMessages().isEmpty());
        RemoteMessage push = FirebaseMessaging.getInstance().getSentMessages().get(0);
        assertEquals(PEER, push.getTo());
        // The message travels as Gson JSON under the "message" data key, stamped with this
        // device's token and user id from MyGlobal.
        MMessage m = new Gson().fromJson(push.getData().get("message"), MMessage.class);
        assertEquals("Play ball", m.content);
        assertEquals(PEER, m.roomId);
        assertEquals(MyGlobal.fcmtoken, m.fcmtoken);
        assertEquals(MyGlobal.user_id, m.userID);

        // refresh on the push service's worker thread: the list's rows change only on the main
        // thread, so a layout before then finds the count it was told
        m.userID = "a1b2c3d4e5f60718";
        new MessageHandler(chat).insert(m);
        Thread worker = new Thread(chat.chatFragment::refresh);
        worker.start();
        worker.join();
        // Adding one pixel to the height changes the bounds, so the layout pass really runs
        // instead of being skipped.
        list.layout(0, 0, list.getWidth(), list.getHeight() + 1);
        TestSupport.waitFor(() -> list.getCount() == 3);
    }

    @Test
    public void blankMessageIsRefused() {
        send("   ");
        assertEquals("Message cannot be blank", ShadowToast.getTextOfLatestToast());
        // Only the empty room's quote row remains.
        assertEquals(1, list.getCount());
        // An empty filter reads every room, so this proves nothing was stored anywhere.
        assertTrue(new MessageHandler(chat).getAllBy("", "").isEmpty());
        assertTrue(FirebaseMessaging.getInstance().getSentMessages().isEmpty());
    }
}
