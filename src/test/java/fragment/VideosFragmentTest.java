/*
 * Robolectric tests of the Videos tab, with its channel feeds served by the local HTTP server of
 * TestSupport. feed() writes an Atom document with one entry per id and returns its address;
 * serving a path again replaces its body. setUp points the main feed and two team slots at served
 * or missing addresses before the activity is built, because the tab reads them as it starts. The
 * tests then check the listed titles, the stored rows, playback, paging across refreshes, the
 * fallback to the main feed, error retry, and entries without a thumbnail.
 */
package fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.lanvebex.newslib.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import activity.MainActivity;
import activity.VideoPlayerActivity;
import controlvariable.MyGlobal;
import database.NewsHandler;
import entity.News;
import testutil.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class VideosFragmentTest {
    private MainActivity main;

    /** Serves a channel feed of one entry per video id (one starting "bare" has no thumbnail) and returns its address. */
    private static String feed(String path, String... ids) {
        // Every entry carries the same published time and, unless its id starts with "bare", a
        // media group whose thumbnail url is empty.
        StringBuilder s = new StringBuilder("<?xml version=\"1.0\"?><feed xmlns=\"http://www.w3.org/2005/Atom\" xmlns:yt=\"y\""
                + " xmlns:media=\"m\"><title>Channel</title>");
        for (String id : ids) {
            s.append("<entry><yt:videoId>" + id + "</yt:videoId><title>Title " + id + "</title><link rel=\"alternate\""
                    + " href=\"https://www.youtube.com/watch?v=" + id + "\"/><published>2024-05-01T12:00:00+00:00</published>"
                    + (id.startsWith("bare") ? "" : "<media:group><media:title>M</media:title><media:thumbnail url=\"\"/></media:group>") + "</entry>");
        }
        return TestSupport.serve(path, s + "</feed>");
    }

    @Before
    public void setUp() {
        Intent intent = TestSupport.start();
        MyGlobal.mainVideo = feed("/main.xml", "vidA1", "vidA2");
        // the first team: a dead feed, then a live one; the second: a dead one; the third: none
        MyGlobal.cate_video[0] = TestSupport.base() + "/dead.xml " + feed("/team.xml", "vidT1");
        MyGlobal.cate_video[1] = TestSupport.base() + "/dead.xml";
        main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /**
     * Returns a view from the first attached VideosFragment. The generic return lets callers
     * assign it without a cast, and a missing tab fails with an AssertionError.
     */
    private <T extends View> T find(int id) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof VideosFragment) return f.getView().findViewById(id);
        }
        throw new AssertionError("no videos tab");
    }

    private RecyclerView list() {
        return find(R.id.my_recycler_view);
    }

    /** Waits for the list to hold these titles, in order. */
    private void waitForTitles(String... titles) {
        TestSupport.waitFor(() -> list().getAdapter().getItemCount() == titles.length);
        RecyclerView rv = list();
        // Measuring and laying out into a 1000 by 5000 box makes the RecyclerView create its row
        // views; without a layout pass, getChildAt returns null.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 5000);
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((TextView) rv.getChildAt(i).findViewById(R.id.tvTitle)).getText().toString());
        }
    }

    /** Refreshes the tab times over at once, then scrolls its list to the end while that loads more; returns how many rows it lists. */
    private int refreshAndScroll(int times) {
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            for (int i = 0; i < times && f instanceof VideosFragment; i++) ((VideosFragment) f).update(MyGlobal.currentCate);
        RecyclerView rv = list();
        // Starting n at -1 forces at least one pass. The loop keeps scrolling to the last row and
        // settling until a pass adds no rows.
        for (int n = -1; n != rv.getAdapter().getItemCount(); NewsFragmentTest.settle()) {
            n = rv.getAdapter().getItemCount();
            rv.scrollToPosition(n - 1);
        }
        return rv.getAdapter().getItemCount();
    }

    @Test
    @Config(qualifiers = "fr")
    public void listsEntriesAndTapPlaysVideo() {
        waitForTitles("Title vidA1", "Title vidA2");
        // Looks up the stored row by video id to check the category and publish time written with
        // it.
        News stored = new NewsHandler(main).getAllBy("videoId=?", new String[]{"vidA2"}, null).get(0);
        assertEquals(MyGlobal.mainCate, stored.cate);
        // The feed's ISO time is expected back in English day-and-month form with GMT, even with
        // the French locale of this test in force.
        assertEquals("Wed, 01 May 2024 12:00:00 GMT", stored.pubDate);
        assertFalse(((TextView) list().getChildAt(1).findViewById(R.id.tvLike)).getText().toString().isEmpty());
        list().getChildAt(1).performClick();
        // The player is built from the intent the row tap started. Its WebView is the first child
        // of the content view, and the loaded address before any query must be the embed page for
        // vidA2.
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        WebView web = (WebView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://www.youtube.com/embed/vidA2", shadowOf(web).getLastLoadedUrl().split("\\?")[0]);

        // twelve more: the list reads the stored rows ten a page as it scrolls, each row once, after
        // each refresh, also one made while the last still runs
        feed("/main.xml", "vidM0", "vidM1", "vidM2", "vidM3", "vidM4", "vidM5", "vidM6", "vidM7", "vidM8", "vidM9", "vidM10", "vidM11");
        NewsFragmentTest.oneTaskAtATime();
        // 2 first entries plus 12 new ones make 14. Each later refresh, including two at once,
        // must still list 14, so no row is read twice.
        assertEquals(14, refreshAndScroll(1));
        assertEquals(14, refreshAndScroll(1));
        assertEquals(14, refreshAndScroll(1));
        assertEquals(14, refreshAndScroll(2));
    }

    @Test
    public void teamUsesItsFeedsOrFallsBackToMain() {
        waitForTitles("Title vidA1", "Title vidA2");
        NavigationView nav = main.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(1, 0);
        // Only the team feed's entry is listed, so the dead first address was passed over for the
        // live one.
        waitForTitles("Title vidT1");
        nav.getMenu().performIdentifierAction(3, 0);
        // The third item has no team feed, so the main feed is listed, expected here with vidA2
        // first.
        waitForTitles("Title vidA2", "Title vidA1");
    }

    @Test
    public void failedFetchShowsErrorAndTapRetries() {
        waitForTitles("Title vidA1", "Title vidA2");
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(2, 0);
        TextView error = find(R.id.tvError);
        // The second item's only feed answers 404, so the error text is expected to become
        // visible.
        TestSupport.waitFor(() -> error.getVisibility() == View.VISIBLE);
        // Serving the dead path now lets the retry triggered by tapping the error text succeed.
        feed("/dead.xml", "vidD1");
        error.performClick();
        waitForTitles("Title vidD1");
    }

    @Test
    public void entryWithoutThumbnailShowsItsTitle() {
        waitForTitles("Title vidA1", "Title vidA2");
        // Set after start, so the feed is read only when the third item is selected. Its first
        // entry has no media group.
        MyGlobal.cate_video[2] = feed("/bare.xml", "bareB1", "vidB2");
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(3, 0);
        waitForTitles("Title bareB1", "Title vidB2");
    }
}
