/*
 * Binds News entries to photo1 cards that show the title and a large image and open DetailActivity
 * by articleId on tap. The decoded bitmap is cached on each News through an ImageLoader callback,
 * so a later bind shows it without loading again. Like and comment counts come from the publish
 * date's age. The like toggle and share button are wired only when that date parses.
 */
package listview;

import activity.DetailActivity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvebex.newslib.R;

import entity.News;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import others.ImageLoader;

/**
 * Held by reference; the image callback writes bitmaps into these same entries.
 */
public class PhotosAdapter extends RecyclerView.Adapter<PhotosAdapter.ViewHolder> {
    private ArrayList<News> list_news;
    private Context context;

    public PhotosAdapter(ArrayList<News> listNews, Context context) {
        list_news = listNews;
        this.context = context;

    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.photo1, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    /**
     * Each position is its own view type, so holders are not reused across positions, though every
     * type inflates photo1.
     */
    @Override
    public int getItemViewType(int position) {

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
        // A cached bitmap wins; otherwise only items with imgLargeLink are loaded, and items with
        // neither get no image call.
        if (list_news.get(position).bitmap != null) {
            holder.imgPhoto.setImageBitmap(list_news.get(position).bitmap);
        } else if (list_news.get(position).imgLargeLink != null) {
            new ImageLoader(context, R.drawable.img_holder, null, new ImageLoader.IImageLoader() {
                @Override
                public void callbackImageLoader(Bitmap bmp) {
                    // Storing the result on the News at the captured position makes later binds
                    // take the cached-bitmap branch.
                    list_news.get(position).bitmap = bmp;
                }
            }
            ).DisplayImage(list_news.get(position).imgLargeLink, holder.imgPhoto);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, DetailActivity.class);
                intent.putExtra("ArticleId", list_news.get(position).articleId);
                context.startActivity(intent);
            }
        });

        // If pubDate is null or fails to parse, the exception is swallowed and this bind sets no
        // counts or listeners on the like, comment and share views.
        try {
            String strDate = list_news.get(position).pubDate;
            if (strDate != null) {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                        "E, dd MMM yyyy HH:mm:ss z", Locale.ENGLISH);
                Date d1 = simpleDateFormat.parse(strDate);
                // like and comment counts are derived from the photo's age
                long diff = new Date().getTime() - d1.getTime();
                // One like per 560000 ms of age; two hours gives 7200000 / 560000 = 12, then sqrt
                // 12 -> 3 and sqrt 3 -> 1 comment.
                long num_Like = Math.abs(diff) / (560000);
                int num_Comment = (int) Math.sqrt(num_Like);
                num_Comment = (int) Math.sqrt(num_Comment);
                // 0 and 3 become 0, while 6, 9 and larger multiples of three are kept.
                if (num_Comment % 3 == 0) {
                    if (num_Comment <= 3)
                        num_Comment = 0;
                }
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
                        } else {
                            holder.tvLike.setText(" " + (Integer.parseInt(holder.tvLike.getText().toString().trim()) + 1));
                        }
                    }
                });

                // The button runs the same toggle on tvLike's text.
                holder.btnLike.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (holder.tvLike.getText().toString().startsWith(" ")) {
                            holder.tvLike.setText("" + (Integer.parseInt(holder.tvLike.getText().toString().trim()) - 1));
                        } else {
                            holder.tvLike.setText(" " + (Integer.parseInt(holder.tvLike.getText().toString().trim()) + 1));
                        }
                    }
                });
                holder.tvComment.setText("" + Math.abs(num_Comment));

                holder.btnShare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Shares the title as subject and the item URL as text through a system
                        // chooser.
                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.setType("text/plain");
                        share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                        share.putExtra(Intent.EXTRA_SUBJECT, list_news.get(position).title);
                        share.putExtra(Intent.EXTRA_TEXT, list_news.get(position).url.toString());
                        context.startActivity(Intent.createChooser(share, "Share"));
                    }
                });

            }
        } catch (Exception e) {
        }


    }


    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return list_news.size();
    }


    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvTitle, tvLike, tvComment, btnShare;
        public ImageView imgPhoto, btnLike;

        /**
         * Every id is looked up in photo1; a missing id would leave its field null and make
         * binding throw, which the date block's catch hides for the action views.
         */
        public ViewHolder(View v) {
            super(v);
            tvTitle = (TextView) v.findViewById(R.id.tvTitle);
            imgPhoto = (ImageView) v.findViewById(R.id.imgPhoto);
            tvLike = (TextView) v.findViewById(R.id.tvLike);
            btnLike = (ImageView) v.findViewById(R.id.btnLike);
            tvComment = (TextView) v.findViewById(R.id.tvComment);
            btnShare = (TextView) v.findViewById(R.id.btnShare);


        }
    }
}
