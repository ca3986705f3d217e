/*
 * Stand-in for the article-extractor library the app calls: a small replacement written
 * here from the app's call sites, doing the work on jsoup.
 */
package me.angrybyte.goose;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/** Parses HTML text into a full jsoup document. */
public class ParseWrapper {

    /** @param url base address for relative links; may be null */
    public Document parse(String html, String url) {
        return Jsoup.parse(html == null ? "" : html, url == null ? "" : url);
    }
}
