/*
 * Binds a list of News entries to RecyclerView cards. The first position gets card1 and every
 * later position gets card2, because each position is returned as its own view type. Each bind
 * fills in the title, the HTML description, a relative publish time and like and comment counts
 * derived from that time. It also wires clicks for the detail screen, liking, sharing and the
 * comment dialog. On cards that have imgThumbnail2 and no stored large image link, an ArticleTask
 * extracts the article in the background. It writes the image link and text back into the same
 * News object and saves it with NewsHandler, so later binds load the image directly.
 */
package listview;

import activity.DetailActivity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;
import android.support.v4.util.Pair;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.lanvebex.newslib.R;

import controlvariable.MyGlobal;

import database.NewsHandler;

import entity.News;

import fragment.CommentDialogFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;

import me.angrybyte.goose.Article;
import me.angrybyte.goose.Configuration;
import me.angrybyte.goose.ContentExtractor;
import me.angrybyte.goose.network.GooseDownloader;

import others.ImageLoader;

/**
 * The list is held by reference, not copied, so writes to loading, imgLargeLink, content and
 * ItemID change the caller's News objects in place.
 */
public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.ViewHolder> {
    private ArrayList<News> list_news;
    /**
     * Used to start activities and the share chooser, to build ImageLoader and NewsHandler, and to
     * find the cache directory; the comment clicks also cast it to AppCompatActivity.
     */
    private Context context;

    public NewsAdapter(ArrayList<News> listNews, Context context) {
        list_news = listNews;
        this.context = context;

    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card1, parent, false);
        // every item after the first uses the second card layout
        if(viewType>=1){
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.card2, parent, false);
        }
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }
    /**
     * RecyclerView only reuses a holder for a slot with the same view type, so returning the
     * position keeps holders from moving between positions, and onCreateViewHolder sees 0 only for
     * the first item.
     */
    @Override
    public int getItemViewType (int position)
    {

        // just return the position as the view type, since we have distinct
        // layouts we parameterised
        return position;

    }


    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        holder.tvTitle.setText(list_news.get(position).title);
        // The bound position is captured by the listener, and a tap sends that item's articleId
        // under the key "ArticleId" to DetailActivity.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, DetailActivity.class);
                intent.putExtra("ArticleId", list_news.get(position).articleId);
                context.startActivity(intent);
            }
        });


        // findViewById gave null for imgThumbnail2 when the inflated layout lacks it; such cards
        // skip extraction and load the small imgLink thumbnail instead.
        if (holder.imgThumbnail2 != null) {
            if (list_news.get(position).imgLargeLink == null) {
                // loading records that a task was already started for this News, so binding the
                // same item again does not launch a second extraction; meanwhile imgThumbnail
                // shows MyGlobal.feature.
                if(list_news.get(position).loading != true){
                    holder.imgThumbnail.setImageResource(MyGlobal.feature);
                    list_news.get(position).loading = true;
                    ArticleTask mArticleTask = new ArticleTask(holder, list_news.get(position));
                    // The thread pool lets several cards extract at once instead of waiting in
                    // line on AsyncTask's serial default executor.
                    mArticleTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,list_news.get(position).url.toString());

                }


            } else {
                // After a task has stored imgLargeLink, binds take this branch and load that image
                // with img_holder as placeholder.
                new ImageLoader(context, R.drawable.img_holder, null).DisplayImage(list_news.get(position).imgLargeLink, holder.imgThumbnail);
            }
        } else {
            new ImageLoader(context, R.drawable.img_holder, null).DisplayImage(list_news.get(position).imgLink, holder.imgThumbnail);
        }


        // description is parsed as HTML, so its tags are rendered rather than shown as text.
        holder.tvContent.setText(Html.fromHtml(list_news.get(position).description));

        // like and comment counts are derived from the article's age
        long num_Like = 0;
        try {
            String strDate = list_news.get(position).pubDate;
            // With no pubDate the time view is hidden and num_Like stays 0, which gives 0 comments
            // below.
            if (strDate == null) {
                holder.tvDateTime.setVisibility(View.GONE);
            } else {
                // English locale keeps weekday and month names parsable on devices set to other
                // languages.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                        "E, dd MMM yyyy HH:mm:ss z", Locale.ENGLISH);
                Date d1 = simpleDateFormat.parse(strDate);

                String time_ago = (String) DateUtils.getRelativeTimeSpanString(
                        d1.getTime(),
                        new Date().getTime(),
                        DateUtils.SECOND_IN_MILLIS,
                        DateUtils.FORMAT_ABBREV_RELATIVE);
                holder.tvDateTime.setText(time_ago);
                long diff = new Date().getTime() - d1.getTime();
                // One like per 560000 ms of age, with integer division; abs makes future dates
                // count too. An article one day old gives 86400000 / 560000 = 154.
                num_Like = Math.abs(diff) / (560000);
            }
        } catch (Exception e) {
            // On any parse failure the like count falls back to the title length and the raw
            // pubDate text is shown.
            num_Like = list_news.get(position).title.length();
            holder.tvDateTime.setText(list_news.get(position).pubDate);
        }

        // Comments are the fourth root of likes, truncated at each step: 154 gives sqrt 12.4 ->
        // 12, then sqrt 3.46 -> 3, and the rule below turns 3 (and 0) into 0 while 6 or 9 stay.
        int num_Comment = (int) Math.sqrt(num_Like);
        num_Comment = (int) Math.sqrt(num_Comment);
        if (num_Comment % 3 == 0) {
            if (num_Comment <= 3)
                num_Comment = 0;
        }
        // tvLike is null in layouts without the action row, and then no like, comment or share
        // view is touched.
        if (holder.tvLike != null) {

            holder.tvLike.setText("" + num_Like);
            holder.tvLike.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    final TextView tv = holder.tvLike;
                    tv.setText("" + (Integer.parseInt(tv.getText().toString()) + 1));
                    tv.setEnabled(false);
                }
            });
            // a leading space marks the item as liked
            holder.tvLike.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (holder.tvLike.getText().toString().startsWith(" ")) {
                        holder.tvLike.setText("" + (Integer.parseInt(holder.tvLike.getText().toString().trim()) - 1));
                        holder.btnLike.setAlpha(1f);
                        holder.btnLike.clearColorFilter();
                    } else {
                        // Liking turns "154" into " 155" and tints the button; a second tap trims,
                        // subtracts one and shows "154" untinted. trim is needed because parseInt
                        // rejects the leading space.
                        holder.tvLike.setText(" " + (Integer.parseInt(holder.tvLike.getText().toString().trim()) + 1));
                        holder.btnLike.setColorFilter(MyGlobal.colorPrimary, PorterDuff.Mode.MULTIPLY);
                        holder.btnLike.setAlpha(.7f);
                    }
                }
            });

            holder.btnLike.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (holder.tvLike.getText().toString().startsWith(" ")) {
                        holder.tvLike.setText("" + (Integer.parseInt(holder.tvLike.getText().toString().trim()) - 1));
                        // Unliking through the button also resets its image to btn_like.
                        holder.btnLike.setImageResource(R.drawable.btn_like);
                        holder.btnLike.setAlpha(1f);
                        holder.btnLike.clearColorFilter();
                    } else {
                        holder.tvLike.setText(" " + (Integer.parseInt(holder.tvLike.getText().toString().trim()) + 1));
                        holder.btnLike.setColorFilter(MyGlobal.colorPrimary, PorterDuff.Mode.MULTIPLY);
                        holder.btnLike.setAlpha(.7f);
                    }
                }
            });
            holder.tvComment.setText("" + Math.abs(num_Comment));

            holder.btnShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends the title as subject and the article URL as text through a system
                    // chooser.
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("text/plain");
                    share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                    share.putExtra(Intent.EXTRA_SUBJECT, list_news.get(position).title);
                    share.putExtra(Intent.EXTRA_TEXT, list_news.get(position).url.toString());
                    context.startActivity(Intent.createChooser(share, "Share"));
                }
            });

            holder.btnComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cast throws unless context is an AppCompatActivity.
                    FragmentManager fm = ((AppCompatActivity) context).getSupportFragmentManager();
                    CommentDialogFragment mCommentDialogFragment = new CommentDialogFragment();
                    // The News item is the dialog's MItem, and its ItemID is overwritten with the
                    // trimmed title. This changes the shared list entry itself, not a copy.
                    mCommentDialogFragment.mItem = list_news.get(position);
                    mCommentDialogFragment.mItem.ItemID = list_news.get(position).title.trim();
                    mCommentDialogFragment.type = 0;
                    mCommentDialogFragment.show(fm, "");
                }
            });
            // Tapping the comment count opens the same dialog as btnComment.
            holder.tvComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentManager fm = ((AppCompatActivity) context).getSupportFragmentManager();
                    CommentDialogFragment mCommentDialogFragment = new CommentDialogFragment();
                    mCommentDialogFragment.mItem = list_news.get(position);
                    mCommentDialogFragment.mItem.ItemID = list_news.get(position).title.trim();
                    mCommentDialogFragment.type = 0;
                    mCommentDialogFragment.show(fm, "");
                }
            });

        }
    }


    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return list_news.size();
    }

    /**
     * Runs one extraction for a bound card. The input is the item's URL string. The result pairs
     * {url, image source, details} with the downloaded top image.
     */
    private final class ArticleTask extends AsyncTask<String, Void, Pair<String[], Bitmap>> {

        /**
         * ERROR carries empty strings and no bitmap, so onPostExecute neither swaps the image nor
         * saves text for it.
         */
        private final Pair<String[], Bitmap> ERROR = new Pair<>(new String[]{"", "", ""}, null);
        ViewHolder holder;
        News news;

        public ArticleTask(ViewHolder holder, News news) {
            this.holder = holder;
            this.news = news;
        }

        @Override
        protected Pair<String[], Bitmap> doInBackground(final String... strings) {
            Log.d("debug", "doInBackground");
            final String messageText = strings[0];
            // Only the first PATTERN_URL match in the input is used; input with no match ends with
            // ERROR.
            final Matcher urlMatcher = MyGlobal.PATTERN_URL.matcher(messageText);
            if (!urlMatcher.find()) {
                return ERROR;
            }
            final String url = messageText.substring(urlMatcher.start(0), urlMatcher.end(0));

            // Cancellation is checked before extraction, before the image download and before
            // returning, so a cancelled task stops after at most one slow step.
            if (isCancelled()) {
                return ERROR;
            }

            // Goose keeps its working files under the app cache directory.
            final Configuration config = new Configuration(context.getCacheDir().getAbsolutePath());
            final ContentExtractor extractor = new ContentExtractor(config);
            final Article article = extractor.extractContent(url, true);


            if (article == null) {
                return ERROR;
            }
            // The cleaned body text is used when present and cut to at most DETAILS_MAX_LENGTH
            // characters; otherwise the meta description is used uncut.
            String details = article.getCleanedArticleText();
            if (details == null) {
                details = article.getMetaDescription();
            } else {
                details = details.substring(0, Math.min(MyGlobal.DETAILS_MAX_LENGTH, details.length()));
            }

            if (isCancelled()) {
                return ERROR;
            }

            Bitmap photo = null;
            String ImageSrc = "";
            if (article.getTopImage() != null) {
                try {
                    // A failed download is swallowed, leaving photo null and imgLargeLink
                    // unchanged. On success imgLargeLink is set here, on the background thread, so
                    // the next bind takes the ImageLoader branch.
                    photo = GooseDownloader.getPhoto(article.getTopImage().getImageSrc());
                    ImageSrc = article.getTopImage().getImageSrc();
                    news.imgLargeLink = ImageSrc;
                } catch (Exception e) {
                }
            }

            if (isCancelled()) {
                return ERROR;
            }

            return new Pair<String[], Bitmap>(new String[]{url, ImageSrc, details}, photo);
        }

        @Override
        protected void onPostExecute(final Pair<String[], Bitmap> articleData) {

            String[] strings = articleData.first;
            Bitmap photo = articleData.second;
            String detailsText = strings[2];
            // Shows the switcher's second child only when the layout has both views and a photo
            // was downloaded.
            if (holder.imgThumbnail2 != null && holder.switcher != null && photo != null) {
                holder.imgThumbnail2.setImageBitmap(photo);
                holder.switcher.setDisplayedChild(1);
                Log.d("debug", "switcher");

            }
            // Non-blank text goes into news.content, and the whole News is saved through
            // NewsHandler.update.
            if (detailsText != null && !detailsText.trim().equals("")) {
                news.content = detailsText;
                new NewsHandler(context).update(news);

            }


        }
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvTitle, tvDateTime, tvLike, tvComment, tvContent, btnShare;
        public ImageView imgThumbnail, btnLike, imgThumbnail2, btnComment;
        public ViewSwitcher switcher;

        /**
         * Ids missing from the inflated layout leave their fields null; binding tests
         * imgThumbnail2, switcher and tvLike for null to tell the card layouts apart.
         */
        public ViewHolder(View v) {
            super(v);
            tvTitle = (TextView) v.findViewById(R.id.tvTitle);
            tvDateTime = (TextView) v.findViewById(R.id.tvDateTime);
            imgThumbnail = (ImageView) v.findViewById(R.id.imgThumbnail);
            imgThumbnail2 = (ImageView) v.findViewById(R.id.imgThumbnail2);
            tvLike = (TextView) v.findViewById(R.id.tvLike);
            btnLike = (ImageView) v.findViewById(R.id.btnLike);
            tvComment = (TextView) v.findViewById(R.id.tvComment);
            btnComment = (ImageView) v.findViewById(R.id.btnComment);
            tvContent = (TextView) v.findViewById(R.id.tvContent);
            btnShare = (TextView) v.findViewById(R.id.btnShare);
            switcher = (ViewSwitcher) v.findViewById(R.id.switcher);


        }
    }
}
