/*
 * Stand-in for the article-extractor library the app calls: a small replacement written
 * here from the app's call sites, doing the work on jsoup.
 */
package me.angrybyte.goose;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.angrybyte.goose.cleaners.DefaultDocumentCleaner;
import me.angrybyte.goose.images.Image;
import me.angrybyte.goose.network.GooseDownloader;
import me.angrybyte.goose.outputformatters.DefaultOutputFormatter;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/** Downloads a page and pulls out its title, main text, description and top image. */
public class ContentExtractor {

    private static final int LARGE_IMAGE_PX = 300;
    private static final Pattern CHARSET = Pattern.compile("charset=\"?([^\\s;\"]+)", Pattern.CASE_INSENSITIVE);
    private static final Pattern PIXELS = Pattern.compile("^\\s*(\\d+)\\s*(px)?\\s*$");

    private final Configuration config;

    public ContentExtractor(Configuration config) {
        this.config = config;
    }

    /**
     * @param url  address of the page
     * @param flag accepted for the callers' sake; it does not change the result
     * @return the article, or null when the page cannot be downloaded or parsed
     */
    public Article extractContent(String url, boolean flag) {
        try {
            Document doc = download(url);
            String title = firstMeta(doc, "meta[property=og:title], meta[name=og:title]");
            if (title.length() == 0) {
                title = doc.title().trim();
            }
            String description = firstMeta(doc, "meta[name=description], meta[property=og:description], "
                    + "meta[name=og:description]");
            String ogImage = "";
            for (Element meta : doc.select("meta[property=og:image], meta[name=og:image]")) {
                ogImage = meta.absUrl("content");
                if (ogImage.length() > 0) {
                    break;
                }
            }

            doc = new DefaultDocumentCleaner().clean(doc);
            String text = new DefaultOutputFormatter().getFormattedText(doc);

            String imageSrc = ogImage.length() > 0 ? ogImage : findImage(doc);
            Image topImage = imageSrc.length() > 0 ? new Image(imageSrc) : null;
            return new Article(title, text, description, topImage);
        } catch (Exception e) {
            return null;
        }
    }

    private static Document download(String url) throws IOException {
        HttpURLConnection conn = GooseDownloader.open(url);
        try {
            String charset = null;
            String contentType = conn.getContentType();
            if (contentType != null) {
                Matcher m = CHARSET.matcher(contentType);
                if (m.find()) {
                    charset = m.group(1);
                }
            }
            InputStream in = conn.getInputStream();
            try {
                // the final address after redirects is the base for relative links
                return Jsoup.parse(in, charset, conn.getURL().toString());
            } finally {
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }

    private static String firstMeta(Document doc, String query) {
        for (Element meta : doc.select(query)) {
            String value = meta.attr("content").trim();
            if (value.length() > 0) {
                return value;
            }
        }
        return "";
    }

    /** First large image by its width/height attributes, else the first image; "" if none. */
    private static String findImage(Document doc) {
        String first = "";
        for (Element img : doc.select("img[src]")) {
            String src = img.absUrl("src");
            if (src.length() == 0) {
                continue;
            }
            if (first.length() == 0) {
                first = src;
            }
            if (size(img.attr("width")) >= LARGE_IMAGE_PX || size(img.attr("height")) >= LARGE_IMAGE_PX) {
                return src;
            }
        }
        return first;
    }

    private static int size(String value) {
        Matcher m = PIXELS.matcher(value);
        if (!m.find()) {
            return 0;
        }
        try {
            return Integer.parseInt(m.group(1));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
