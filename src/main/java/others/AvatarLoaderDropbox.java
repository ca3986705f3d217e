package others;

import android.content.Context;
import android.widget.ImageView;

/**
 * Shows a user's avatar. Nothing in the app stores avatars on Dropbox, so no avatar file exists
 * and every user gets MyFunc's default avatar for their id; the two flags of the callers change
 * nothing.
 */
public class AvatarLoaderDropbox {
    private Context context;

    public AvatarLoaderDropbox(Context context, boolean flag1, boolean flag2) {
        this.context = context;
    }

    public void DisplayImage(String userID, ImageView imageView) {
        imageView.setImageResource(new MyFunc(context).getDefaultAvatar(userID));
    }
}
