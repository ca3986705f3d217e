/*
 * Stand-in for the article-extractor library the app calls: a small replacement written
 * here from the app's call sites, doing the work on jsoup.
 */
package me.angrybyte.goose.cleaners;

import org.jsoup.nodes.Document;

/** Removes page parts that are not article content. */
public interface DocumentCleaner {

    /** Cleans the document in place and returns it. */
    Document clean(Document doc);
}
