package listview;

import android.content.Context;
import android.graphics.Typeface;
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
 * Binds chat messages to row_chat. Time is in milliseconds. A type 3 message is the quote of an
 * empty room and shows only its text, in italics. A tap on the avatar or name opens the sender's
 * profile dialog, so the context must be a FragmentActivity.
 */
public class ChatAdapter extends ArrayAdapter<MMessage> {
    private Context context;

    /**
     * The list is used as is, so the caller adds to it and then calls notifyDataSetChanged.
     */
    public ChatAdapter(Context context, ArrayList<MMessage> messages) {
        super(context, 0, messages);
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
        TextView tvLivingIn = (TextView) v.findViewById(R.id.tvLivingIn);
        TextView tvDateTime = (TextView) v.findViewById(R.id.tvDateTime);
        TextView tvContent = (TextView) v.findViewById(R.id.tvContent);
        final MMessage message = getItem(position);

        tvContent.setText(Html.fromHtml(message.content == null ? "" : message.content));
        // The quote's markup closes <i> with another <i>, which Html.fromHtml does not render as
        // italic, so the style is set on the view.
        if (message.type == 3) {
            tvContent.setTypeface(null, Typeface.ITALIC);
            imAvatar.setVisibility(View.GONE);
            tvUserName.setVisibility(View.GONE);
            tvLivingIn.setVisibility(View.GONE);
            tvDateTime.setVisibility(View.GONE);
            return v;
        }
        // A recycled row may come from the quote, so every view is reset.
        tvContent.setTypeface(null, Typeface.NORMAL);
        imAvatar.setVisibility(View.VISIBLE);
        tvUserName.setVisibility(View.VISIBLE);
        tvDateTime.setVisibility(View.VISIBLE);

        imAvatar.setImageResource(new MyFunc(context).getDefaultAvatar(message.userID));
        tvUserName.setText(message.userName);
        if (message.locale == null || message.locale.equals("")) {
            tvLivingIn.setVisibility(View.GONE);
        } else {
            tvLivingIn.setVisibility(View.VISIBLE);
            tvLivingIn.setText(message.locale);
        }
        tvDateTime.setText(DateUtils.getRelativeTimeSpanString(
                timeMillis(message),
                System.currentTimeMillis(),
                DateUtils.SECOND_IN_MILLIS,
                DateUtils.FORMAT_ABBREV_RELATIVE));

        View.OnClickListener showUser = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new MyFunc(context).ShowDialogUserInformation(null, context, MyFunc.messsage2User(message));
            }
        };
        imAvatar.setOnClickListener(showUser);
        tvUserName.setOnClickListener(showUser);
        return v;
    }

    protected long timeMillis(MMessage message) {
        return message.Time;
    }
}
