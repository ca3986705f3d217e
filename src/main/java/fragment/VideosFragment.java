/*
 * Shows video news items for the current category, filled from RSS feeds and from stored rows in
 * pages of ten. update builds a new list and adapter, resets paging and runs getVideosTask. On a
 * full refresh the task marks stored rows old, then fetches each feed for the category, stores the
 * items through NewsHandler and publishes them, and finally publishes one page of older stored
 * rows. Scrolling near the end makes EndlessRecyclerOnScrollListener run the same task for the
 * next page with updateOnline false. The fragment, the listener and the tasks share list_news,
 * page, updateOnline and getOffline.
 */
package fragment;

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

import listview.VideosAdapter;

import others.MyFunc;
import others.RSSHandlerVideo;

public class VideosFragment extends AbsTabFragment  {
    private Context context;
    private NewsHandler mNewsHandler;
    private TextView tvError;
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private GridLayoutManager mLayoutManager;
    /**
     * Backing list of the current adapter, which update replaces instead of clearing.
     */
    private ArrayList<News> list_news = new ArrayList<>();
    private SwipeRefreshLayout swipeRefreshLayout;
    private EndlessRecyclerOnScrollListener mScrollListener;
    /**
     * Cleared when a page of stored rows comes back empty, which stops further load-more requests
     * until the next update.
     */
    private boolean getOffline = true;
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        mNewsHandler = new NewsHandler(context);
        View rootView = inflater.inflate(R.layout.fragment_news, container, false);
        tvError = (TextView) rootView.findViewById(R.id.tvError);
        // The error text also works as a retry button that reloads the current category.
        tvError.setText(Html.fromHtml(getString(R.string.collection_error)+"<br>&nbsp;<br>&nbsp;<br><b>TRY AGAIN</b>"));
        tvError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                update(MyGlobal.currentCate);
            }
        });
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        // This grid manager is never attached; the view uses the LinearLayoutManager set below,
        // which the scroll listener also reads.
        mLayoutManager = new GridLayoutManager(context,1);
        swipeRefreshLayout =  (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(MyGlobal.colorAccent);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                update(MyGlobal.currentCate);
            }
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setOnScrollListener(mScrollListener = new EndlessRecyclerOnScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                // The task copies these fields when it is constructed, so they must be set before
                // the task is created.
                updateOnline =false;
                page = current_page;
                swipeRefreshLayout.setRefreshing(true);
                new getVideosTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
        update(MyGlobal.currentCate);
        return rootView;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * page is the zero-based page of stored rows, and updateOnline chooses a full refresh (feeds
     * plus a page) over reading a page alone.
     */
    int page =0;boolean updateOnline = true;
    public class getVideosTask extends AsyncTask<String, ArrayList<News>, ArrayList<News>> {
        // The list shown when the task was made. Once update() has put a new list on screen, this
        // task leaves the screen alone.
        private final ArrayList<News> list_shown = list_news;
        // A load-more started while this task runs sets the fragment's fields for its own task.
        private final int page = VideosFragment.this.page;
        private final boolean updateOnline = VideosFragment.this.updateOnline;
        @Override
        protected ArrayList<News> doInBackground(String... params) {
            try {
                // Only a full refresh marks the stored rows old, so the pages read after it keep
                // their rows.
                if(updateOnline)
                    mNewsHandler.updateAllOld();
                String[] arr = null;
                String cate = MyGlobal.currentCate;
                if(updateOnline){
                    list_shown.clear();
                    // When the category has no video feeds, the main category's feeds are used and
                    // cate switches to it, so stored rows are also read from the main category.
                    if (!MyFunc.lookupVideo(cate).trim().equals("")) {
                        arr = MyFunc.lookupVideo(cate).split(" ");
                    }
                    if ((arr == null) || (arr.length == 0)) {
                        cate = MyGlobal.mainCate;
                        arr = MyFunc.lookupVideo(MyGlobal.mainCate).split(" ");
                    }
                    if(arr!=null){
                        for (String feed : arr) {
                            // Splitting on single spaces yields empty entries where spaces are
                            // doubled, for example "a  b", and these are skipped.
                            if (!feed.trim().equals("")) {
                                RSSHandlerVideo rh = new RSSHandlerVideo();
                                ArrayList<News> listnews = rh.getLatestArticles(feed);
                                // Each feed's items go through addlist for cate, and the returned
                                // list is published at once, so feeds appear one after another.
                                ArrayList<News> list_checked = mNewsHandler.addlist(listnews, cate);
                                publishProgress(list_checked);
                            }
                        }
                    }
                }
                // Only rows stored before the last full refresh are read (status 1). The items it
                // published from the feeds are new (status 0), so none is listed twice.
                ArrayList<News> list = mNewsHandler.getAllBy("cate=? and status=? and videoId is not null",new String[]{cate,"1"},"articleId desc limit 10 offset "+ page*10);
                if(list.size()==0){
                    getOffline =false;
                }
                publishProgress(list);
            } catch (Exception e) {
            }
            // The task always returns null, so results reach the list only through
            // publishProgress.
            return null;
        }

        @Override
        protected void onProgressUpdate(ArrayList<News>... values) {
            if (list_shown != list_news)
                return;
            // A null list shows the error text; any other list is appended to the current one.
            if (values[0] != null) {
                list_news.addAll(values[0]);
                mAdapter.notifyDataSetChanged();
            } else {
                tvError.setVisibility(View.VISIBLE);
            }
            // The spinner stops once anything is on screen; if nothing ever arrives, onPostExecute
            // stops it and shows the error.
            if(list_news.size()>=1)
            swipeRefreshLayout.setRefreshing(false);
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(ArrayList<News> list) {
            if (list_shown != list_news)
                return;
            if(list_news.size()==0){
                swipeRefreshLayout.setRefreshing(false);
                tvError.setVisibility(View.VISIBLE);
            }
            super.onPostExecute(list);
        }
    }
    /**
     * Tracks the item count and calls onLoadMore once per growth of the list, when the last
     * visible row comes within visibleThreshold of the end.
     */
    public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {
        private int previousTotal = 0;
        private boolean loading       = true;
        private int visibleThreshold  = 5;
        private int current_page      = 0;
        int firstVisibleItem;
        int visibleItemCount;
        int totalItemCount;
        private LinearLayoutManager mLinearLayoutManager;
        public  EndlessRecyclerOnScrollListener(LinearLayoutManager linearLayoutManager) {
            this.mLinearLayoutManager = linearLayoutManager;
        }
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // For example, with 10 items, 4 children and the first visible at position 1, 10 - 4 =
            // 6 is at most 1 + 5, so the next page is requested.
            visibleItemCount = recyclerView.getChildCount();
            totalItemCount = mLinearLayoutManager.getItemCount();
            firstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition();
            // loading stays true until the item count grows past the count seen at the last
            // request, so only one page is pending at a time.
            if (loading && (totalItemCount > previousTotal)) {
                loading = false;
                previousTotal = totalItemCount;
            }
            // Load the next page when near the end, unless the last page came back empty
            if (!loading && (totalItemCount - visibleItemCount)<=(firstVisibleItem + visibleThreshold)) {
                if(getOffline){
                    current_page++;
                    onLoadMore(current_page);
                    // loading is set right after the request so that further scroll events cannot
                    // start a second one before new items arrive.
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
    public  void update(String cate) {
        if(mRecyclerView!=null)
        {
            // A fresh list and adapter are created so results from a running task stay off this
            // one.
            list_news = new ArrayList<>();
            mAdapter = new VideosAdapter(list_news,context);
            mRecyclerView.setAdapter(mAdapter);
            // The task reads MyGlobal.currentCate, so it is set before the task starts.
            MyGlobal.currentCate =cate;
            updateOnline = true;
            page =0;
            // Resetting the listener makes load-more start again at page 1 against the new, empty
            // adapter.
            mScrollListener.reset();
            tvError.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(true);
            getOffline =true;
            new getVideosTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
}
