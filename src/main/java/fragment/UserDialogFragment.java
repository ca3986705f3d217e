/*
 * Shows a dialog with a user's name, short ID, avatar and downloaded profile. It also lets the
 * viewer mark that user as followed (type 1), blocked (type 2) or neither (type 0). onCreateDialog
 * builds the view and reads the stored record for the user through UserHandler to set the starting
 * button state. It then starts a thread that downloads the user's JSON profile from Dropbox and
 * fills the info table on the UI thread. Button taps set the shared field type and call
 * changeUserType, which restyles the buttons and info bar and then updates or inserts the stored
 * record; onDismiss reports the last type to the callback.
 */
package fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dropbox.core.v2.DbxClientV2;
import com.google.gson.Gson;
import com.lanvebex.newslib.R;

import controlvariable.MyGlobal;

import database.UserHandler;

import entity.User;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.OutputStream;

import others.AvatarLoaderDropbox;
import others.DropboxClientFactory;

import ui.SmoothProgressBar;

/**
 * Callers set user, and optionally bmAvatar64 and mCallback, before the dialog is shown, because
 * onCreateDialog reads user at once.
 */
public class UserDialogFragment extends DialogFragment {
    public interface Callback{
        /**
         * Receives the type last chosen in the dialog, which is 0 when neither button was tapped.
         */
        void onDismissUserDialogFragment(int type);
    }
    public  User user;
    public  Bitmap bmAvatar64;
    public  Callback mCallback;
    /**
     * Last type chosen by a tap; it starts at 0 and is the value onDismiss reports.
     */
    private int type = 0;
    private TableLayout tlBadge;
    private Context context;
    private UserHandler mUserHandler;
    private ImageView btFollow,btBlock;
    private TextView tvFollow,tvBlock;
    private LinearLayout llInfo;
    private AlertDialog dialog;
    /**
     * Stored record for the shown user, or null when none is found; the click listeners read its
     * type to decide whether a tap sets or clears a state.
     */
    private User user1;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        context =  getActivity();
        final View rootView = View.inflate(context, R.layout.dialog_user, null);
        final TextView tvUserID = (TextView) rootView.findViewById(R.id.tvUserID);
        btFollow = (ImageView) rootView.findViewById(R.id.btFollow);
        btBlock = (ImageView) rootView.findViewById(R.id.btBlock);
        tvBlock = (TextView)  rootView.findViewById(R.id.tvBlock);
        tvFollow = (TextView)  rootView.findViewById(R.id.tvFollow);
        tlBadge = (TableLayout) rootView.findViewById(R.id.tlBadge);
        TextView tvUserName = (TextView) rootView.findViewById(R.id.tvUserName);
        tvUserName.setText(user.name);
        final TextView tvLivingIn = (TextView) rootView.findViewById(R.id.tvLivingIn);
        final SmoothProgressBar pb = (SmoothProgressBar) rootView.findViewById(R.id.pb);
        final TextView tvAbout = (TextView) rootView.findViewById(R.id.tvAbout);
        final TextView tvScore = (TextView) rootView.findViewById(R.id.tvScore);
        final ImageView imAvatar = (ImageView) rootView.findViewById(R.id.imAvatar);
        llInfo = (LinearLayout) rootView.findViewById(R.id.llInfo);
        // The follow and block buttons are hidden for the viewer's own profile and for users whose
        // fcmtoken is null.
        if(MyGlobal.user_id.equals(user.userID) || user.fcmtoken==null)
            rootView.findViewById(R.id.llButtons).setVisibility(View.GONE);
        mUserHandler= new UserHandler(context);
        // The record is updated before it is read back by ID, so the button state below comes from
        // the stored record rather than the passed object.
        mUserHandler.update(user,false);
        user1 = mUserHandler.getByID(user.userID);
        if(user1 != null)
        {
            // Type 1 lights the follow icon and label fully and paints the info bar mau_blue, type
            // 2 does the same for block with mau_red, and any other type leaves the layout as
            // inflated.
            if(user1.type==1){ btFollow.setAlpha(1f);tvFollow.setAlpha(1f);
                llInfo.setBackgroundColor(getResources().getColor(R.color.mau_blue));}
            else if(user1.type ==2){ btBlock.setAlpha(1f); tvBlock.setAlpha(1f);
                llInfo.setBackgroundColor(getResources().getColor(R.color.mau_red));}
        }
        btFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping follow while already following clears to 0; from any other state,
                // including blocked, it sets 1, so follow and block are exclusive.
                if(user1!=null && user1.type ==1){ type=0;changeUserType(user1);}
                else {
                    type=1;changeUserType(user1);
                }
            }
        });
        btBlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle for block: type 2 goes back to 0, and anything else becomes 2.
                if(user1!=null && user1.type ==2) {type=0;changeUserType(user1);}
                else {
                    type=2;changeUserType(user1);
                }
            }
        });
        // Shows the first six characters of the ID; an ID starting abcdef123 gives (User_abcdef).
        tvUserID.setText("(User_" + user.userID.substring(0,6)+")");
        if(bmAvatar64 != null){
            // A cached small avatar is scaled to 256 by 256 and shown at once, and the loader
            // below then fetches the avatar by user ID into the same view.
            imAvatar.setImageBitmap(Bitmap.createScaledBitmap(bmAvatar64, 256, 256,false));
        }
        AvatarLoaderDropbox avatarLoader = new AvatarLoaderDropbox(context,true,false);
        avatarLoader.DisplayImage(user.userID,imAvatar);
        // Network and file work stay off the UI thread, and views are touched only inside
        // runOnUiThread.
        new Thread(new Runnable() {
            public void run() {
                try {
                    // The profile is downloaded to a file on external storage and then read back
                    // line by line into one string.
                    File file = new File(Environment.getExternalStorageDirectory() + File.separator + "temp.txt");
                    OutputStream outputStream = new FileOutputStream(file);
                    DbxClientV2 mDbxClient = DropboxClientFactory.getClient();
                    // The remote path is /<mainCate>/Users/<userID>.txt.
                    mDbxClient.files()
                            .download("/" + MyGlobal.mainCate + "/Users/" + user.userID+".txt")
                            .download(outputStream);
                    outputStream.close();
                    BufferedReader br = new BufferedReader(new FileReader(file));
                    String line;
                    StringBuilder text = new StringBuilder();
                    while ((line = br.readLine()) != null) {
                        text.append(line);
                        text.append('\n');
                    }
                    br.close();
                    Gson gson = new Gson();
                    // This local user shadows the field and holds only the downloaded profile;
                    // livingIn and about are shown only when present.
                    final User user = gson.fromJson(text.toString(), User.class);
                    ((Activity) context).runOnUiThread(new Runnable() {
                        public void run() {
                            pb.setVisibility(View.INVISIBLE);
                            if(user.livingIn!=null) tvLivingIn.setText(user.livingIn);
                            if(user.about!=null) tvAbout.setText(user.about);
                            TableLayout table = (TableLayout) rootView.findViewById(R.id.table);
                            table.setVisibility(View.VISIBLE);
                        }
                    });
                } catch (Exception e) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        public void run() {
                            pb.setVisibility(View.INVISIBLE);
                        }
                    });
                    e.printStackTrace();
                }
            }
        }).start();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(rootView);
        dialog = builder.create();
        return dialog;
    }

    /**
     * Applies the field type to the icons, the info bar colour and storage. A known user gets a
     * toast for the change and a stored update, and a new user is inserted.
     */
    private void changeUserType(User user1) {
        if(user1 != null){
            // Type 0 dims both icons and their labels.
            if(type ==0){
                // The toast names what was removed from the type held before the change.
                if(user1.type ==1) Toast.makeText(context,"Removed from friend list",Toast.LENGTH_SHORT).show();
                else if(user1.type ==2) Toast.makeText(context,"Removed from block list",Toast.LENGTH_SHORT).show();
                btFollow.setAlpha(0.3f);tvFollow.setAlpha(0.3f);
                btBlock.setAlpha(0.3f);tvBlock.setAlpha(0.3f);
                llInfo.setBackgroundColor(getResources().getColor(R.color.mau_darkgray));
            }else  if(type==1){
                Toast.makeText(context,"Added to friend list",Toast.LENGTH_SHORT).show();
                btFollow.setAlpha(1f);tvFollow.setAlpha(1f);
                btBlock.setAlpha(0.3f);tvBlock.setAlpha(0.3f);
                llInfo.setBackgroundColor(getResources().getColor(R.color.mau_blue));
            }else  if(type==2){
                Toast.makeText(context,"Added to block list",Toast.LENGTH_SHORT).show();
                btFollow.setAlpha(0.3f);tvFollow.setAlpha(0.3f);
                btBlock.setAlpha(1f);tvBlock.setAlpha(1f);
                llInfo.setBackgroundColor(getResources().getColor(R.color.mau_red));
            }
            // The type is written to the same object the click listeners read, so the next tap
            // sees the new state.
            user1.type = type;
            mUserHandler.update(user1,true);
        }else {
            if(type==1){ btFollow.setAlpha(1f);tvFollow.setAlpha(1f);
                Toast.makeText(context,"Added to friend list",Toast.LENGTH_SHORT).show();
                llInfo.setBackgroundColor(getResources().getColor(R.color.mau_blue));
            }
            else if(type ==2){ btBlock.setAlpha(1f); tvBlock.setAlpha(1f);
                Toast.makeText(context,"Added to block list",Toast.LENGTH_SHORT).show();
                llInfo.setBackgroundColor(getResources().getColor(R.color.mau_red));}
            // Stores the field user, not user1, because user1 is null on this path; the stored user
            // is then user1 for the next tap.
            user.type = type;
            mUserHandler.insert(user);
            this.user1 = user;
        }
    }
    @Override
    public void onDismiss(DialogInterface dialog) {
        // Reports type even when no tap happened, in which case it is 0.
        if(mCallback!= null) mCallback.onDismissUserDialogFragment(type);
        super.onDismiss(dialog);
    }
}
