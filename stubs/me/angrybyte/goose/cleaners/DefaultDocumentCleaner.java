/*
 * Stand-in for the article-extractor library the app calls: a small replacement written
 * here from the app's call sites, doing the work on jsoup.
 */
package me.angrybyte.goose.cleaners;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.nodes.Comment;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Node;

/**
 * Drops scripts, styles, navigation, headers, footers, asides, forms, embedded frames and
 * HTML comments. Images are kept.
 */
public class DefaultDocumentCleaner implements DocumentCleaner {

    private static final String JUNK = "script, style, noscript, template, nav, header, footer, aside, "
            + "form, button, input, select, textarea, iframe, frame, frameset, object, embed, svg, canvas";

    @Override
    public Document clean(Document doc) {
        if (doc == null) {
            return null;
        }
        doc.select(JUNK).remove();
        List<Node> comments = new ArrayList<Node>();
        collectComments(doc, comments);
        for (Node comment : comments) {
            comment.remove();
        }
        return doc;
    }

    private static void collectComments(Node node, List<Node> out) {
        for (Node child : node.childNodes()) {
            if (child instanceof Comment) {
                out.add(child);
            } else {
                collectComments(child, out);
            }
        }
    }
}
