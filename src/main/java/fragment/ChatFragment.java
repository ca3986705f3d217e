/*
 * Shows one chat room's messages from the local message database and appends new ones as they
 * arrive. onCreateView loads up to 100 rows after messageid for roomId, fills in sender names and
 * tokens from UserHandler, and shows a placeholder quote when the room is empty. sendMessage
 * shortens long text, hands the message to SendMessageAsyncTask and appends it to the list at
 * once. refresh pulls newer rows from other users, advances the messageid mark and appends them on
 * the UI thread. Every value put into a WHERE clause goes through sqlLiteral.
 */
package fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.lanvebex.newslib.R;

import controlvariable.MyGlobal;
import controlvariable.MyPref;

import database.MessageHandler;
import database.UserHandler;

import entity.User;

import entity_display.MMessage;

import java.util.ArrayList;
import java.util.Collections;

import listview.ChatAdapter;

import others.SendMessageAsyncTask;

import ui.SmoothProgressBar;

public class ChatFragment extends AbsChatFragment {
    private ListView listShoutbox;
    /**
     * The highest message id already shown. Queries fetch only rows above it, so the starting
     * value of 0 loads from the beginning.
     */
    public long messageid = 0;
    public User user;
    private ArrayList<MMessage> m_Objects;
    private ChatAdapter lv_Adapter;
    private Context context;
    private boolean isAleardydisplayAd = false;
    private MessageHandler mMessageHandler;

    private UserHandler mUserHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The host activity. refresh casts it to Activity to reach the UI thread.
        context = getActivity();
        View rootView = View.inflate(context, R.layout.fragment_shoutbox,
                null);

        mMessageHandler = new MessageHandler(context);
        mUserHandler = new UserHandler(context);
        listShoutbox = (ListView) rootView.findViewById(R.id.listShoutbox);
        SmoothProgressBar pb = (SmoothProgressBar) rootView.findViewById(R.id.pb);
        pb.setVisibility(View.GONE);

        m_Objects = new ArrayList<MMessage>();
        // sqlLiteral quotes the room id, so room abc gives roomid='abc', and a null roomId becomes
        // the literal 'null'.
        String where = "WHERE messageid>" + messageid + " AND roomid=" + sqlLiteral(roomId);
        ArrayList<MMessage> messages = mMessageHandler.getAllBy(where, "limit 100 offset 0");
        // The mark is taken with the same WHERE clause as the load, and refresh continues from it.
        messageid = mMessageHandler.getMaxIDBy(where);
        if (messages.size() == 0) {
            MMessage m = new MMessage();
            // A placeholder row with type 3 and an empty userID, added only when the room has no
            // stored messages.
            m.type = 3;
            m.content = "<i>\"Make new friends, but keep the old. One is silver, the other is gold\"<i>";
            m.userID = "";
            m_Objects.add(m);
        } else {
            for (MMessage item : messages) {
                // A sender missing from the user table keeps whatever userName the message already
                // had.
                User user = mUserHandler.getByID(item.userID);
                if (user != null) {
                    item.userName = user.name;
                    item.fcmtoken = user.fcmtoken;
                }

            }
            // MessageHandler.getAllBy sorts its rows newest first, and reversing makes the list run
            // oldest at top to newest at bottom.
            Collections.reverse(messages);
            m_Objects.addAll(messages);
        }
        lv_Adapter = new ChatAdapter(context, m_Objects);
        listShoutbox.setAdapter(lv_Adapter);
        return rootView;
    }

    public void sendMessage(long chatid, String card, String message, final EditText etMessage) {
        // The input field is cleared first, even when the message turns out to be blank.
        if (etMessage != null)
            etMessage.setText("");

        // A send counts as blank only when both the text and the card are whitespace, so a
        // card-only message is still sent. Both must be non-null, because trim is called on each.
        if (message.trim().equals("") && card.trim().equals("")) {
            Toast.makeText(context, "Message cannot be blank", Toast.LENGTH_SHORT).show();
        } else {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefs.edit().putInt(MyPref.pref_chat_times, prefs.getInt(MyPref.pref_chat_times, 0) + 1).commit();

            String s = message;
            // A 250-character message keeps its first 198 characters plus "...", 201 in all.
            // Messages of 200 characters or fewer are unchanged.
            if (message.length() > 200) {
                s = message.substring(0, 198) + "...";
            }
            final MMessage objectMessage = new MMessage();

            objectMessage.content = s;
            objectMessage.Time = System.currentTimeMillis();
            objectMessage.userID = MyGlobal.user_id;
            objectMessage.card = card;
            objectMessage.fcmtoken = MyGlobal.fcmtoken;
            objectMessage.roomId = roomId;
            objectMessage.userName = MyGlobal.user_name;
            new SendMessageAsyncTask().execute(objectMessage);
            // The message is written locally only when the room id is longer than 16 characters.
            // In other rooms it lives only in this in-memory list.
            if (roomId.length() > 16)
                mMessageHandler.insert(objectMessage);
            // Selection is set before the new item is added, on the previous last row; the notify
            // below lets the list's alwaysScroll transcript mode bring the new row into view.
            listShoutbox.setSelection(listShoutbox.getCount() - 1);
            m_Objects.add(objectMessage);
            lv_Adapter.notifyDataSetChanged();

            if (!isAleardydisplayAd) {
                isAleardydisplayAd = true;
            }
        }
    }

    public void refresh() {
        // Does nothing while the fragment is detached from an activity.
        if (isAdded()) {
            // Own messages are left out, since sendMessage already appends them to the list
            // itself.
            String where = "WHERE messageid>" + messageid + " AND roomid=" + sqlLiteral(roomId) + " AND userid!=" + sqlLiteral(MyGlobal.user_id);
            final ArrayList<MMessage> messages = mMessageHandler.getAllBy(where, "");
            for (MMessage item : messages) {
                User user = mUserHandler.getByID(item.userID);
                if (user != null) {
                    item.userName = user.name;
                    item.fcmtoken = user.fcmtoken;
                }
            }
            Collections.reverse(messages);
            // The new mark is this room's highest id among other users' rows, without the
            // messageid bound, so the next refresh starts after it.
            messageid = mMessageHandler.getMaxIDBy("WHERE roomid=" + sqlLiteral(roomId) + " AND userid!=" + sqlLiteral(MyGlobal.user_id));
            // The rows join the list on the main thread, as refresh may run on the push service's.
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    m_Objects.addAll(messages);
                    lv_Adapter.notifyDataSetChanged();
                    listShoutbox.setSelection(listShoutbox.getCount() - 1);
                }
            });
        }
    }

    /**
     * sqlEscapeString wraps the text in single quotes and doubles any quote inside it, so it's
     * becomes 'it''s'.
     */
    private static String sqlLiteral(Object value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    public void scrollMyListViewToBottom() {
        // The selection is posted so that it runs after the list has handled its pending layout
        // and adapter changes.
        listShoutbox.post(new Runnable() {
            @Override
            public void run() {
                listShoutbox.setSelection(lv_Adapter.getCount() - 1);
            }
        });
    }
}
