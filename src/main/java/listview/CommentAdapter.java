package listview;

import android.content.Context;

import entity_display.MMessage;

import java.util.ArrayList;

/**
 * Binds an item's comments as ChatAdapter binds messages. Comment text is stored HTML-encoded and
 * Html.fromHtml decodes it back to the typed text; comments carry no country, and their Time is in
 * seconds.
 */
public class CommentAdapter extends ChatAdapter {
    public CommentAdapter(Context context, ArrayList<MMessage> comments) {
        super(context, comments);
    }

    @Override
    protected long timeMillis(MMessage comment) {
        return comment.Time * 1000L;
    }
}
