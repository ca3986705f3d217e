package listview;

import android.content.Context;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvebex.newslib.R;

import entity_display.MMessage;

import java.util.ArrayList;

import others.MyFunc;

/**
 * Binds an item's comments to row_chat. Comment text is stored HTML-encoded and Html.fromHtml
 * decodes it back to the typed text; Time is in seconds. A tap on the avatar or name opens the
 * sender's profile dialog, so the context must be a FragmentActivity.
 */
public class CommentAdapter extends ArrayAdapter<MMessage> {
    private Context context;

    /**
     * The list is used as is, so the caller adds to it and then calls notifyDataSetChanged.
     */
    public CommentAdapter(Context context, ArrayList<MMessage> comments) {
        super(context, 0, comments);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = LayoutInflater.from(context).inflate(R.layout.row_chat, parent, false);
        }
        ImageView imAvatar = (ImageView) v.findViewById(R.id.imAvatar);
        TextView tvUserName = (TextView) v.findViewById(R.id.tvUserName);
        TextView tvDateTime = (TextView) v.findViewById(R.id.tvDateTime);
        TextView tvContent = (TextView) v.findViewById(R.id.tvContent);
        // Comments carry no country.
        v.findViewById(R.id.tvLivingIn).setVisibility(View.GONE);
        final MMessage comment = getItem(position);

        imAvatar.setImageResource(new MyFunc(context).getDefaultAvatar(comment.userID));
        tvUserName.setText(comment.userName);
        tvContent.setText(Html.fromHtml(comment.content == null ? "" : comment.content));
        tvDateTime.setText(DateUtils.getRelativeTimeSpanString(
                comment.Time * 1000L,
                System.currentTimeMillis(),
                DateUtils.SECOND_IN_MILLIS,
                DateUtils.FORMAT_ABBREV_RELATIVE));

        View.OnClickListener showUser = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new MyFunc(context).ShowDialogUserInformation(null, context, MyFunc.messsage2User(comment));
            }
        };
        imAvatar.setOnClickListener(showUser);
        tvUserName.setOnClickListener(showUser);
        return v;
    }
}
