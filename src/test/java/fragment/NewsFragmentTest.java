package fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.lanvebex.newslib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import activity.DetailActivity;
import activity.MainActivity;
import controlvariable.MyGlobal;
import database.NewsHandler;
import entity.News;
import testutil.TestSupport;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class NewsFragmentTest {
    private MainActivity main;

    /** Article page i: text and the served PNG, or, for bare, only a meta description. */
    public static String page(int i, boolean bare) {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        TestSupport.PAGES.put("/p.png", png.toByteArray());
        return bare ? "<meta name=description content='Meta " + i + "'>"
                : "<title>Story " + i + "</title><p>Text " + i + ".</p><img src=/p.png>";
    }

    /** Serves at path a feed of n articles, Story 0 first; article bare has the bare page. */
    private static String feed(String path, int n, int bare) {
        StringBuilder rss = new StringBuilder("<rss><channel>");
        for (int i = 0; i < n; i++)
            rss.append("<item><title>Story ").append(i).append("</title><link>")
                    .append(TestSupport.serve("/a" + i, page(i, i == bare)))
                    .append("</link><description>Sum</description><pubDate>Mon, 02 Jan 2017 10:00:00 GMT</pubDate></item>");
        return TestSupport.serve(path, rss + "</channel></rss>");
    }

    private static final AtomicInteger pending = new AtomicInteger();
    private static final ExecutorService worker = Executors.newSingleThreadExecutor();

    /**
     * Runs AsyncTasks one at a time, in the order they start: the tabs' tasks all mark every stored
     * row old (updateAllOld), so side by side the outcome would hang on timing.
     */
    public static void oneTaskAtATime() {
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            pending.incrementAndGet();
            worker.execute(() -> {
                try {
                    task.run();
                } finally {
                    pending.decrementAndGet();
                }
            });
        });
    }

    /** Runs the main looper until no AsyncTask is left. */
    public static void settle() {
        TestSupport.waitFor(() -> pending.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
    }

    private void open(int n, int bare) {
        oneTaskAtATime();
        Intent intent = TestSupport.start();
        MyGlobal.mainRSS = n == 0 ? TestSupport.base() + "/feed.xml" : feed("/feed.xml", n, bare);
        main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        settle();
    }

    private AbsTabFragment tab(Class<?> kind) {
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (kind.isInstance(f)) return (AbsTabFragment) f;
        throw new AssertionError(kind);
    }

    private RecyclerView list(Class<?> kind) {
        return tab(kind).getView().findViewById(R.id.my_recycler_view);
    }

    /** What pull-to-refresh does. */
    private void refresh(Class<?> kind) {
        tab(kind).update(MyGlobal.currentCate);
        settle();
    }

    /** Scrolls the news list to its end while that loads more; returns how many rows it lists. */
    private int scrollToEnd() {
        RecyclerView rv = list(NewsFragment.class);
        for (int n = -1; n != rv.getAdapter().getItemCount(); settle()) {
            n = rv.getAdapter().getItemCount();
            rv.scrollToPosition(n - 1);
        }
        return rv.getAdapter().getItemCount();
    }

    private ArrayList<News> rows() {
        return new NewsHandler(main).getAllBy(null, null, "articleId");
    }

    private View card(Class<?> kind, int position) {
        return list(kind).findViewHolderForAdapterPosition(position).itemView;
    }

    private void assertOpensDetail(View card, long articleId) {
        card.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(articleId, next.getLongExtra("ArticleId", 0));
    }

    @Test
    public void feedFillsTabAndTableOnceAndCardsStoreTheirArticles() {
        open(12, 2);
        assertEquals(12, list(NewsFragment.class).getAdapter().getItemCount());
        ArrayList<News> rows = rows();
        assertEquals("Story 2", rows.get(2).title);
        // cards after the first extract text (or the meta description) and the top image
        assertEquals("Text 1.", rows.get(1).content);
        assertEquals(TestSupport.base() + "/p.png", rows.get(1).imgLargeLink);
        assertEquals(1, ((ViewSwitcher) card(NewsFragment.class, 1).findViewById(R.id.switcher)).getDisplayedChild());
        assertEquals("Meta 2", rows.get(2).content);

        refresh(NewsFragment.class);
        assertEquals(12, rows().size());
        // scrolled down, the list reads the stored rows ten a page, after each refresh
        assertEquals(12, scrollToEnd());
        refresh(NewsFragment.class);
        assertEquals(12, scrollToEnd());
        // a refresh while the last one still runs lists each row once
        tab(NewsFragment.class).update(MyGlobal.currentCate);
        refresh(NewsFragment.class);
        assertEquals(12, scrollToEnd());
        // three more: the pages after the refresh repeat none of the rows it listed
        feed("/feed.xml", 15, 2);
        refresh(NewsFragment.class);
        assertEquals(15, scrollToEnd());
        // a task that ends after its tab has gone
        tab(NewsFragment.class).update(MyGlobal.currentCate);
        main.getSupportFragmentManager().beginTransaction().remove(tab(NewsFragment.class)).commitNow();
        settle();
    }

    @Test
    public void failingFeedsShowErrorAndTapFillsListFromKeywordFeed() {
        open(0, 0);
        assertEquals(0, list(NewsFragment.class).getAdapter().getItemCount());
        View error = tab(NewsFragment.class).getView().findViewById(R.id.tvError);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertFalse(((SwipeRefreshLayout) tab(NewsFragment.class).getView().findViewById(R.id.swipeRefreshLayout)).isRefreshing());
        feed("/news/feeds?q=MLB%20baseball&output=rss", 2, -1);
        error.performClick();
        settle();
        assertEquals(2, list(NewsFragment.class).getAdapter().getItemCount());
        assertEquals(View.GONE, error.getVisibility());
    }

    @Test
    @Config(qualifiers = "+fr")
    public void cardOpensDetailLikesSharesAndComments() {
        open(2, -1);
        View card = card(NewsFragment.class, 1);
        assertOpensDetail(card, rows().get(1).articleId);

        TextView likes = card.findViewById(R.id.tvLike);
        String before = likes.getText().toString();
        // counted from the English feed date, whatever the device's language
        assertTrue(Long.parseLong(before) > 100000);
        card.findViewById(R.id.btnLike).performClick();
        assertEquals(" " + (Long.parseLong(before) + 1), likes.getText().toString());
        card.findViewById(R.id.btnLike).performClick();
        assertEquals(before, likes.getText().toString());

        card.findViewById(R.id.btnShare).performClick();
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(TestSupport.base() + "/a1", share.getStringExtra(Intent.EXTRA_TEXT));

        card.findViewById(R.id.btnComment).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("") instanceof CommentDialogFragment);
    }

    @Test
    @Config(qualifiers = "+fr")
    public void photosListArticlesWithTopImageAndOpenDetail() {
        // Story 1 has no image
        open(4, 1);
        // once the News tab has stored them, each row once
        assertEquals(3, list(PhotosFragment.class).getAdapter().getItemCount());
        // a refresh while the last one still runs lists each row once
        tab(PhotosFragment.class).update(MyGlobal.currentCate);
        refresh(PhotosFragment.class);
        RecyclerView photos = list(PhotosFragment.class);
        assertEquals(3, photos.getAdapter().getItemCount());
        assertEquals("Story 3", ((TextView) card(PhotosFragment.class, 0).findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("Story 2", ((TextView) card(PhotosFragment.class, 1).findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("Story 0", ((TextView) card(PhotosFragment.class, 2).findViewById(R.id.tvTitle)).getText().toString());
        assertOpensDetail(card(PhotosFragment.class, 1), rows().get(2).articleId);
        assertFalse(((TextView) card(PhotosFragment.class, 1).findViewById(R.id.tvLike)).getText().toString().isEmpty());
    }
}
