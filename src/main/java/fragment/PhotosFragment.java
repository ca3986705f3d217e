/*
 * Shows one category's stored news items as a one-column list of large photos, filled a page of up
 * to ten rows at a time. update puts a fresh empty list and adapter on screen and starts
 * getPhotosTask on the thread pool. The task reads non-video rows through NewsHandler, extracts
 * and saves a top image for rows that have none, and publishes each item that has an image so
 * onProgressUpdate can append it on the UI thread. The threadRunning and loaded flags let
 * startPhoto run its load only once, and only while no task is running. Pull-to-refresh and a tap
 * on the error text both call update for MyGlobal.currentCate.
 */
package fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvebex.newslib.R;

import controlvariable.MyGlobal;

import database.NewsHandler;

import entity.News;

import java.util.ArrayList;

import listview.PhotosAdapter;

import me.angrybyte.goose.Article;
import me.angrybyte.goose.Configuration;
import me.angrybyte.goose.ContentExtractor;

public class PhotosFragment extends AbsTabFragment {

    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private GridLayoutManager mLayoutManager;
    private Context context;
    private ArrayList<News> list_news = new ArrayList<>();
    private TextView tvError;
    private SwipeRefreshLayout swipeRefreshLayout;
    private NewsHandler mNewsHandler;
    /**
     * Gives the row offset as page * 10; update resets it to 0, so each load begins with the
     * newest rows.
     */
    int page = 0;
    /**
     * True while a task body runs and false once it returns or throws, so startPhoto can skip
     * starting a second load.
     */
    boolean threadRunning = false;
    private boolean loaded = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        mNewsHandler = new NewsHandler(context);
        View rootView = inflater.inflate(R.layout.fragment_news, container, false);

        tvError = (TextView) rootView.findViewById(R.id.tvError);
        // Built as HTML so the blank lines and the bold retry line render; tapping the text
        // reloads the current category.
        tvError.setText(Html.fromHtml(getString(R.string.collection_error) + "<br>&nbsp;<br>&nbsp;" + "<br><b>TRY AGAIN</b>"));
        tvError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                update(MyGlobal.currentCate);
            }
        });

        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);
        mRecyclerView.setHasFixedSize(true);

        // A span count of 1 gives a single column, one photo per row.
        mLayoutManager = new GridLayoutManager(context, 1);
        mRecyclerView.setLayoutManager(mLayoutManager);

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(MyGlobal.colorAccent, MyGlobal.colorPrimary);

        // The first load starts as soon as the view exists, which also makes swipeRefreshLayout
        // non-null for startPhoto.
        update(MyGlobal.currentCate);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                update(MyGlobal.currentCate);
            }
        });

        return rootView;
    }

    @Override
    public void update(String cate) {
        // Before onCreateView has built the views there is nothing to fill, so the call does
        // nothing.
        if (mRecyclerView == null)
            return;
        // A new list object on each call makes any older task's list_shown differ from list_news,
        // so that task's late results are dropped rather than mixed into this load.
        list_news = new ArrayList<>();
        mAdapter = new PhotosAdapter(list_news, context);
        mRecyclerView.setAdapter(mAdapter);

        MyGlobal.currentCate = cate;
        page = 0;
        tvError.setVisibility(View.GONE);
        // The spinner stays on until three photos arrive or the task ends.
        swipeRefreshLayout.setRefreshing(true);
        // The thread-pool executor lets this task run beside other AsyncTasks instead of queuing
        // behind them on the serial executor.
        new getPhotosTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public class getPhotosTask extends AsyncTask<String, News, Integer> {
        // The list shown when the task was made. Once update() has put a new list on screen, this
        // task leaves the screen alone.
        private final ArrayList<News> list_shown = list_news;

        @Override
        protected Integer doInBackground(String... params) {
            threadRunning = true;
            try {
                // Rows with a videoId are left out. Page 0 reads up to ten rows from the newest in
                // articleId descending order, and page 1 starts at the eleventh.
                ArrayList<News> list = mNewsHandler.getAllBy("cate=? and videoId is null",
                        new String[]{MyGlobal.currentCate}, "articleId desc limit 10 offset " + page * 10);

                for (News n : list) {
                    // A null link means no extraction has been tried, the stored "none" marker
                    // means one was tried and found no image, and any other value is a link ready
                    // to show.
                    if (n.imgLargeLink == null) {
                        // Goose keeps its files in the app cache directory; extractContent fetches
                        // the article page, which is why this runs in doInBackground.
                        Configuration config = new Configuration(context.getCacheDir().getAbsolutePath());
                        ContentExtractor extractor = new ContentExtractor(config);
                        Article article = extractor.extractContent(n.url.toString(), true);

                        // When extraction fails or finds no top image the link stays null, so the
                        // row is tried again on the next load.
                        if (article == null || article.getTopImage() == null)
                            continue;

                        if (article.getTopImage().getImageSrc() != null) {
                            n.imgLargeLink = article.getTopImage().getImageSrc();
                            // Saving the link lets later loads publish the row at once without
                            // extracting again.
                            mNewsHandler.update(n);
                            publishProgress(n);
                        } else {
                            // Mark as having no image so it is not extracted again
                            n.imgLargeLink = "none";
                            mNewsHandler.update(n);
                        }
                    } else if (n.imgLargeLink.equals("none")) {

                    } else {
                        publishProgress(n);

                    }
                }

                threadRunning = false;
                return 1;
            } catch (Exception e) {
                // Any exception ends the whole page with result 0, which shows the error text;
                // items already published stay on screen.
                threadRunning = false;
            }
            return 0;
        }

        @Override
        protected void onProgressUpdate(News... news) {
            if (list_shown != list_news)
                return;
            list_news.add(news[0]);
            mAdapter.notifyDataSetChanged();
            super.onProgressUpdate(news);
            // Stopping the spinner after three items lets the user see photos while the rest of
            // the page is still being extracted.
            if (list_news.size() >= 3) {
                swipeRefreshLayout.setRefreshing(false);
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (list_shown != list_news)
                return;
            // Result 0 comes only from the catch in doInBackground.
            if (result == 0)
                tvError.setVisibility(View.VISIBLE);
            swipeRefreshLayout.setRefreshing(false);
            super.onPostExecute(result);
        }
    }

    /**
     * Loads the list anew at most once per fragment instance, and only after the view exists. If
     * the view is not ready or a task is running, nothing happens and a later call can try again.
     */
    public void startPhoto() {
        if (!loaded) {
            if (swipeRefreshLayout != null) {
                if (!threadRunning) {
                    update(MyGlobal.currentCate);
                    loaded = true;
                }
            }
        }
    }
}
