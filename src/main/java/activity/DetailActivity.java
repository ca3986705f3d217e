/*
 * Shows one stored news item in two views that the user can switch between: a reader view with
 * title, relative date, description, header image and body text, and a WebView with the original
 * page. onCreate fills the reader from the database record and starts ArticleTask, which pulls the
 * page's text and top image in the background with Goose. Its onPostExecute saves extracted text
 * to the record when none was stored and keeps the image in photo for the menu toggle. Each start
 * also counts toward the rate prompt.
 */
package activity;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.util.Pair;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.lanvebex.newslib.R;

import controlvariable.MyGlobal;
import controlvariable.MyPref;

import database.NewsHandler;

import entity.News;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.angrybyte.goose.Article;
import me.angrybyte.goose.Configuration;
import me.angrybyte.goose.ContentExtractor;
import me.angrybyte.goose.network.GooseDownloader;

import others.MyFunc;

import ui.SmoothProgressBar;

public class DetailActivity extends ParentActivity {
    /**
     * Matches a URL that starts with one of the listed schemes, then "//" or backslashes, then a
     * run of word characters and common URL punctuation; the match ends at the first character
     * outside that set, such as a space.
     */
    private static final String URL_REGEX = "((https?|ftp|gopher|telnet|file):((//)|(\\\\))+[\\w\\d:#@%/;$()~_?\\+\\-=,\\\\\\.&]*)";

    private static final Pattern PATTERN_URL = Pattern.compile(
            URL_REGEX, Pattern.CASE_INSENSITIVE);


    private ProgressBar progressBar;
    private TextView tvTitle, tvDateTime, tvDescription, tvContent;
    private ImageView mPhoto, mPhoto2;
    private ViewSwitcher switcher;
    private News news;
    /**
     * Set only by onPostExecute on the main thread; it stays null until the task finishes, and
     * also when the page had no image or the download failed.
     */
    Bitmap photo;
    private WebView webview;
    private SmoothProgressBar pb;
    private Button btnVisit;
    private ViewGroup llContent;
    private AppBarLayout app_bar;
    private AdView adView_admob;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        mnNewsHandler = new NewsHandler(context);
        app_bar = (AppBarLayout) findViewById(R.id.app_bar);
        // Precondition: the launching intent carries an "ArticleId" long extra that names a stored
        // record.
        news = mnNewsHandler.getByID(getIntent().getExtras().getLong("ArticleId"));
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        webview = (WebView) findViewById(R.id.webView);
        llContent = (ViewGroup) findViewById(R.id.llContent);
        btnVisit = (Button) findViewById(R.id.btnVisit);
        btnVisit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Collapses the header and hides the reader content; the menu item's title is left
                // unchanged.
                app_bar.setExpanded(false);
                llContent.setVisibility(View.GONE);
            }
        });
        pb = (SmoothProgressBar) findViewById(R.id.pb1);
        pb.setSmoothProgressDrawableColors(getResources().getIntArray(R.array.colors));
        webview.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                // Progress runs from 0 to 100; at 100 the bar becomes INVISIBLE rather than GONE,
                // so it keeps its layout space.
                if (progress < 100) {
                    pb.setVisibility(View.VISIBLE);
                    pb.setProgress(progress);
                } else {
                    pb.setVisibility(View.INVISIBLE);
                }
            }
        });


        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webview.getSettings().setBuiltInZoomControls(false);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Opens every followed link inside this WebView; returning true tells WebView the
                // app handled it, so no external browser starts.
                view.loadUrl(url);
                return true;
            }
        });
        final ArticleTask mArticleTask = new ArticleTask();
        // Runs on the shared pool instead of the serial default, so it does not queue behind other
        // AsyncTasks; it takes no parameters and reads news directly.
        mArticleTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        webview.loadUrl(news.url.toString());
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(Html.fromHtml(news.title));
        tvDateTime = (TextView) findViewById(R.id.tvDateTime);
        // Parses RFC 822 style feed dates, e.g. "Mon, 02 Jan 2017 10:00:00 GMT", with English day
        // and month names whatever the device language; any other format hides the date view
        // instead of showing raw text.
        SimpleDateFormat sdf = new SimpleDateFormat("E, dd MMM yyyy HH:mm:ss z", Locale.ENGLISH);
        try {
            Date fromDate = sdf.parse(news.pubDate);
            // Turns the age into an abbreviated relative phrase measured against the current time,
            // with seconds as the smallest unit.
            String time_ago = (String) DateUtils.getRelativeTimeSpanString(fromDate.getTime(),
                    new Date().getTime(),
                    DateUtils.SECOND_IN_MILLIS,
                    DateUtils.FORMAT_ABBREV_RELATIVE);
            tvDateTime.setText(time_ago);
        } catch (ParseException e) {
            tvDateTime.setVisibility(View.GONE);
        }

        tvDescription = (TextView) findViewById(R.id.tvDescription);
        tvDescription.setText(Html.fromHtml(news.description));

        tvContent = (TextView) findViewById(R.id.tvContent);
        mPhoto = (ImageView) findViewById(R.id.photo);
        mPhoto.setImageResource(MyGlobal.feature);
        mPhoto2 = (ImageView) findViewById(R.id.photo2);
        switcher = (ViewSwitcher) findViewById(R.id.switcher);
        // Content stored on an earlier visit shows at once; ArticleTask still runs, but
        // onPostExecute leaves stored content alone.
        if (news.content != null && !news.content.equals("")) {
            tvContent.setText(Html.fromHtml(news.content));
            progressBar.setVisibility(View.GONE);
        }
        // The banner is built in code only when ads are enabled and is pinned to the bottom of the
        // reader container, below the body text.
        if (MyGlobal.show_admob) {
            adView_admob = new AdView(this);
            adView_admob.setId(69);
            adView_admob.setAdSize(AdSize.SMART_BANNER);
            adView_admob.setAdUnitId(MyGlobal.Ad_ID_B);
            RelativeLayout rl = (RelativeLayout) findViewById(R.id.llContent);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.addRule(RelativeLayout.BELOW, tvContent.getId());
            rl.addView(adView_admob, layoutParams);
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            adView_admob.loadAd(adRequest);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // the item's title tells which view is shown; toggle between web view and reader view
        if (item.getTitle() != null) {
            // Titles are compared with the localized strings, and each branch retitles the item so
            // that the next tap takes the other branch.
            if (item.getTitle().equals(getString(R.string.web_view))) {
                app_bar.setExpanded(false);
                mPhoto.setImageBitmap(null);
                switcher.setDisplayedChild(0);
                llContent.setVisibility(View.GONE);
                webview.setVisibility(View.VISIBLE);
                item.setTitle(R.string.reader_view);

            } else if (item.getTitle().equals(getString(R.string.reader_view))) {
                app_bar.setExpanded(true);

                // Before ArticleTask finishes, photo is null, so opening the reader early falls
                // back to the feature drawable in child 0.
                if (photo != null) {
                    mPhoto2.setImageBitmap(photo);
                    switcher.setDisplayedChild(1);
                } else {
                    mPhoto.setImageResource(MyGlobal.feature);
                    switcher.setDisplayedChild(0);
                }
                llContent.setVisibility(View.VISIBLE);
                webview.setVisibility(View.GONE);
                item.setTitle(R.string.web_view);
            }
        }
        // Every item is passed on, so the Up arrow reaches ParentActivity, which finishes the
        // activity.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        // The count is kept across launches and rises on every start. For example, the third start
        // gives num 3 and shows the dialog, and so does each later start while google_play is true
        // and dont_show_again is false.
        int num = preferences.getInt(MyPref.read_detail_times, 0) + 1;
        preferences.edit().putInt(MyPref.read_detail_times, num).commit();
        if (num >= 3 && MyGlobal.google_play && !preferences.getBoolean(MyPref.dont_show_again, false)) {
            new MyFunc(context).showRateDialog();
        }

        super.onStart();
    }

    /**
     * The result pair holds {url, title, text} and the header bitmap; cancellation is checked
     * between the slow steps.
     */
    private final class ArticleTask extends AsyncTask<String, Void, Pair<String[], Bitmap>> {

        // returned when extraction fails or the task is cancelled
        private final Pair<String[], Bitmap> ERROR = new Pair<String[], Bitmap>(new String[]{"", "", ""}, null);

        @Override
        protected Pair<String[], Bitmap> doInBackground(String... params) {

            // find the string URL to parse, we call this method directly not caring if it really is a proper URL
            final String messageText = news.url.toString();

            // find the URL
            final Matcher urlMatcher = PATTERN_URL.matcher(messageText);
            // find is used rather than matches, so any text before the scheme is skipped.
            if (!urlMatcher.find()) {
                // no URL inside, go away
                return ERROR;
            }

            // get the clean URL
            final String urlString = messageText.substring(urlMatcher.start(0), urlMatcher.end(0));
            if (isCancelled()) {
                return ERROR;
            }
            final Configuration config = new Configuration(getCacheDir().getAbsolutePath());

            final ContentExtractor extractor = new ContentExtractor(config);
            final Article article = extractor.extractContent(urlString, false);
            if (article == null) {
                return ERROR;
            }
            /** PARSE AND CLEAN UP THE ARTICLE CONTENT */
            String articleText = article.getCleanedArticleText();
            if (articleText != null && articleText.length() != 0) {
                // Text longer than MyGlobal.DETAILS_MAX_LENGTH is cut to that many characters;
                // shorter text is kept whole.
                articleText = articleText.substring(0, Math.min(MyGlobal.DETAILS_MAX_LENGTH, articleText.length()));
            } else {
                // With no body text the page's meta description is used, or "" when it has none.
                articleText = article.getMetaDescription() == null ? "" : article.getMetaDescription();
            }
            // check if we should still process, we might have been cancelled by this time
            if (isCancelled()) {
                return ERROR;
            }

            /** DOWNLOAD IMAGES */
            // download the top image

            Bitmap headerImage = null;
            if (article.getTopImage() != null) {
                try {
                    // Any download error is swallowed and headerImage stays null, so the text
                    // still goes back and the reader keeps the feature drawable.
                    headerImage = GooseDownloader.getPhoto(article.getTopImage().getImageSrc());
                } catch (Exception e) {
                }
            }
            // check if we should still process, we might have been cancelled by this time
            if (isCancelled()) {
                return ERROR;
            }

            /** EVERYTHING OK, DO THE RESULTS */
            return new Pair<String[], Bitmap>(new String[]{urlString, article.getTitle(), articleText}, headerImage);
        }

        @Override
        protected void onPostExecute(Pair<String[], Bitmap> result) {
            String[] results = result.first;
            // Overwritten even with null, so photo reflects only the latest extraction.
            photo = result.second;
            String title = results[1];
            String message = results[2];
            progressBar.setVisibility(View.GONE);
            // For example, ERROR has title "", which trims to "", so its text and image are
            // ignored; only the spinner was hidden.
            if (!title.trim().equals("") && !title.equals("")) {
                // Stored content wins; extracted text is shown and saved only when the record had
                // none, so later visits show it without waiting.
                if (news.content == null || news.content.equals("")) {
                    tvContent.setText(Html.fromHtml(message));
                    news.content = message;
                    mnNewsHandler.update(news);
                }

                if (photo != null) {
                    mPhoto2.setImageBitmap(photo);
                    switcher.setDisplayedChild(1);
                }


            }
        }

        @Override
        protected void onCancelled() {
        }

    }
}
