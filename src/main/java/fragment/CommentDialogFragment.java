/*
 * Shows a dialog for reading and posting comments (type 0) or a hint or explanation (type 1) on
 * one item, whose shared record is a JSON text file at /<mainCate>/Items/<ItemID>.txt that MyFunc
 * reads and writes. On open, a background thread reads and parses that file into item, copies its
 * comments into the list, and notes whether this device's token is already a subscriber. Every
 * view change from a background thread is posted through mHandler. Sending is rate-limited by a
 * time stored in shared preferences. The comment shows at once, then the file is read again,
 * merged and uploaded through updateComment, which also queues a message for each other
 * subscriber. On dismiss, a changed subscribe checkbox is written back the same way.
 */
package fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dropbox.core.DbxException;
import com.google.gson.Gson;
import com.lanvebex.newslib.R;

import controlvariable.MyGlobal;

import entity.MItem;

import entity_display.MMessage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import listview.CommentAdapter;

import others.MyFunc;
import others.SendMessageAsyncTask;

import ui.SmoothProgressBar;

public class CommentDialogFragment extends DialogFragment {

    private CheckBox cbSubcribe;
    private Context context;
    private CommentAdapter lvAdapter;
    private ListView lvComment;
    /**
     * The adapter is built over this same list object, so adding to it or removing from it and
     * then calling notifyDataSetChanged is how the view gets updated.
     */
    private ArrayList<MMessage> m_Objects;
    /**
     * Set by the caller before the dialog is built; its ItemID names the remote file on every read
     * and upload, so a null here fails inside the worker threads' try blocks.
     */
    public MItem mItem;
    /**
     * Only 0 and 1 get a title. Only type 0 loads comments from the file and stores sent messages
     * in item.Comments; any other value still shows the sent text locally and still notifies
     * subscribers.
     */
    public int type;
    /**
     * Created with no looper argument, so it posts to the looper of the thread that constructs the
     * fragment; the worker threads use it to touch views only there.
     */
    private final Handler mHandler = new Handler();
    /**
     * Last parsed copy of the remote record. It is replaced only when a read returns content, so a
     * null read keeps the earlier copy, and it stays null if no read has ever succeeded.
     */
    private MItem item = null;

    /**
     * oldSubcribed is the state found in the file at open, and newSubcribed is the checkbox state.
     * onDismiss uploads only when the two differ. autoTurnOn stays true until the checkbox first
     * changes state.
     */
    private boolean oldSubcribed = false;
    private boolean newSubcribed = false;
    private boolean autoTurnOn = true;


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        context = getActivity();
        View rootView = View.inflate(context, R.layout.dialog_comment, null);
        final Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolBar);

        final TextView tvIntro = (TextView) rootView.findViewById(R.id.tvIntro);
        final SmoothProgressBar pb = (SmoothProgressBar) rootView.findViewById(R.id.pb);
        final EditText etMessage = (EditText) rootView.findViewById(R.id.etMessage);
        ImageButton btnSend = (ImageButton) rootView.findViewById(R.id.btnSend);
        final RelativeLayout llBottom2 = (RelativeLayout) rootView.findViewById(R.id.llBottom2);
        cbSubcribe = (CheckBox) rootView.findViewById(R.id.cbSubcribe);
        cbSubcribe.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Fires on any change of state, including setChecked from code. Typing into an
                // unticked box therefore ticks it, sets newSubcribed true and clears autoTurnOn,
                // so later keystrokes no longer force it back on. A box ticked because of an
                // existing subscription also clears autoTurnOn, leaving old and new equal.
                newSubcribed = isChecked;
                autoTurnOn = false;
            }
        });

        lvComment = (ListView) rootView.findViewById(R.id.lvComment);


        m_Objects = new ArrayList<>();
        lvAdapter = new CommentAdapter(context, m_Objects);
        lvComment.setAdapter(lvAdapter);

        tvIntro.setVisibility(View.GONE);
        tvIntro.setPadding(MyGlobal.fivedp, MyGlobal.fivedp, MyGlobal.fivedp, MyGlobal.fivedp);

        etMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Typing a comment subscribes by default, but only until the checkbox has changed
                // once.
                if (autoTurnOn) {
                    cbSubcribe.setChecked(true);
                }

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        if (MyGlobal.fcmtoken==null){
            // Read only when the global has never been set; a missing key yields an empty string,
            // which every later check treats the same as no token.
            MyGlobal.fcmtoken = PreferenceManager.getDefaultSharedPreferences(context).getString(
                    "fcmtoken", "");
        }

        if (type == 0) {
            toolbar.setTitle("Comment");
        } else if (type ==1){
            toolbar.setTitle("Hint/Explanation");
        }
        // The initial load runs off the main thread. A null file content leaves the list empty, so
        // the empty-list message is shown.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    MyFunc mFile = new MyFunc(context);
                    String fileContent = mFile.downloadTextfromDropbox("/" + MyGlobal.mainCate + "/Items/" + mItem.ItemID + ".txt");
                    if (fileContent != null) {
                        Gson gson = new Gson();
                        item = gson.fromJson(fileContent, MItem.class);
                        // Type 1 never loads comments, so its list stays empty and the intro text
                        // is always shown with the hint message.
                        if (type == 0 && item.Comments != null)
                            m_Objects.addAll(item.Comments);
                        // Subcribes maps token to time in seconds; being subscribed means only
                        // that this token is a key.
                        if (MyGlobal.fcmtoken != null && !MyGlobal.fcmtoken.equals("") && item.Subcribes != null) {
                            Long Time = item.Subcribes.get(MyGlobal.fcmtoken);
                            if (Time != null) {
                                oldSubcribed = true;
                            }
                        }
                    }
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // If this changes the box, the checkbox listener also sets
                            // newSubcribed true and autoTurnOn false.
                            if (oldSubcribed) {
                                cbSubcribe.setChecked(true);
                            }
                            String show="";

                            // m_Objects is never null here. An empty list reveals tvIntro, and
                            // only type 0 uses the show text.
                            if (m_Objects==null || m_Objects.size()==0) {
                                show = "<i>No one has commented yet. Be the first!</i>";
                                tvIntro.setVisibility(View.VISIBLE);
                            } else {
                                lvAdapter.notifyDataSetChanged();
                            }


                            pb.setVisibility(View.GONE);
                            // Only this success path reveals the input row and checkbox.
                            llBottom2.setVisibility(View.VISIBLE);
                            cbSubcribe.setVisibility(View.VISIBLE);
                            if (type==0) {
                                tvIntro.setText(Html.fromHtml(show));
                            } else if (type==1){
                                tvIntro.setText(Html.fromHtml("This item does not have any \"help\". If you have, would you kindly post them here, It may help a lot of people."));
                            }
                        }
                    });

                } catch (Exception e2) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            pb.setVisibility(View.GONE);
                            tvIntro.setText("There was a Problem connecting to the Server");
                        }
                    });
                }
            }
        }).start();

        btnSend.setBackgroundResource(R.drawable.cd_blue);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tvIntro.setVisibility(View.GONE);

                // Empty input gets the shake animation below instead of being sent.
                if (!etMessage.getText().toString().equals("")) {
                    final String comment_content = etMessage.getText().toString();
                    long longNow = System.currentTimeMillis() / 1000L;
                    final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                    final SharedPreferences.Editor preferences_edit = preferences.edit();

                    // Both times are in seconds. A missing key gives 0, which lets the first send
                    // through.
                    long longLastSendMessage = preferences.getLong("longLastSendMessage", 0);

                    // Example: with SEND_MESSAGE_WAIT at 30, a last send at 1000 and now at 1010,
                    // the difference is 10 < 30, so the toast asks the user to wait 30 - 10 + 1 =
                    // 21 seconds.
                    if (longNow - longLastSendMessage < MyGlobal.SEND_MESSAGE_WAIT) {
                        Toast.makeText(context, "Please wait " + (MyGlobal.SEND_MESSAGE_WAIT - (longNow - longLastSendMessage) + 1) + " seconds", Toast.LENGTH_SHORT).show();
                    } else {
                        // Stored before the upload starts, so a send that later fails still counts
                        // toward the wait. commit() writes synchronously.
                        preferences_edit.putLong("longLastSendMessage", longNow);
                        preferences_edit.commit();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    final MMessage comment = new MMessage();
                                    // The stored copy is HTML-escaped with TextUtils.htmlEncode,
                                    // while comment_content, which goes into the notifications,
                                    // keeps the raw text.
                                    comment.content = TextUtils.htmlEncode(etMessage.getText().toString());
                                    comment.userID = MyGlobal.user_id;
                                    comment.userName = MyGlobal.user_name;
                                    comment.Time = System.currentTimeMillis() / 1000L;
                                    if (MyGlobal.fcmtoken != null && !MyGlobal.fcmtoken.equals(""))
                                        comment.fcmtoken = MyGlobal.fcmtoken;
                                    // The comment is added to the list first, on the main thread,
                                    // so it shows at once. The catch block takes off the last
                                    // element if the upload fails.
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            m_Objects.add(comment);
                                            // Scrolls to the last row so the new comment comes
                                            // into view.
                                            lvComment.setSelection(lvComment.getCount()-1);

                                            if (type == 0) {
                                                // writeUserLog gets code 11 for type 0 and code 13
                                                // for any other type.
                                                MyFunc.writeUserLog(context, 11);
                                            } else {
                                                MyFunc.writeUserLog(context, 13);
                                            }

                                            lvAdapter.notifyDataSetChanged();

                                            // Hides the keyboard and clears the input once the
                                            // comment is listed.
                                            InputMethodManager imm = (InputMethodManager) context.getSystemService(
                                                    Context.INPUT_METHOD_SERVICE);
                                            imm.hideSoftInputFromWindow(etMessage.getWindowToken(), 0);
                                            etMessage.setText("");
                                            lvAdapter.notifyDataSetChanged();
                                        }
                                    });

                                    MyFunc mFile = new MyFunc(context);
                                    // Read again right before merging, so comments others posted
                                    // since the dialog opened are kept in the upload.
                                    String fileContent = mFile.downloadTextfromDropbox("/" + MyGlobal.mainCate + "/Items/" + mItem.ItemID + ".txt");
                                    if (fileContent != null) {
                                        Gson gson = new Gson();
                                        item = gson.fromJson(fileContent, MItem.class);
                                    }

                                    // No file exists yet, so a new one is created, holding this
                                    // comment for type 0 only. The sender is subscribed when a
                                    // token exists, whatever the checkbox says.
                                    if (item == null) {
                                        item = new MItem();
                                        item.ItemID = mItem.ItemID;
                                        item.Time = System.currentTimeMillis() / 1000L;
                                        ArrayList<MMessage> list_comment = new ArrayList<MMessage>();
                                        if (type == 0)
                                            list_comment.add(comment);
                                        item.Comments = list_comment;
                                        if (MyGlobal.fcmtoken != null && !MyGlobal.fcmtoken.equals("")) {
                                            item.Subcribes = new HashMap<>();
                                            item.Subcribes.put(MyGlobal.fcmtoken, item.Time);
                                        }
                                        Gson gson = new Gson();
                                        MyFunc mUpload = new MyFunc(context);
                                        // This direct upload bypasses updateComment, so a new file
                                        // triggers no notifications.
                                        mUpload.uploadTexttoDropbox(gson.toJson(item), "/" + MyGlobal.mainCate + "/Items/" + mItem.ItemID + ".txt");


                                    } else {
                                        // The comment is appended to the freshly read copy.
                                        // updateComment then notifies the other subscribers,
                                        // applies the checkbox and uploads.
                                        item.Time = System.currentTimeMillis() / 1000L;
                                        if (type == 0)
                                            item.Comments.add(comment);
                                        updateComment(true, comment_content);
                                    }
                                } catch (final Exception e2) {
                                    // This post and the earlier add go through the same Handler,
                                    // which runs them in order, so the add has already run when
                                    // the last element is removed.
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            m_Objects.remove(m_Objects.size() - 1);
                                            lvAdapter.notifyDataSetChanged();
                                            Toast.makeText(
                                                    context,
                                                    "There was a problem connecting to the server",
                                                    Toast.LENGTH_LONG).show();
                                        }
                                    });

                                }
                            }
                        }).start();

                    }
                } else {
                    // Shake feedback for an empty message.
                    etMessage.startAnimation(AnimationUtils.loadAnimation(context, R.anim.shake));
                }
            }
        });


        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(rootView);

        // Create the AlertDialog object and return it
        return builder.create();
    }

    /**
     * Example: the dialog opened subscribed (old true) and the user unticked the box (new false).
     * A thread reads the file again, updateComment(false, "") removes the token, and the item is
     * uploaded.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (oldSubcribed!=newSubcribed){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Read again so comments others added since the dialog opened are kept.
                        String fileContent = new MyFunc(context).downloadTextfromDropbox("/" + MyGlobal.mainCate + "/Items/" + mItem.ItemID + ".txt");
                        if (fileContent != null)
                            item = new Gson().fromJson(fileContent, MItem.class);
                        // A null item here throws inside updateComment and lands in the catch
                        // below.
                        updateComment(false, "");
                    } catch (Exception e) {
                        lvAdapter.notifyDataSetChanged();
                    }

                }
            }).start();
        }
        // Dismissal goes on at once, and the upload thread keeps running after the dialog is gone.
        super.onDismiss(dialog);
    }

    /**
     * Without a token it only uploads the item with a new comment. With one, when isInsertComment
     * is true, it sends a type-2 message to every other subscriber token, using the token as roomId.
     * It then applies newSubcribed to the map and uploads the whole item. A null item throws NullPointerException, which the
     * callers catch.
     */
    public void updateComment(boolean isInsertComment, final String comment_content) throws IOException, DbxException {
        if (MyGlobal.fcmtoken != null && !MyGlobal.fcmtoken.equals("")) {
            // Notifications go out only for a new comment and only when the map has entries.
            if (isInsertComment && item.Subcribes!=null && item.Subcribes.size()>0) {
                Iterator it = item.Subcribes.entrySet().iterator();

                while (it.hasNext()) {
                    Map.Entry pair = (Map.Entry) it.next();

                    // The sender's own token is skipped, so nobody is notified of their own
                    // comment.
                    if (!MyGlobal.fcmtoken.equals(pair.getKey().toString())) {
                        final MMessage new_msg = new MMessage();
                        new_msg.content = comment_content;
                        new_msg.Time = System.currentTimeMillis() / 1000L;
                        new_msg.userID = MyGlobal.user_id;
                        new_msg.fcmtoken = MyGlobal.fcmtoken;
                        // roomId is the receiving subscriber's token, card is the item ID, and
                        // type 2 marks the message kind; each one is queued through its own
                        // SendMessageAsyncTask.
                        new_msg.roomId = pair.getKey().toString();
                        new_msg.userName = MyGlobal.user_name;
                        new_msg.card = mItem.ItemID;
                        new_msg.type = 2;
                        new SendMessageAsyncTask().execute(new_msg);
                    }
                }
            }

            // Subscribing puts the current time in seconds, which also refreshes an existing
            // entry; unsubscribing removes the key if the map exists.
            if (newSubcribed) {
                //subcribes
                if (item.Subcribes == null)
                    item.Subcribes = new HashMap<>();
                // key-value pair element
                item.Subcribes.put(MyGlobal.fcmtoken, System.currentTimeMillis()/1000L);
            } else {
                if (item.Subcribes != null)
                    item.Subcribes.remove(MyGlobal.fcmtoken);
            }
        } else if (!isInsertComment) {
            // No token and no new comment means nothing changed, so the dismiss path uploads
            // nothing.
            return;
        }

        //upload
        MyFunc mUpload = new MyFunc(context);
        // The whole item is serialized and uploaded to the same path, replacing the file.
        mUpload.uploadTexttoDropbox(new Gson().toJson(item), "/" + MyGlobal.mainCate + "/Items/" + mItem.ItemID + ".txt");
    }
}
