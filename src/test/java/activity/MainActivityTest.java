/*
 * Starts MainActivity after the app's start-up. The tests check that tabs follow
 * MyGlobal.tabOrder, that a drawer item sets the current category and title, that Back asks before
 * finishing, and that the feedback menu item starts FeedbackActivity.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;

import com.lanvebex.newslib.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import controlvariable.MyGlobal;
import testutil.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity main;

    @Before
    public void setUp() {
        main = Robolectric.buildActivity(MainActivity.class, TestSupport.start()).setup().get();
    }

    @Test
    public void showsOneTabPerTabNameInOrder() {
        TabLayout tabs = main.findViewById(R.id.tabs);
        assertEquals(MyGlobal.tabName.length, tabs.getTabCount());
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // tabOrder holds indexes as strings: tab i shows tabName at tabOrder[i] parsed to int.
            assertEquals(MyGlobal.tabName[Integer.parseInt(MyGlobal.tabOrder[i])], tabs.getTabAt(i).getText().toString());
        }
        assertEquals(MyGlobal.mainCate, ((Toolbar) main.findViewById(R.id.toolbar)).getTitle().toString());
    }

    @Test
    public void choosingCategorySetsCurrentCateAndTitle() {
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        NavigationView nav = main.findViewById(R.id.nav_view);
        // One drawer item per category title plus one more.
        assertEquals(MyGlobal.cate_title.length + 1, nav.getMenu().size());
        // the category icons show in their own colours
        assertNull(nav.getItemIconTintList());
        // Menu id 3 is expected to pick cate_title[2], so the ids run one ahead of the array
        // index.
        nav.getMenu().performIdentifierAction(3, 0);
        assertEquals(MyGlobal.cate_title[2], MyGlobal.currentCate);
        assertEquals(MyGlobal.cate_title[2], ((Toolbar) main.findViewById(R.id.toolbar)).getTitle().toString());
    }

    @Test
    public void backAsksAndYesFinishes() {
        main.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the click handling posted to the main thread before finishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void feedbackItemOpensFeedback() {
        // Menu item id 1 is the feedback entry.
        main.onOptionsItemSelected(new RoboMenuItem(1));
        assertEquals(FeedbackActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
