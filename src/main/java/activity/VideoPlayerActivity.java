package activity;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import database.NewsHandler;

import entity.News;

/**
 * Plays the video of one stored article ("ArticleId" extra) in its embed page.
 */
public class VideoPlayerActivity extends ParentActivity {
    private static final String EMBED_URL = "https://www.youtube.com/embed/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        News news = new NewsHandler(context).getByID(getIntent().getExtras().getLong("ArticleId"));
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        setContentView(webView);
        webView.loadUrl(EMBED_URL + news.videoID + "?autoplay=1");
    }
}
