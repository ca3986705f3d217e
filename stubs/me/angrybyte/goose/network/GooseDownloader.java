/*
 * Stand-in for the article-extractor library the app calls: a small replacement written
 * here from the app's call sites, doing the work on jsoup.
 */
package me.angrybyte.goose.network;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** Downloads pictures. */
public class GooseDownloader {

    private static final int TIMEOUT_MS = 15000;

    /** Opens the address; throws unless the answer is 2xx. */
    public static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT_MS);
        conn.setReadTimeout(TIMEOUT_MS);
        conn.setInstanceFollowRedirects(true);
        conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android)");
        int code = conn.getResponseCode();
        if (code < 200 || code >= 300) {
            conn.disconnect();
            throw new IOException("HTTP " + code + " for " + url);
        }
        return conn;
    }

    /**
     * Downloads and decodes the picture at the given address.
     *
     * @return the bitmap, or null when the data is not a picture Android can decode
     * @throws IOException when the address is bad or the download fails
     */
    public static Bitmap getPhoto(String url) throws IOException {
        if (url == null || url.length() == 0) {
            throw new IOException("No image address");
        }
        HttpURLConnection conn = open(url);
        try {
            InputStream in = conn.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }
}
