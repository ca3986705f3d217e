/*
 * Starts MainActivity with one news card served from the keyword feed, then opens that card's
 * comment dialog. Comments are read and written as a Gson MItem in a file named after the card's
 * title. The tests check escaping, the 10-second limit between posts, and subscription: a
 * subscriber gets a push when another device comments. They also check that a device without a
 * push token still stores its comment.
 */
package fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.lanvebex.newslib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import activity.MainActivity;
import controlvariable.MyGlobal;
import entity.MItem;
import entity_display.MMessage;
import testutil.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class CommentDialogFragmentTest {
    static final String TITLE = "Cubs win the opener", PEER = "a1b2c3d4e5f60718";
    /**
     * A stored item holding one comment by PEER, used to seed the file before a dialog reads it.
     */
    static final String PEER_ITEM = "{\"ItemID\":\"" + TITLE + "\",\"Time\":1700000000,\"Comments\":[{\"userID\":\""
            + PEER + "\",\"userName\":\"peer\",\"content\":\"hi\",\"fcmtoken\":\"peer-token\",\"Time\":1700000000}]}";

    /** MainActivity whose news tab lists one card, TITLE, from the keyword feed. */
    static MainActivity startWithCard() {
        Intent intent = TestSupport.start();
        // The news tab gets its single card, titled TITLE, from this keyword feed path on the test
        // server.
        TestSupport.serve("/news/feeds?q=MLB%20baseball&output=rss", "<rss version=\"2.0\"><channel><item><title>" + TITLE
                + "</title><link>https://example.org/a1</link><pubDate>Mon, 01 Apr 2024 10:00:00 GMT</pubDate></item></channel></rss>");
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    static File item() {
        // The item file is named after the card's title, so every dialog for this card reads and
        // writes the same file.
        return TestSupport.dropboxFile("MLB/Items/" + TITLE + ".txt");
    }

    /**
     * Returns null while the file is missing or unparsable, so waitFor can poll on it until a post
     * has been written.
     */
    static MItem stored() {
        try {
            return new Gson().fromJson(new String(Files.readAllBytes(item().toPath()), "UTF-8"), MItem.class);
        } catch (Exception e) {
            return null;
        }
    }

    static void seed(File f, String json) throws Exception {
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), json.getBytes("UTF-8"));
    }

    /** Taps the card's comment button and waits until the dialog has read the item. */
    static Dialog openComments(MainActivity main) {
        RecyclerView rv = main.findViewById(R.id.my_recycler_view);
        TestSupport.waitFor(() -> rv.getChildCount() > 0);
        // Kept so the wait below accepts only a newly opened dialog, not one left from an earlier
        // call.
        Dialog before = ShadowDialog.getLatestDialog();
        rv.getChildAt(0).findViewById(R.id.btnComment).performClick();
        // The bottom bar becomes visible only after the dialog has read the item.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog().findViewById(R.id.llBottom2).isShown());
        return ShadowDialog.getLatestDialog();
    }

    static void post(Dialog d, String text) {
        ((EditText) d.findViewById(R.id.etMessage)).setText(text);
        d.findViewById(R.id.btnSend).performClick();
    }

    static ListAdapter comments(Dialog d) {
        return ((ListView) d.findViewById(R.id.lvComment)).getAdapter();
    }

    @Test
    public void commentIsStoredAndListedWhenOpenedAgain() {
        MainActivity main = startWithCard();
        Dialog d = openComments(main);
        post(d, "Great <win>");
        TestSupport.waitFor(() -> stored() != null);
        MMessage c = stored().Comments.get(0);
        // Angle brackets are stored escaped as entities, and the list shows them unescaped again.
        assertEquals("Great &lt;win&gt;", c.content);
        // Each comment is tagged with the device id TestSupport sets.
        assertEquals(TestSupport.DEVICE_ID, c.userID);
        d.dismiss();

        d = openComments(main);
        assertEquals(1, comments(d).getCount());
        TextView content = comments(d).getView(0, null, null).findViewById(R.id.tvContent);
        assertEquals("Great <win>", content.getText().toString());
    }

    @Test
    public void emptyCommentShakesAndSecondWithin10sIsRefused() {
        Dialog d = openComments(startWithCard());
        EditText et = d.findViewById(R.id.etMessage);
        post(d, "");
        // An empty post starts an animation on the field instead of sending.
        assertNotNull(et.getAnimation());
        post(d, "first");
        TestSupport.waitFor(() -> stored() != null);
        post(d, "second");
        // A second post within 10 seconds is refused with a toast; the text stays in the field and
        // only one comment is stored.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Please wait"));
        assertEquals("second", et.getText().toString());
        assertEquals(1, stored().Comments.size());
    }

    @Test
    public void subscriberIsNotifiedOfAnotherDevicesComment() throws Exception {
        FirebaseMessaging.getInstance().clearSentMessages();
        MainActivity main = startWithCard();
        // Seeding before the dialog opens means it reads PEER's comment.
        seed(item(), PEER_ITEM);
        // The subscription is recorded under this token, and the later push is expected to go to
        // it.
        String mine = MyGlobal.fcmtoken;
        Dialog d = openComments(main);
        d.findViewById(R.id.cbSubcribe).performClick();
        // another device comments while this dialog is open
        MItem newer = stored();
        newer.Comments.add(newer.Comments.get(0));
        seed(item(), new Gson().toJson(newer));
        d.dismiss();
        // Dismissing saves the subscription, and the count of 2 shows the save kept the other
        // device's comment instead of overwriting it.
        TestSupport.waitFor(() -> stored().Subcribes != null && stored().Subcribes.containsKey(mine));
        assertEquals(2, stored().Comments.size());

        // Switching the token makes the next post come from a device other than the subscriber.
        MyGlobal.fcmtoken = "other-token";
        d = openComments(main);
        post(d, "hello");
        // the worker's new row reaches the list on the main thread: a layout before then finds
        // the count it was told
        for (int i = 0; i < 500 && (stored() == null || stored().Comments.size() < 3); i++) Thread.sleep(20);
        ListView lv = d.findViewById(R.id.lvComment);
        // One extra pixel changes the bounds so the layout pass runs.
        lv.layout(0, 0, lv.getWidth(), lv.getHeight() + 1);
        TestSupport.waitFor(() -> stored().Comments.size() == 3
                && !FirebaseMessaging.getInstance().getSentMessages().isEmpty());
        List<RemoteMessage> sent = FirebaseMessaging.getInstance().getSentMessages();
        // Exactly one push is expected, addressed to the subscriber's token, with type 2, the card
        // title and the posted text.
        assertEquals(1, sent.size());
        assertEquals(mine, sent.get(0).getTo());
        MMessage m = new Gson().fromJson(sent.get(0).getData().get("message"), MMessage.class);
        assertEquals(2, m.type);
        assertEquals(TITLE, m.card);
        assertEquals("hello", m.content);

        // a device without a push token still stores its comment
        MyGlobal.fcmtoken = "";
        // Zeroing the stored last-send time lets this post past the 10-second limit that the
        // "hello" post just started.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putLong("longLastSendMessage", 0).commit();
        post(openComments(main), "no token");
        TestSupport.waitFor(() -> stored().Comments.size() == 4);
    }
}
