package others;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import controlvariable.MyGlobal;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images off the UI thread into ImageViews, through a memory cache and a file cache under
 * MyGlobal.cacheDir. The caches, threads and view bookkeeping are static, because the adapters
 * make a new loader for every bind.
 */
public class ImageLoader {
    private static final LruCache<String, Bitmap> memoryCache =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    return bitmap.getByteCount() / 1024;
                }
            };
    // The url each view should show now; a recycled row gets a new url, so an older download
    // finishing late is not set on it.
    private static final Map<ImageView, String> imageViews =
            Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    private static final ExecutorService executor = Executors.newFixedThreadPool(5);
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private final int placeholderId;
    private final Bitmap placeholderBitmap;
    private final IImageLoader callback;
    private final File cacheDir;
    private final int maxWidth;

    public interface IImageLoader {
        void callbackImageLoader(Bitmap bmp);
    }

    /**
     * placeholderBitmap, when not null, is shown instead of the placeholderId drawable while
     * loading, on failure and for an empty url; every caller passes null.
     */
    public ImageLoader(Context context, int placeholderId, Bitmap placeholderBitmap) {
        this(context, placeholderId, placeholderBitmap, null);
    }

    /**
     * The callback gets each bitmap that is loaded, on the UI thread, even when its view has moved
     * on to another url; it is not called when loading fails.
     */
    public ImageLoader(Context context, int placeholderId, Bitmap placeholderBitmap,
                       IImageLoader callback) {
        this.placeholderId = placeholderId;
        this.placeholderBitmap = placeholderBitmap;
        this.callback = callback;
        cacheDir = MyGlobal.cacheDir != null ? new File(MyGlobal.cacheDir) : context.getCacheDir();
        // Images are decoded no wider than about the screen, so large photos fit in memory.
        maxWidth = context.getResources().getDisplayMetrics().widthPixels;
    }

    public void DisplayImage(final String url, final ImageView imageView) {
        if (url == null || url.equals("")) {
            imageViews.remove(imageView);
            showPlaceholder(imageView);
            return;
        }
        imageViews.put(imageView, url);
        Bitmap bitmap = memoryCache.get(url);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            if (callback != null)
                callback.callbackImageLoader(bitmap);
            return;
        }
        showPlaceholder(imageView);
        executor.submit(new Runnable() {
            @Override
            public void run() {
                if (!url.equals(imageViews.get(imageView)))
                    return;
                final Bitmap bmp = getBitmap(url);
                if (bmp == null)
                    return;
                memoryCache.put(url, bmp);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (url.equals(imageViews.get(imageView)))
                            imageView.setImageBitmap(bmp);
                        if (callback != null)
                            callback.callbackImageLoader(bmp);
                    }
                });
            }
        });
    }

    private void showPlaceholder(ImageView imageView) {
        if (placeholderBitmap != null)
            imageView.setImageBitmap(placeholderBitmap);
        else
            imageView.setImageResource(placeholderId);
    }

    /**
     * Decodes the cached file, downloading it first when missing; null on any failure. The
     * download goes to a temporary file that is renamed when complete, so a broken transfer never
     * leaves a partial image in the cache.
     */
    private Bitmap getBitmap(String url) {
        File file = new File(cacheDir, String.valueOf(url.hashCode()));
        File tmp = new File(cacheDir, file.getName() + "." + Thread.currentThread().getId());
        try {
            if (!file.exists()) {
                HttpURLConnection conn = RSSHandler.connect(url);
                InputStream in = conn.getInputStream();
                OutputStream out = new FileOutputStream(tmp);
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1)
                        out.write(buffer, 0, n);
                } finally {
                    out.close();
                    in.close();
                    conn.disconnect();
                }
                tmp.renameTo(file);
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), options);
            // Halve the size while the image stays at least as wide as the screen.
            int scale = 1;
            while (maxWidth > 0 && options.outWidth / (scale * 2) >= maxWidth)
                scale *= 2;
            options = new BitmapFactory.Options();
            options.inSampleSize = scale;
            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
            // A file that is not an image is dropped, so a later call downloads it again.
            if (bitmap == null)
                file.delete();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            tmp.delete();
            return null;
        }
    }
}
