/*
 * Collects a name, email and comment and checks them in order. Once all pass, it sends them as one
 * text block through UploadFileTask, removes the Send item, thanks the user and finishes.
 */
package activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.dropbox.core.v2.files.FileMetadata;
import com.lanvebex.newslib.R;

import others.DropboxClientFactory;
import others.UploadFileTask;

/**
 * Feedback form that uploads the name, email and comment and closes at once without waiting for
 * the result.
 */
public class FeedbackActivity extends ParentActivity {


    /**
     * Item id of the Send action added in onCreateOptionsMenu; any other id, such as the Up arrow,
     * goes to ParentActivity.
     */
    private static final int MENU_SEND = 0;
    protected EditText etName, etEmail, etComment;
    /**
     * Declared again here, so this class reads its own field, which is set in onCreate;
     * ParentActivity.onResume updates the inherited field, not this one.
     */
    protected Context context;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_feedback_layout);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Feedback");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        etName = (EditText) findViewById(R.id.etName);
        etEmail = (EditText) findViewById(R.id.etEmail);
        etComment = (EditText) findViewById(R.id.etComment);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        if (i == MENU_SEND) {
            // Clears marks from an earlier attempt so that only the first failing field is
            // flagged.
            etName.setError(null);
            etEmail.setError(null);
            etComment.setError(null);
            Animation shake = AnimationUtils.loadAnimation(context, R.anim.shake);
            // Checks stop at the first failure, which shakes, flags and focuses that field; for
            // example, a 31-character comment fails the length rule and 32 passes.
            if (etName.getText().toString().equals("")) {
                etName.startAnimation(shake);
                etName.setError("Name cannot be blank");
                etName.requestFocus();
            } else if (etEmail.getText().toString().equals("")) {
                etEmail.startAnimation(shake);
                etEmail.setError("Email cannot be blank");
                etEmail.requestFocus();
            } else if (etComment.getText().toString().equals("")) {
                etComment.startAnimation(shake);
                etComment.setError("Comment cannot be blank");
                etComment.requestFocus();
            } else if (etComment.getText().toString().length() < 32) {
                etComment.startAnimation(shake);
                etComment.setError("Comment must be at least 32 characters");
                etComment.requestFocus();
            } else {
                // Marking the form sent and rebuilding the menu makes onCreateOptionsMenu run
                // again without adding Send, so no second send can be tapped.
                pressSent = true;
                supportInvalidateOptionsMenu();
                // Both callbacks are empty, so the upload outcome is never shown. The text is
                // "Name: ...", then "Email: ..." on the next line, a blank line, and the comment.
                new UploadFileTask(context, DropboxClientFactory.getClient(), new UploadFileTask.Callback() {

                    @Override
                    public void onUploadComplete(FileMetadata result) {

                    }

                    @Override
                    public void onError(Exception e) {

                    }
                }, 1, null, "Name: " + etName.getText().toString() + "\nEmail: " + etEmail.getText().toString()
                        + "\n\n" + etComment.getText().toString()).execute();
                Toast.makeText(context, "Thank you for your feedback!", Toast.LENGTH_LONG).show();
                finish();
            }
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Send appears only until the form has been sent.
        if (!pressSent) {
            MenuItemCompat.setShowAsAction(
                    menu.add(0, MENU_SEND, 0, "Send").setIcon(R.drawable.ic_send_white_24dp),
                    MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        }
        return true;
    }

    private boolean pressSent = false;
    public int page = 0;


}
