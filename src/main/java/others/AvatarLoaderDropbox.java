package others;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import controlvariable.MyGlobal;

import java.io.ByteArrayOutputStream;

/**
 * Shows a user's avatar from Dropbox, falling back to the user's default avatar drawable when the
 * download fails. isFullSize picks the full image (<userID>.jpg) over the 64 px one
 * (<userID>64.jpg), both under /<mainCate>/Avatars/, after the app's avatar.jpg and avatar64.jpg.
 */
public class AvatarLoaderDropbox {
    private Context context;
    private boolean isFullSize;
    /**
     * Second flag of the callers, kept as given; no behaviour depends on it yet.
     */
    private boolean option;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public AvatarLoaderDropbox(Context context, boolean isFullSize, boolean option) {
        this.context = context;
        this.isFullSize = isFullSize;
        this.option = option;
    }

    /**
     * Downloads on a worker thread and sets the result on the UI thread. The view keeps its
     * current image until then.
     */
    public void DisplayImage(final String userID, final ImageView imageView) {
        final String path = "/" + MyGlobal.mainCate + "/Avatars/" + userID + (isFullSize ? ".jpg" : "64.jpg");
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                    DropboxClientFactory.getClient().files().download(path).download(outputStream);
                    byte[] bytes = outputStream.toByteArray();
                    bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                } catch (Exception e) {
                }
                final Bitmap result = bitmap;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null)
                            imageView.setImageBitmap(result);
                        else
                            imageView.setImageResource(new MyFunc(context).getDefaultAvatar(userID));
                    }
                });
            }
        }).start();
    }
}
