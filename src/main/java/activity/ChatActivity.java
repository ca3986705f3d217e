package activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;

import com.lanvebex.newslib.R;

import fragment.ChatFragment;

/**
 * Private chat with one peer: shows ChatFragment for the extras roomId (the peer's push token) and
 * roomName (the toolbar title), and sends the input row's text through it.
 */
public class ChatActivity extends ParentActivity {
    public ChatFragment chatFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        chatFragment = new ChatFragment();
        chatFragment.roomId = getIntent().getStringExtra("roomId");
        chatFragment.roomName = getIntent().getStringExtra("roomName");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(chatFragment.roomName);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // replace, not add: a fragment restored after a restart has lost its room
        getSupportFragmentManager().beginTransaction().replace(R.id.container, chatFragment).commit();
    }

    @Override
    protected void onStart() {
        // the fragment's view, which holds the input row, exists once super.onStart has run
        super.onStart();
        final EditText etMessage = (EditText) findViewById(R.id.etMessage);
        findViewById(R.id.btnSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chatFragment.sendMessage(System.currentTimeMillis(), "", etMessage.getText().toString(), etMessage);
            }
        });
    }
}
