/*
 * Stores one article whose URL points at a page on the TestSupport server, then opens
 * DetailActivity with its articleId. The tests check the title, the WebView URL, and that the
 * extracted text is shown and written back once. They also cover the date under a German locale,
 * the reader/web toggle in the toolbar menu, and the rate dialog shown from the third open until
 * OK is pressed. AsyncTasks run one at a time, and settle waits for them before each check.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.lanvebex.newslib.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

import controlvariable.MyGlobal;
import database.NewsHandler;
import entity.News;
import fragment.NewsFragmentTest;
import testutil.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {
    private NewsHandler handler;
    private long id;

    @Before
    public void storeArticle() throws Exception {
        // Serialises AsyncTasks on one worker so settle can tell when every task has finished.
        NewsFragmentTest.oneTaskAtATime();
        TestSupport.start();
        News news = new News();
        // serve publishes page 1, which holds "Text 1." and a top image, and returns its URL.
        news.url = new URL(TestSupport.serve("/a", NewsFragmentTest.page(1, false)));
        news.title = "Title";
        news.description = "Sum";
        news.pubDate = "Mon, 02 Jan 2017 10:00:00 GMT";
        ArrayList<News> list = new ArrayList<>();
        list.add(news);
        handler = new NewsHandler(RuntimeEnvironment.getApplication());
        // addlist hands back the stored rows with articleId filled in; that id is the "ArticleId"
        // extra every open passes.
        id = handler.addlist(list, MyGlobal.mainCate).get(0).articleId;
    }

    private DetailActivity open() {
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class,
                new Intent().putExtra("ArticleId", id)).setup().get();
        // Waits until the article task has finished and the main looper is idle, so the views hold
        // the extracted text.
        NewsFragmentTest.settle();
        return detail;
    }

    private static String text(DetailActivity detail, int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    @Test
    public void showsArticleAndStoresExtractedTextOnce() {
        DetailActivity detail = open();
        assertEquals("Title", text(detail, R.id.tvTitle));
        assertEquals(TestSupport.base() + "/a", shadowOf((WebView) detail.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals("Text 1.", text(detail, R.id.tvContent));
        assertEquals("Text 1.", handler.getByID(id).content);

        // The page now reads "Text 2."; seeing "Text 1." again shows the stored content is reused
        // rather than fetched again.
        TestSupport.serve("/a", NewsFragmentTest.page(2, false));
        detail = open();
        assertEquals("Text 1.", text(detail, R.id.tvContent));
        assertEquals("Text 1.", handler.getByID(id).content);
    }

    @Test
    public void showsEnglishFeedDateOnNonEnglishDevice() {
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            // The stored date uses English day and month names; the date view must stay visible
            // even under a German default locale.
            assertEquals(View.VISIBLE, open().findViewById(R.id.tvDateTime).getVisibility());
        } finally {
            // Restoring the locale in finally keeps later tests in the same run on the original
            // default.
            Locale.setDefault(before);
        }
    }

    @Test
    public void menuSwitchesBetweenWebAndReaderView() {
        DetailActivity detail = open();
        Toolbar toolbar = detail.findViewById(R.id.toolbar);
        View reader = detail.findViewById(R.id.llContent), web = detail.findViewById(R.id.webView);

        // The first toggle hides the reader view and shows the web view; the menu item then offers
        // to switch back to the reader view.
        toolbar.getMenu().performIdentifierAction(R.id.action_switch_view, 0);
        assertEquals(View.GONE, reader.getVisibility());
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(detail.getString(R.string.reader_view), toolbar.getMenu().getItem(0).getTitle().toString());

        toolbar.getMenu().performIdentifierAction(R.id.action_switch_view, 0);
        assertEquals(View.VISIBLE, reader.getVisibility());
        assertEquals(View.GONE, web.getVisibility());
        // the reader view shows the top image ArticleTask downloaded
        assertEquals(1, ((ViewSwitcher) detail.findViewById(R.id.switcher)).getDisplayedChild());
    }

    @Test
    public void rateDialogFromThirdOpenUntilOk() {
        open();
        open();
        assertNull(ShadowDialog.getLatestDialog());
        open();
        AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        open();
        assertSame(rate, ShadowDialog.getLatestDialog());
    }
}
