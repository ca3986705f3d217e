/*
 * Base fragment for one chat room. It holds the room's id, name and type, and declares sending,
 * refreshing and scrolling to the newest message.
 */
package fragment;

import android.support.v4.app.Fragment;
import android.widget.EditText;

public abstract class AbsChatFragment extends Fragment {
    public String roomId;
    public String roomName;
    public int roomType;

    public abstract void sendMessage(long chatid, String card, String message, EditText etMessage);

    public abstract void refresh();

    public abstract void scrollMyListViewToBottom();
}
