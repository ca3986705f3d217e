/*
 * Stand-in for the article-extractor library the app calls: a small replacement written
 * here from the app's call sites, doing the work on jsoup.
 */
package me.angrybyte.goose;

/** Extractor settings: the callers hand in a cache directory, which this stand-in does not need. */
public class Configuration {

    public Configuration(String cacheDirectory) {
    }
}
