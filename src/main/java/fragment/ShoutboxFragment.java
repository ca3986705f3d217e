/*
 * Runs a single live chat room stored under "chat/News" in the Firebase Realtime Database. update
 * drops any old listener, adds a child listener for new messages, then reads the whole room once.
 * That read fills the list with the newest entries, records the oldest surplus entries for
 * removal, and may post a bot news headline or a common chat line. Only after the read does it set
 * oneFinish, which lets the child listener start appending. sendChat blanks-checks and rate-limits
 * through SharedPreferences, removes the recorded surplus entries, then writes the message under a
 * key equal to its send time in milliseconds.
 */
package fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.lanvebex.newslib.R;

import controlvariable.MyGlobal;
import controlvariable.MyPref;

import database.NewsHandler;

import entity.Message;
import entity.News;

import entity_display.MMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import listview.ChatAdapter;

import others.MyFunc;
import others.SwearFilter;

import ui.SmoothProgressBar;

public class ShoutboxFragment extends AbsTabFragment {

    private SwipeRefreshLayout swipeRefreshLayout;
    private DatabaseReference myRef;
    private ChildEventListener mChildEventListener;
    public ImageButton btnSend;
    private EditText etMessage;
    private ArrayList<MMessage> m_Objects;
    private ChatAdapter lv_Adapter;
    private ListView listShoutbox;
    /**
     * Stays false until the one-time room read has filled the list, so the child listener does not
     * add those same entries a second time.
     */
    private boolean oneFinish;
    private String roomId;
    private SmoothProgressBar pb;
    /**
     * Maps a message key to its snapshot for each entry queued for removal; createDeleteList's
     * query fills it and sendChat drains it.
     */
    HashMap<String, DataSnapshot> deleteList;
    private SharedPreferences preferences;
    private Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.context = getActivity();
        // Inflated with no parent, so the layout's own root parameters are not resolved against a
        // container.
        View rootView = View.inflate(context, R.layout.fragment_shoutbox, null);

        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(MyGlobal.colorAccent, MyGlobal.colorPrimary);

        swipeRefreshLayout.setRefreshing(true);
        listShoutbox = (ListView) rootView.findViewById(R.id.listShoutbox);
        pb = (SmoothProgressBar) rootView.findViewById(R.id.pb);
        btnSend = (ImageButton) rootView.findViewById(R.id.btnSend);
        etMessage = (EditText) rootView.findViewById(R.id.etMessage);
        oneFinish = false;

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text_sent = etMessage.getText().toString();
                if (text_sent.length() > 300) {
                    // Keeps 298 characters and appends "...", so a 350-character message becomes
                    // 301 characters.
                    text_sent = text_sent.substring(0, 298) + "...";
                }
                // The current time in milliseconds serves as both the new entry's key and the
                // input to the rate limit.
                sendMessage(System.currentTimeMillis(), "", SwearFilter.filter(text_sent), etMessage);
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pulling down only stops the spinner; new messages already arrive through the
                // live child listener.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        update(MyGlobal.currentCate);

        return rootView;
    }

    /**
     * Returns the same characters in random order by repeatedly removing a random remaining one,
     * so "abc" may become "cab"; an empty string gives an empty string. The bot posts use it to
     * derive a user id from the current one.
     */
    public String shuffle(String input) {
        List<Character> characters = new ArrayList<Character>();
        for (char c : input.toCharArray()) {
            characters.add(c);
        }
        StringBuilder output = new StringBuilder(input.length());
        while (characters.size() != 0) {
            int randPicker = (int) (Math.random() * characters.size());
            output.append(characters.remove(randPicker));
        }
        return output.toString();
    }

    /**
     * Missing fields stay null; the Time comes from the server timestamp in milliseconds, or
     * failing that from the key, which sendChat and the bot posts set to the send time in
     * milliseconds.
     */
    private MMessage data2Message(DataSnapshot dataSnapshot) {
        MMessage message = new MMessage();
        message.content = (String) dataSnapshot.child("content").getValue();
        message.userID = (String) dataSnapshot.child("userID").getValue();
        message.userName = (String) dataSnapshot.child("userName").getValue();
        message.fcmtoken = (String) dataSnapshot.child("fcmtoken").getValue();
        message.locale = (String) dataSnapshot.child("locale").getValue();
        message.card = (String) dataSnapshot.child("card").getValue();
        if (dataSnapshot.child("servertime").getValue() != null) {
            message.Time = (Long) dataSnapshot.child("servertime").getValue();
        } else {
            message.Time = Long.parseLong(dataSnapshot.getKey());
        }
        return message;
    }

    public void scrollMyListViewToBottom() {
        // Posting defers the selection until the list has processed the adapter change made just
        // before, so getCount includes the newest row.
        listShoutbox.post(new Runnable() {
            @Override
            public void run() {
                // Select the last row so it will scroll into view...
                listShoutbox.setSelection(lv_Adapter.getCount() - 1);
            }
        });
    }

    void sendChat(long chatid, String card, String text_message, EditText etMessage) {
        if (deleteList != null) {
            // deleteList is only filled by createDeleteList, which update starts after the first
            // snapshot, so it is null until then, and again once its entries are removed here.
            Iterator it = deleteList.entrySet().iterator();
            while (it.hasNext()) {
                HashMap.Entry pair = (HashMap.Entry) it.next();
                DataSnapshot dataSnapshot = (DataSnapshot) pair.getValue();
                data2Message(dataSnapshot);
                // Each recorded key is removed from the room, which trims the oldest messages once
                // per send rather than at load time.
                myRef.child("" + pair.getKey()).removeValue();
            }
            // Setting the field to null makes later sends skip this step until update builds a new
            // map.
            deleteList = null;
        }

        // A message counts as blank only when both the text and the card are empty after trimming.
        if (text_message.trim().equals("") && card.trim().equals("")) {
            Toast.makeText(context, "Your message cannot be blank", Toast.LENGTH_SHORT).show();
        } else {
            // Converts milliseconds to seconds, the unit in which the last-send time is stored and
            // compared.
            long longNow = chatid / 1000;
            long longLastSendMessage = preferences.getLong("longLastSendMessage", 0);
            long temp = longNow - longLastSendMessage;
            if (temp < MyGlobal.SEND_MESSAGE_WAIT) {
                // Gives the seconds still to wait: with a wait of 10 seconds, a send 4 seconds
                // after the last one shows "Please wait 7 seconds".
                temp = MyGlobal.SEND_MESSAGE_WAIT - longNow + longLastSendMessage + 1;
                Toast.makeText(context, "Please wait " + temp + " seconds", Toast.LENGTH_SHORT).show();
                // A wait above 100 seconds means the stored last-send time lies in the future
                // relative to now. Here the send counter and that time are cleared.
                if (temp > 100) {
                    preferences.edit().remove(MyPref.pref_chat_times).remove("longLastSendMessage").commit();
                }
            } else {
                if (etMessage != null)
                    etMessage.setText("");
                // The send counter and the last-send time are stored with separate commits, each
                // applied at once.
                preferences.edit().putInt(MyPref.pref_chat_times, preferences.getInt(MyPref.pref_chat_times, 0) + 1).commit();
                preferences.edit().putLong("longLastSendMessage", longNow).commit();

                MMessage sending_message = new MMessage();
                sending_message.userID = MyGlobal.user_id;
                sending_message.userName = MyGlobal.user_name;
                // Builds a Locale from only a country code so getDisplayCountry gives the country
                // name shown with the message.
                Locale locale = new Locale("", new MyFunc(context).getcountryCode(true));
                sending_message.locale = locale.getDisplayCountry();
                sending_message.card = card;
                sending_message.fcmtoken = MyGlobal.fcmtoken;
                sending_message.content = text_message;
                sending_message.Time = longNow;

                Message message = new Message();
                message.userID = sending_message.userID;
                message.userName = sending_message.userName;
                message.content = sending_message.content;
                message.card = sending_message.card;
                message.fcmtoken = sending_message.fcmtoken;
                message.locale = sending_message.locale;
                // The server replaces this placeholder with its own time in milliseconds when the
                // write is applied, and data2Message reads it back as the message Time.
                message.servertime = ServerValue.TIMESTAMP;
                // Writing under the millisecond key keeps entries in send order when the room is
                // read in key order; the child listener then adds this message to the list.
                myRef.child("" + chatid).setValue(message);
                scrollMyListViewToBottom();
            }
        }
    }

    public void sendMessage(long chatid, String card, String messageContent, EditText etMessage) {
        sendChat(chatid, card, messageContent, etMessage);
    }

    /**
     * Takes the count of surplus entries: with 150 messages in the room and a limit of 100, limit
     * is 50, so the 50 oldest are queued for removal.
     */
    public void createDeleteList(long limit) {
        // Each child found by this query is stored in this deleteList, and the next sendChat
        // removes it. The query stays live, so the next oldest it reports after those removals go
        // to this dropped map. No entry has a "timestamp" child, so the query runs in key order,
        // the send time.
        final HashMap<String, DataSnapshot> list = deleteList;
        Query q = myRef.orderByChild("timestamp").limitToFirst((int) limit);
        q.addChildEventListener(new ChildEventListener() {

            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                list.put(dataSnapshot.getKey(), dataSnapshot);
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }

    @Override
    public void onStop() {
        // Detaching the child listener here stops list updates while the fragment is not visible;
        // update attaches a new one.
        if (myRef != null && mChildEventListener != null) {
            myRef.removeEventListener(mChildEventListener);
        }
        super.onStop();
    }

    @Override
    public void update(String cate) {
        oneFinish = false;
        // Before onCreateView has built the list there is nothing to show, so the call returns
        // after clearing oneFinish.
        if (listShoutbox == null) {
            return;
        } else {
            // Removing the previous listener keeps repeated calls from stacking listeners that
            // would each add every new message.
            if (myRef != null && mChildEventListener != null) {
                myRef.removeEventListener(mChildEventListener);
            }
            MyGlobal.currentCate = cate;

            m_Objects = new ArrayList<>();

            lv_Adapter = new ChatAdapter(context, m_Objects);
            listShoutbox.setAdapter(lv_Adapter);
            // The room path is fixed, so the category passed in only updates MyGlobal.currentCate.
            roomId = "News";

            myRef = FirebaseDatabase.getInstance().getReference("chat/" + roomId);
            // Added before the one-time read; children it reports while oneFinish is false are
            // ignored because that read adds them.
            mChildEventListener = myRef.addChildEventListener(new ChildEventListener() {
                @Override
                public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                    if (oneFinish) {
                        m_Objects.add(data2Message(dataSnapshot));
                        lv_Adapter.notifyDataSetChanged();
                        scrollMyListViewToBottom();
                    }
                }

                @Override
                public void onChildChanged(DataSnapshot dataSnapshot, String s) {

                }

                @Override
                public void onChildRemoved(DataSnapshot dataSnapshot) {

                }

                @Override
                public void onChildMoved(DataSnapshot dataSnapshot, String s) {

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });

            myRef.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.getValue() != null) {
                        long index = 0;
                        boolean haveNews = false;
                        Iterator<DataSnapshot> dataSnapshots = dataSnapshot.getChildren().iterator();
                        // Entries run oldest first; only the newest 101 go into the list.
                        while (dataSnapshots.hasNext()) {
                            DataSnapshot dataSnapshotChild = dataSnapshots.next();
                            // Skips entries until only the newest MAXCHAT + 1 remain: with 150
                            // entries and MAXCHAT 100, indices 0 to 48 are skipped and 101 are
                            // kept.
                            if (index++ < dataSnapshot.getChildrenCount() - (MyGlobal.MAXCHAT + 1))
                                continue;
                            MMessage c = data2Message(dataSnapshotChild);
                            m_Objects.add(c);
                            // Marks that a bot news line is already among the shown messages,
                            // which stops another from being posted.
                            if (c.fcmtoken != null && c.fcmtoken.equals("botnews"))
                                haveNews = true;
                        }
                        // A fresh empty map is set even when nothing is surplus, so the next send
                        // still passes through the removal step with nothing to remove.
                        deleteList = new HashMap<>();
                        if (dataSnapshot.getChildrenCount() - MyGlobal.MAXCHAT > 0) {
                            createDeleteList(dataSnapshot.getChildrenCount() - MyGlobal.MAXCHAT);
                        }

                        // Post news
                        if (haveNews == false) {
                            Message message = new Message();
                            NewsHandler mNewsHandler = new NewsHandler(context);
                            News s = mNewsHandler.getARandomeArticle();
                            // Nothing is posted until an article is stored.
                            if (s != null) {
                                // The bot line uses a shuffled copy of the current user id and a
                                // name from an avatar string plus the id's first three characters.
                                message.userID = shuffle(MyGlobal.user_id);

                                message.userName = MyFunc.getDefaultAvatarString(message.userID) + message.userID.substring(0, 3);
                                message.content = s.title;
                                message.card = "";
                                message.fcmtoken = "botnews";
                                Locale locale = new Locale("", new MyFunc(context).getcountryCode(true));
                                message.locale = locale.getDisplayCountry();
                                message.servertime = ServerValue.TIMESTAMP;
                                // Written under the current time in milliseconds, so the live
                                // listener appends it once oneFinish is set.
                                myRef.child("" + System.currentTimeMillis()).setValue(message);
                            }
                        }

                        // Post a common chat line when the room has been quiet too long
                        long mostRecent = m_Objects.get(m_Objects.size() -1).Time;
                        // Time and currentTimeMillis are both in milliseconds, so 8,820,000 means
                        // the newest message is more than 147 minutes old.
                        if (System.currentTimeMillis() - mostRecent > 8820000L) {
                            Message message = new Message();
                            message.userID = shuffle(MyGlobal.user_id);

                            message.userName = MyFunc.getDefaultAvatarString(message.userID) + message.userID.substring(0, 3);
                            message.content = MyFunc.getCommonChat();
                            message.card = "";
                            message.fcmtoken = "botchat";
                            Locale locale = new Locale("", new MyFunc(context).getcountryCode(true));
                            message.locale = locale.getDisplayCountry();
                            message.servertime = ServerValue.TIMESTAMP;
                            myRef.child("" + System.currentTimeMillis()).setValue(message);
                        }
                    }
                    lv_Adapter.notifyDataSetChanged();
                    // Only now does the child listener begin adding messages, so entries written
                    // after this point reach the list.
                    oneFinish = true;
                    pb.setVisibility(View.GONE);
                    swipeRefreshLayout.setRefreshing(false);
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    // On a failed read oneFinish stays false, so the child listener adds nothing
                    // until update runs again.
                    pb.setVisibility(View.GONE);
                    swipeRefreshLayout.setRefreshing(false);
                    Toast.makeText(context, "There was a problem connecting to the server", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
