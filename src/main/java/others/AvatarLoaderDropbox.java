package others;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import controlvariable.MyGlobal;

import java.io.ByteArrayOutputStream;

/**
 * Shows a user's avatar: the default avatar for the id at once, then the avatar image stored on
 * Dropbox beside the profile, when there is one (/<mainCate>/Users/<id>.jpg, or <id>64.jpg for the
 * small one, named as the app keeps its own avatar.jpg and avatar64.jpg). The code gives the
 * second flag no meaning; it changes nothing.
 */
public class AvatarLoaderDropbox {
    private Context context;
    private boolean fullSize;

    public AvatarLoaderDropbox(Context context, boolean fullSize, boolean flag) {
        this.context = context;
        this.fullSize = fullSize;
    }

    public void DisplayImage(final String userID, final ImageView imageView) {
        imageView.setImageResource(new MyFunc(context).getDefaultAvatar(userID));
        new Thread(new Runnable() {
            public void run() {
                try {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    DropboxClientFactory.getClient().files()
                            .download("/" + MyGlobal.mainCate + "/Users/" + userID + (fullSize ? ".jpg" : "64.jpg"))
                            .download(out);
                    final Bitmap bitmap = BitmapFactory.decodeByteArray(out.toByteArray(), 0, out.size());
                    if (bitmap != null) {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            public void run() {
                                imageView.setImageBitmap(bitmap);
                            }
                        });
                    }
                } catch (Exception ignored) {
                    // no avatar stored: the default avatar stays
                }
            }
        }).start();
    }
}
