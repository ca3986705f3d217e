/*
 * Stand-in for the article-extractor library the app calls: a small replacement written
 * here from the app's call sites, doing the work on jsoup.
 */
package me.angrybyte.goose;

import me.angrybyte.goose.images.Image;

/**
 * What was extracted from one page. The cleaned text is null when the page has none; the other
 * strings are never null (empty when absent).
 */
public class Article {

    private final String title;
    private final String cleanedArticleText;
    private final String metaDescription;
    private final Image topImage;

    public Article(String title, String cleanedArticleText, String metaDescription, Image topImage) {
        this.title = title == null ? "" : title;
        this.cleanedArticleText = cleanedArticleText == null || cleanedArticleText.length() == 0 ? null : cleanedArticleText;
        this.metaDescription = metaDescription == null ? "" : metaDescription;
        this.topImage = topImage;
    }

    public String getTitle() {
        return title;
    }

    public String getCleanedArticleText() {
        return cleanedArticleText;
    }

    public String getMetaDescription() {
        return metaDescription;
    }

    /** The main picture of the page, or null when it has none. */
    public Image getTopImage() {
        return topImage;
    }
}
