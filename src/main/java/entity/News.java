/*
 * A news article built on MItem, holding its feed, image, video and display-state fields.
 * setDescription either stores the text unchanged or, when iseasy is true, parses it as HTML with
 * the goose ParseWrapper and cleans it. It then takes the first image's src as imgLink and
 * replaces the description with the formatted text.
 */
package entity;

import android.graphics.Bitmap;

import java.net.URL;

import me.angrybyte.goose.ParseWrapper;
import me.angrybyte.goose.cleaners.DefaultDocumentCleaner;
import me.angrybyte.goose.cleaners.DocumentCleaner;
import me.angrybyte.goose.outputformatters.DefaultOutputFormatter;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class News extends MItem {
    public long articleId;
    public String title;
    public String content;
    public long feedId;
    public String imgLink;
    public String imgLargeLink;
    public int source;
    public String videoID;
    public String pubDate;
    public String cate;
    public String description;
    public URL url;
    public int status = 0;
    public boolean loading = false;
    public Bitmap bitmap = null;

    public void setDescription(String description, boolean iseasy) {

        if (iseasy) {
            // This raw value is overwritten by the formatted text once parsing is done.
            this.description = description;
            ParseWrapper wrap = new ParseWrapper();

            // Parse this document to coax a full HTML object out of it
            Document doc = wrap.parse(description, null);
            DocumentCleaner cleaner = new DefaultDocumentCleaner();
            doc = cleaner.clean(doc);
            Elements elems = doc.select("img");
            if (elems.size() >= 1) {
                Element img1 = elems.get(0);
                String strImg1 = img1.attr("src");
                if (strImg1.startsWith("//"))
                    imgLink = "http:" + strImg1;
                else
                    imgLink = strImg1;
            }
            this.description = new DefaultOutputFormatter().getFormattedText(doc);
        } else
            this.description = description;
    }


}
