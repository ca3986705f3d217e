package others;

import entity.News;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Reads the entries of a video channel's Atom feed into News objects; a feed that can't be
 * fetched or parsed gives an empty list.
 */
public class RSSHandlerVideo {

    /**
     * Each entry gives videoID, title, url (the alternate link), imgLink (the thumbnail),
     * description (the media description, "" when absent) and pubDate rewritten as
     * "E, dd MMM yyyy HH:mm:ss z" in GMT, the form the adapters parse. Entries without a valid
     * link are skipped, since NewsHandler keys articles on url.
     */
    public ArrayList<News> getLatestArticles(String feedUrl) {
        ArrayList<News> list = new ArrayList<News>();
        try {
            Document doc = RSSHandler.readFeed(feedUrl);
            SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz", Locale.ENGLISH);
            SimpleDateFormat rfc =
                    new SimpleDateFormat("E, dd MMM yyyy HH:mm:ss z", Locale.ENGLISH);
            rfc.setTimeZone(TimeZone.getTimeZone("GMT"));
            for (Element entry : doc.select("entry")) {
                News news = new News();
                // Atom treats a link without rel as the alternate one.
                Element link = entry.selectFirst("link[rel=alternate], link:not([rel])");
                try {
                    news.url = new URL(link.attr("href"));
                } catch (Exception e) {
                    continue;
                }
                news.videoID = RSSHandler.text(entry, "yt|videoId");
                news.title = RSSHandler.text(entry, "title");
                news.description = RSSHandler.text(entry, "media|description");
                Element thumbnail = entry.selectFirst("media|thumbnail");
                if (thumbnail != null)
                    news.imgLink = thumbnail.attr("url");
                // "2024-05-01T12:00:00.5+00:00" becomes "2024-05-01T12:00:00GMT+00:00", a zone
                // form that 'z' parses on every API level; an unparsable date is kept as given.
                String published = RSSHandler.text(entry, "published");
                try {
                    news.pubDate = rfc.format(iso.parse(published
                            .replaceFirst("\\.\\d+", "")
                            .replaceFirst("Z$", "+00:00")
                            .replaceFirst("([+-]\\d\\d:\\d\\d)$", "GMT$1")));
                } catch (Exception e) {
                    news.pubDate = published;
                }
                list.add(news);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
}
