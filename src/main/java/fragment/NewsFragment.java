/*
 * Lists news for the current category in a RecyclerView, filling it from RSS feeds stored through
 * NewsHandler and reading the rows back ten at a time. update(cate) starts fresh with a new list
 * and adapter, resets paging, and runs getNewsTask as a full refresh that fetches and stores every
 * feed before listing page 0. Scrolling near the end runs the task for the next page, reading only
 * from the database. getOffline stops further paging once a page comes back empty. A task compares
 * the list it captured with list_news and ignores its results once update has replaced the list.
 */
package fragment;

import activity.MainActivity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvebex.newslib.R;

import controlvariable.MyGlobal;

import database.NewsHandler;

import entity.News;

import java.util.ArrayList;

import listview.NewsAdapter;

import others.MyFunc;
import others.RSSHandler;

public class NewsFragment extends AbsTabFragment {

    private Context context;
    private NewsHandler mNewsHandler;

    /**
     * update replaces this list rather than clearing it, so running tasks can tell by reference
     * that their results are stale.
     */
    private ArrayList<News> list_news = new ArrayList<News>();
    /**
     * True while more database pages may exist. An empty page sets it false, which blocks scroll
     * loading until update sets it true again.
     */
    private boolean getOffline = true;
    /**
     * Both are set just before a task is made, and the task copies them.
     */
    int page = 0;
    boolean updateOnline=true;

    private RecyclerView mRecyclerView;
    private GridLayoutManager mLayoutManager;
    private RecyclerView.Adapter mAdapter;
    private EndlessRecyclerOnScrollListener mScrollListener;

    private SwipeRefreshLayout swipeRefreshLayout;

    private TextView tvError;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getActivity();
        mNewsHandler = new NewsHandler(context);

        View rootView = inflater.inflate(R.layout.fragment_news, container, false);

        tvError = (TextView) rootView.findViewById(R.id.tvError);
        // Tapping the error text runs a full refresh for the current category.
        tvError.setText(Html.fromHtml(getString(R.string.collection_error) + "<br>&nbsp;<br>&nbsp;<br><b>TRY AGAIN</b>"));
        tvError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                update(MyGlobal.currentCate);
            }
        });

        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new GridLayoutManager(context, 1);

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(MyGlobal.colorAccent, MyGlobal.colorPrimary);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                update(MyGlobal.currentCate);
            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        mRecyclerView.setLayoutManager(linearLayoutManager);

        // onLoadMore sets the fields before creating the task, so the task captures this page and
        // a database-only read.
        mRecyclerView.setOnScrollListener(mScrollListener = new EndlessRecyclerOnScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                updateOnline=false;
                page = current_page;
                swipeRefreshLayout.setRefreshing(true);
                new getNewsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
        // The first load happens as soon as the view is built.
        update(MyGlobal.currentCate);
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings action is consumed here without doing anything else.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs on the thread pool and delivers each batch through publishProgress, so the list fills
     * as each feed is stored.
     */
    public class getNewsTask extends AsyncTask<String, ArrayList<News>, ArrayList<News>> {
        // The list and category shown when the task was made. Once update() has put a new list on
        // screen, this task leaves the screen alone.
        private final ArrayList<News> list_shown = list_news;
        /**
         * Captured so that switching category while the task runs does not change what this task
         * queries.
         */
        private final String cate = MyGlobal.currentCate;
        // A load-more started while this task runs sets the fragment's fields for its own task.
        private final int page = NewsFragment.this.page;
        private final boolean updateOnline = NewsFragment.this.updateOnline;

        @Override
        protected ArrayList<News> doInBackground(String... params) {
            ArrayList<News> list;
            try {
                // Existing rows are marked old before new ones are added. Only a full refresh does
                // this, so the pages read after it keep their rows.
                if (updateOnline)
                    mNewsHandler.updateAllOld();

                if (updateOnline) {
                    list_shown.clear();
                    RSSHandler rh;
                    // lookupRss gives space-separated feed URLs. Each one is fetched, stored under
                    // cate, and whatever addlist returns is published as a batch.
                    String[] list_feeds = MyFunc.lookupRss(cate).split(" ");
                    for (String feed : list_feeds) {
                        rh = new RSSHandler();
                        ArrayList<News> listnews = rh.getLatestArticles(feed);
                        list = mNewsHandler.addlist(listnews, cate);
                        publishProgress(list);
                    }

                    // Spaces in the keyword become %20, so the keyword "world cup" gives
                    // q=world%20cup.
                    String feed = "https://news.google.com/news/feeds?q=" +
                            MyFunc.lookupKeyword(cate).replace(" ", "%20") +
                            "&output=rss";
                    rh = new RSSHandler();
                    ArrayList<News> listnews = rh.getLatestArticles(feed);
                    list = mNewsHandler.addlist(listnews, cate);
                    publishProgress(list);
                }
                // Page p reads offset p * 10 in descending articleId order, limited to status "1"
                // rows with no videoId; page 2 reads rows 20 to 29.
                list = mNewsHandler.getAllBy("cate=? and status=?  and videoId is null", new String[]{cate, "1"}, "articleId desc limit 10 offset " + page * 10);
                if (list.size() == 0) {
                    getOffline = false;
                }
                publishProgress(list);
            } catch (Exception ignored) {
            }


            // Always null, since onPostExecute looks only at list_news.
            return null;
        }

        @Override
        protected void onProgressUpdate(ArrayList<News>... values) {
            // A task whose list has been replaced leaves the screen alone.
            if (list_shown != list_news)
                return;
            // A null batch shows the tap-to-retry error, as does a task that ends with nothing listed.
            if (values[0] != null) {
                list_news.addAll(values[0]);
                mAdapter.notifyDataSetChanged();
                // The photo fragment is refreshed after any non-empty batch, but only while the
                // fragment is attached.
                if (values[0].size() >= 1 && getActivity() != null) {
                    ((MainActivity) getActivity()).updatePhotoFragment();
                }
            } else tvError.setVisibility(View.VISIBLE);

            // The spinner stops once something has been listed, else when the task ends.
            if (list_news.size() >= 1) {
                swipeRefreshLayout.setRefreshing(false);
            }
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(ArrayList<News> list) {
            if (list_shown != list_news)
                return;
            // The spinner stops here only when nothing was listed, because a non-empty batch has
            // already stopped it.
            if (list_news.size() == 0) {
                swipeRefreshLayout.setRefreshing(false);
                tvError.setVisibility(View.VISIBLE);
            }
            super.onPostExecute(list);
        }

    }

    /**
     * Asks for the next page when the last visible row comes within visibleThreshold rows of the
     * end, and stays blocked until the item count grows.
     */
    public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {
        private int previousTotal = 0;
        private boolean loading = true;
        private int visibleThreshold = 5;
        int firstVisibleItem, visibleItemCount, totalItemCount;

        private int current_page = 0;

        private LinearLayoutManager mLinearLayoutManager;

        public EndlessRecyclerOnScrollListener(LinearLayoutManager linearLayoutManager) {
            this.mLinearLayoutManager = linearLayoutManager;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            visibleItemCount = recyclerView.getChildCount();
            totalItemCount = mLinearLayoutManager.getItemCount();
            firstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition();

            if (loading) {
                // A page counts as arrived only when the item count exceeds the count seen at the
                // last load. An empty page never arrives, so loading stays true until reset.
                if (totalItemCount > previousTotal) {
                    loading = false;
                    previousTotal = totalItemCount;
                }
            }
            // Example: with 10 items, 6 visible and the first visible at 0, 10 - 6 = 4 <= 0 + 5,
            // so page 1 is requested.
            if (!loading && (totalItemCount - visibleItemCount)
                    <= (firstVisibleItem + visibleThreshold)) {

                // When getOffline is false, the page number does not advance and no load starts.
                if (getOffline) {

                    // Near the end of the list: load the next page
                    current_page++;

                    onLoadMore(current_page);

                    loading = true;
                }
            }
        }

        public abstract void onLoadMore(int current_page);

        /** Counts pages from the first again, for a list that starts anew. */
        public void reset() {
            previousTotal = 0;
            loading = true;
            current_page = 0;
        }
    }

    @Override
    public void update(String cate){
        // Does nothing until onCreateView has built the views.
        if (mRecyclerView!=null) {
            // The new list object marks every running task as stale.
            list_news = new ArrayList<News>();
            mAdapter = new NewsAdapter(list_news, context);
            mRecyclerView.setAdapter(mAdapter);
            MyGlobal.currentCate = cate;

            updateOnline = true;
            page = 0;
            mScrollListener.reset();
            tvError.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(true);
            getOffline = true;
            new getNewsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
}
