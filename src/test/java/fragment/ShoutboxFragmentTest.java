/*
 * Robolectric tests of the Shoutbox tab of the main screen, run against the Firebase room at
 * chat/News. Each test starts from an emptied database and a fresh app start. It seeds the room
 * with messages keyed by their time, opens the screen, drives the message box and send button,
 * then checks the rows listed and the stored room. stored() reads the room back with a one-shot
 * listener. Every wait spins the main looper through TestSupport.waitFor, so Firebase callbacks
 * and posted UI work run on this thread.
 */
package fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.lanvebex.newslib.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import activity.MainActivity;
import controlvariable.MyGlobal;
import database.NewsHandler;
import entity.News;
import entity_display.MMessage;
import others.MyFunc;
import testutil.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class ShoutboxFragmentTest {
    private Intent intent;
    private ActivityController<MainActivity> controller;
    private View box;

    @Before
    public void setUp() {
        // Wiping the whole database before the app starts means each test sees only the messages
        // it seeds itself.
        FirebaseDatabase.getInstance().getReference().removeValue();
        intent = TestSupport.start();
    }

    @After
    public void tearDown() {
        // Every test here calls open(), but the null check keeps tearDown from failing when a test
        // dies before the activity is built.
        if (controller != null) controller.pause().stop().destroy();
    }

    private static DatabaseReference room() {
        return FirebaseDatabase.getInstance().getReference("chat/News");
    }

    /**
     * The key is the decimal millisecond time. Keys of equal digit count sort oldest first, and
     * the tests rely on that when they take the first child as the oldest entry.
     */
    private static void seed(long time, String userID, String name, String token, String content) {
        Map<String, Object> m = new HashMap<>();
        m.put("userID", userID);
        m.put("userName", name);
        m.put("fcmtoken", token);
        m.put("content", content);
        m.put("servertime", time);
        room().child("" + time).setValue(m);
    }

    /**
     * The one-element array lets the anonymous listener hand its snapshot out. onCancelled does
     * nothing, so a refused read shows up as the 10 s waitFor timeout rather than a null return.
     */
    private static DataSnapshot stored() {
        final DataSnapshot[] out = new DataSnapshot[1];
        room().addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot s) {
                out[0] = s;
            }

            public void onCancelled(DatabaseError e) {
            }
        });
        TestSupport.waitFor(() -> out[0] != null);
        return out[0];
    }

    /** Opens the main screen and waits until the Shoutbox tab has read the room. */
    private void open() {
        // setup() drives create, start and resume. The loop then keeps the view of the
        // ShoutboxFragment; if no such fragment is attached, box stays null and the wait below
        // throws.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof ShoutboxFragment) box = f.getView();
        }
        // The progress bar turning GONE is taken as the sign that the tab has finished its first
        // read of the room.
        TestSupport.waitFor(() -> box.findViewById(R.id.pb).getVisibility() == View.GONE);
    }

    private ListView list() {
        return box.findViewById(R.id.listShoutbox);
    }

    private EditText input() {
        return box.findViewById(R.id.etMessage);
    }

    private void send(String text) {
        input().setText(text);
        box.findViewById(R.id.btnSend).performClick();
        // A condition that is already true makes waitFor idle the main looper exactly once, so the
        // click's posted work runs without any sleep.
        TestSupport.waitFor(() -> true);
    }

    @Test
    public void sentMessageIsMaskedListedAndStoredUnderItsSendTime() {
        open();
        long before = System.currentTimeMillis();
        // The test expects the offending word to be stored and shown as four asterisks, and the
        // input field to be cleared afterwards.
        send("What a shit game");
        long after = System.currentTimeMillis();
        TestSupport.waitFor(() -> list().getChildCount() == 1);
        assertEquals("What a **** game", ((TextView) list().getChildAt(0).findViewById(R.id.tvContent)).getText().toString());
        assertEquals("", input().getText().toString());
        DataSnapshot entry = stored().getChildren().iterator().next();
        long key = Long.parseLong(entry.getKey());
        // The key must fall between the clock readings taken just before and just after the send,
        // which shows it is the send time in milliseconds.
        assertTrue(key >= before && key <= after);
        assertEquals("What a **** game", entry.child("content").getValue());
        assertEquals(MyGlobal.user_id, entry.child("userID").getValue());
    }

    @Test
    public void blankAndTooSoonSendsAreRefusedAndWriteNothing() {
        open();
        send("   ");
        assertEquals("Your message cannot be blank", ShadowToast.getTextOfLatestToast());
        // The blank send shows a toast and writes nothing.
        assertEquals(0, stored().getChildrenCount());
        send("first");
        send("second");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Please wait "));
        // The refused second send keeps its text in the box, and only "first" is stored.
        assertEquals("second", input().getText().toString());
        assertEquals(1, stored().getChildrenCount());
        // a last send stored in the future (clock set back) is dropped by the refusal
        PreferenceManager.getDefaultSharedPreferences(controller.get()).edit()
                .putLong("longLastSendMessage", System.currentTimeMillis() / 1000 + 1000).commit();
        // Of these two identical sends exactly one is stored, taking the count from 1 to 2.
        send("third");
        send("third");
        assertEquals(2, stored().getChildrenCount());
    }

    @Test
    public void sendPrunesRoomPastHundredOldestFirst() {
        long now = System.currentTimeMillis();
        for (int i = 0; i < 105; i++) {
            // Message i is sent 200 s minus i seconds ago. i = 0 is 200 s back and i = 104 is 96 s
            // back. Only the newest message carries the botnews token.
            seed(now - 200000 + i * 1000, "a1b2c3d4e5f60718", "Fan", i == 104 ? "botnews" : "tok", "line " + i);
        }
        open();
        // the newest 101 are listed
        assertEquals(101, list().getCount());
        assertEquals("line 4", ((MMessage) list().getAdapter().getItem(0)).content);
        send("hello");
        assertEquals(101, stored().getChildrenCount());
        DataSnapshot oldest = stored().getChildren().iterator().next();
        assertEquals("line 5", oldest.child("content").getValue());
        // ten seconds later a second send removes nothing more
        PreferenceManager.getDefaultSharedPreferences(controller.get()).edit().putLong("longLastSendMessage", 0).commit();
        send("again");
        // 101 plus the new message is 102.
        assertEquals(102, stored().getChildrenCount());
    }

    @Test
    public void roomWithoutNewsLineGetsOneFromStoredArticle() throws Exception {
        News n = new News();
        n.title = "Cubs clinch the division";
        n.description = "";
        n.url = new URL("http://example.com/a");
        // Stores one article under category MLB in the local news database. It is the only article
        // the tab can draw a news line from.
        new NewsHandler(RuntimeEnvironment.getApplication()).addlist(new ArrayList<>(Collections.singletonList(n)), "MLB");
        seed(System.currentTimeMillis(), "a1b2c3d4e5f60718", "Fan", "tok", "anyone?");
        open();
        // Two rows are expected: the seeded chat message and, at index 1, the added news line.
        TestSupport.waitFor(() -> list().getCount() == 2);
        MMessage news = (MMessage) list().getAdapter().getItem(1);
        assertEquals("botnews", news.fcmtoken);
        assertEquals(n.title, news.content);
        // The expected sender name is MyFunc's default avatar string for the line's user id,
        // followed by that id's first three characters.
        assertEquals(MyFunc.getDefaultAvatarString(news.userID) + news.userID.substring(0, 3), news.userName);
    }

    @Test
    public void quietRoomGetsChatLine() {
        // 3 * 3600000 ms makes the seeded message three hours old.
        long old = System.currentTimeMillis() - 3 * 3600000L;
        // no news line and no stored article to post one
        seed(old, "a1b2c3d4e5f60718", "Fan", "tok", "late");
        open();
        TestSupport.waitFor(() -> list().getCount() == 2);
        // The added line at index 1 carries the botchat token.
        assertEquals("botchat", ((MMessage) list().getAdapter().getItem(1)).fcmtoken);
    }

    @Test
    public void tappingSenderOpensUserDialog() {
        seed(System.currentTimeMillis(), "a1b2c3d4e5f60718", "Slugger", "botnews", "play ball");
        open();
        TestSupport.waitFor(() -> list().getChildCount() == 1);
        list().getChildAt(0).findViewById(R.id.tvUserName).performClick();
        // One looper pass lets the dialog fragment transaction run. If no UserDialogFragment is
        // found, dialog stays null and the first assert throws.
        TestSupport.waitFor(() -> true);
        UserDialogFragment dialog = null;
        for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof UserDialogFragment) dialog = (UserDialogFragment) f;
        }
        assertEquals("a1b2c3d4e5f60718", dialog.user.userID);
        assertEquals("Slugger", dialog.user.name);
        assertTrue(dialog.getDialog().isShowing());
    }
}
