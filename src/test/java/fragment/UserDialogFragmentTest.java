/*
 * Robolectric tests of the user profile dialog and of the upload of this device's own profile. The
 * first test reuses CommentDialogFragmentTest's helpers to open the comments on a card. Tapping
 * the commenter there opens the profile read from a seeded Dropbox-folder file, and the follow and
 * block buttons are checked through the type stored by UserHandler. The second test starts
 * MainActivity three times and watches this device's profile file to see when it is written again.
 */
package fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lanvebex.newslib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicBoolean;

import activity.MainActivity;
import database.UserHandler;
import entity.User;
import others.MyFunc;
import testutil.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class UserDialogFragmentTest {

    @Test
    public void commenterProfileShownAndFollowBlockStored() throws Exception {
        MainActivity main = CommentDialogFragmentTest.startWithCard();
        String peer = CommentDialogFragmentTest.PEER;
        CommentDialogFragmentTest.seed(CommentDialogFragmentTest.item(), CommentDialogFragmentTest.PEER_ITEM);
        // The peer's profile is a JSON file under MLB/Users in the Dropbox stub folder created by
        // TestSupport.start.
        CommentDialogFragmentTest.seed(TestSupport.dropboxFile("MLB/Users/" + peer + ".txt"),
                "{\"userID\":\"" + peer + "\",\"livingIn\":\"Ohio\",\"about\":\"Fan\"}");
        Dialog comments = CommentDialogFragmentTest.openComments(main);
        CommentDialogFragmentTest.comments(comments).getView(0, null, null).findViewById(R.id.tvUserName).performClick();
        // Waiting for a different dialog whose living-in field reads Ohio ensures the profile file
        // has been read, not just that the dialog opened.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != comments
                && "Ohio".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvLivingIn)).getText().toString()));
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("peer", ((TextView) d.findViewById(R.id.tvUserName)).getText().toString());
        // The avatar image must be the one MyFunc chooses as default for the peer's id, compared
        // by resource id.
        assertEquals(new MyFunc(main).getDefaultAvatar(peer),
                shadowOf(((ImageView) d.findViewById(R.id.imAvatar)).getDrawable()).getCreatedFromResId());

        UserHandler users = new UserHandler(main);
        d.findViewById(R.id.btFollow).performClick();
        // Follow stores type 1, block stores 2, and a second block tap returns the stored type to
        // 0.
        assertEquals(1, users.getByID(peer).type);
        d.findViewById(R.id.btBlock).performClick();
        assertEquals(2, users.getByID(peer).type);
        d.findViewById(R.id.btBlock).performClick();
        assertEquals(0, users.getByID(peer).type);
    }

    @Test
    public void profileUploadedAgainOnlyWhenChanged() {
        android.content.Intent intent = TestSupport.start();
        Robolectric.buildActivity(MainActivity.class, intent).setup();
        // The own profile is named after the device id set by TestSupport.start.
        File f = TestSupport.dropboxFile("MLB/Users/" + TestSupport.DEVICE_ID + ".txt");
        TestSupport.waitFor(f::exists);
        assertEquals(TestSupport.DEVICE_ID, read(f).userID);
        // Deleting the first upload lets the second start show whether it writes again.
        f.delete();

        Robolectric.buildActivity(MainActivity.class, intent).setup();
        AtomicBoolean done = new AtomicBoolean();
        // SERIAL_EXECUTOR runs tasks one after another, so once this no-op has run, every task
        // queued before it has finished. The file still being absent therefore means the unchanged
        // profile was not uploaded.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
        TestSupport.waitFor(done::get);
        assertFalse(f.exists());

        // Changing the about text makes the profile differ, so the third start is expected to
        // write it again with the new value.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("user_about", "Cubs fan").commit();
        Robolectric.buildActivity(MainActivity.class, intent).setup();
        TestSupport.waitFor(f::exists);
        assertEquals("Cubs fan", read(f).about);
    }

    /**
     * Parses the file as UTF-8 JSON into a User. Any read or parse failure is rethrown unchecked
     * and fails the test.
     */
    private static User read(File f) {
        try {
            return new Gson().fromJson(new String(Files.readAllBytes(f.toPath()), "UTF-8"), User.class);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
