/*
 * Reaches FeedbackActivity through MainActivity's menu item 1, fills the name, email and comment
 * fields and taps the Send item. Valid input finishes the activity and writes a text file named
 * after the device id. Invalid input sets an error on the failing field and writes nothing.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.lanvebex.newslib.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.nio.file.Files;

import testutil.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {
    /**
     * 34 characters long, two above the 32-character minimum the form enforces.
     */
    private static final String LONG = "The scores page could load faster.";
    private FeedbackActivity fb;
    private File file;

    @Before
    public void setUp() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, TestSupport.start()).setup().get();
        main.onOptionsItemSelected(new RoboMenuItem(1));
        // Where a valid submission is expected to land, under the device id TestSupport sets.
        file = TestSupport.dropboxFile("MLB/Feedback/" + TestSupport.DEVICE_ID + ".txt");
        fb = Robolectric.buildActivity(FeedbackActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** Fills the form, taps Send and returns the error shown on the field with id errorField. */
    private String send(String name, String email, String comment, int errorField) {
        ((EditText) fb.findViewById(R.id.etName)).setText(name);
        ((EditText) fb.findViewById(R.id.etEmail)).setText(email);
        ((EditText) fb.findViewById(R.id.etComment)).setText(comment);
        // Menu item id 0 is the Send action.
        fb.onOptionsItemSelected(new RoboMenuItem(0));
        CharSequence error = ((EditText) fb.findViewById(errorField)).getError();
        // Returns null when the field shows no error.
        return error == null ? null : error.toString();
    }

    @Test
    public void validFeedbackIsStored() throws Exception {
        assertNull(send("Ann", "ann@example.org", LONG, R.id.etComment));
        assertTrue(fb.isFinishing());
        // The file is written off the main thread, so the test polls for it.
        TestSupport.waitFor(file::exists);
        assertEquals("Name: Ann\nEmail: ann@example.org\n\n" + LONG, new String(Files.readAllBytes(file.toPath()), "UTF-8"));
    }

    @Test
    public void blankFieldOrShortCommentIsRefused() {
        assertEquals("Name cannot be blank", send("", "ann@example.org", LONG, R.id.etName));
        assertEquals("Email cannot be blank", send("Ann", "", LONG, R.id.etEmail));
        assertEquals("Comment cannot be blank", send("Ann", "ann@example.org", "", R.id.etComment));
        // The first 31 characters fall one short of the 32 minimum.
        assertEquals("Comment must be at least 32 characters", send("Ann", "ann@example.org", LONG.substring(0, 31), R.id.etComment));
        // The last call had a valid name, so any earlier name error has been cleared by the time
        // the comment is checked.
        assertNull(((EditText) fb.findViewById(R.id.etName)).getError());
        assertFalse(fb.isFinishing());
        assertFalse(file.exists());
    }
}
