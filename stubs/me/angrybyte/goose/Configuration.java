/*
 * Stand-in for the article-extractor library the app calls: a small replacement written
 * here from the app's call sites, doing the work on jsoup.
 */
package me.angrybyte.goose;

/** Extractor settings. Only the cache directory is kept; nothing is written there. */
public class Configuration {

    private final String cacheDirectory;

    public Configuration(String cacheDirectory) {
        this.cacheDirectory = cacheDirectory;
    }

    public String getCacheDirectory() {
        return cacheDirectory;
    }
}
