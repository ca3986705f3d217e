/*
 * Stand-in for the article-extractor library the app calls: a small replacement written
 * here from the app's call sites, doing the work on jsoup.
 */
package me.angrybyte.goose.outputformatters;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * Turns a (cleaned) document into plain text: the paragraphs of the element holding the most
 * paragraph text, separated by blank lines, or the whole body text when there are no paragraphs.
 */
public class DefaultOutputFormatter {

    public String getFormattedText(Element root) {
        if (root == null) {
            return "";
        }
        Element scope = root;
        if (root instanceof Document && ((Document) root).body() != null) {
            scope = ((Document) root).body();
        }

        // paragraph text length per parent element
        Map<Element, Integer> scores = new LinkedHashMap<Element, Integer>();
        for (Element p : scope.select("p")) {
            Element parent = p.parent();
            int length = p.text().trim().length();
            if (parent == null || length == 0) {
                continue;
            }
            Integer old = scores.get(parent);
            scores.put(parent, old == null ? length : old + length);
        }
        Element best = null;
        int bestScore = 0;
        for (Map.Entry<Element, Integer> entry : scores.entrySet()) {
            if (entry.getValue() > bestScore) {
                best = entry.getKey();
                bestScore = entry.getValue();
            }
        }

        if (best != null) {
            StringBuilder text = new StringBuilder();
            for (Element child : best.children()) {
                if (!"p".equals(child.normalName())) {
                    continue;
                }
                String line = child.text().trim();
                if (line.length() == 0) {
                    continue;
                }
                if (text.length() > 0) {
                    text.append("\n\n");
                }
                text.append(line);
            }
            if (text.length() > 0) {
                return text.toString();
            }
        }
        return scope.text().trim();
    }
}
