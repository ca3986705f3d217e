package others;

import entity.News;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Reads the items of an RSS 2.0 feed into News objects; a feed that can't be fetched or parsed
 * gives an empty list, so callers can go on with the next feed.
 */
public class RSSHandler {
    private static final String USER_AGENT = "Mozilla/5.0 (Linux; Android 9) AppleWebKit/537.36 "
            + "(KHTML, like Gecko) Chrome/124.0 Mobile Safari/537.36";

    /**
     * Each item gives title, url (the link through MyFunc.cleanURL), description and imgLink
     * (through News.setDescription) and pubDate as the feed writes it. Items whose link is not a
     * valid URL are skipped, since NewsHandler keys articles on url.
     */
    public ArrayList<News> getLatestArticles(String feedUrl) {
        ArrayList<News> list = new ArrayList<News>();
        try {
            Document doc = readFeed(feedUrl);
            for (Element item : doc.select("item")) {
                News news = new News();
                try {
                    news.url = new URL(MyFunc.cleanURL(text(item, "link").trim()));
                } catch (Exception e) {
                    continue;
                }
                news.title = text(item, "title");
                news.setDescription(text(item, "description"), true);
                news.pubDate = text(item, "pubDate");
                list.add(news);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Text of the first child element with that tag, or "" when there is none; markup escaped or
     * wrapped in CDATA in the feed comes back as HTML text.
     */
    static String text(Element parent, String tag) {
        Element e = parent.selectFirst(tag);
        return e == null ? "" : e.text();
    }

    /**
     * Fetches and parses an XML document; a null charset lets jsoup take it from the XML
     * declaration.
     */
    static Document readFeed(String link) throws IOException {
        HttpURLConnection conn = connect(link);
        // Error statuses make getInputStream throw, which callers turn into an empty list.
        InputStream in = conn.getInputStream();
        try {
            return Jsoup.parse(in, null, conn.getURL().toString(), Parser.xmlParser());
        } finally {
            in.close();
            conn.disconnect();
        }
    }

    /**
     * Opens a connection with a browser-like User-Agent. HttpURLConnection does not follow a
     * redirect that changes protocol (http to https), so up to five redirects are followed here.
     */
    static HttpURLConnection connect(String link) throws IOException {
        URL url = new URL(link);
        for (int redirects = 0; ; redirects++) {
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestProperty("User-Agent", USER_AGENT);
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            int code = conn.getResponseCode();
            String location = conn.getHeaderField("Location");
            if (code < 300 || code >= 400 || location == null || redirects == 5)
                return conn;
            url = new URL(url, location);
            conn.disconnect();
        }
    }
}
