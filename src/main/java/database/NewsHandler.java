/*
 * Stores and loads news articles in the News table of news.db. Fetched lists go through addlist,
 * which skips any article whose URL is already stored and inserts the rest in one transaction. It
 * returns only the new articles, with their row ids and category filled in. Later reads rebuild
 * News objects from a fixed 14-column projection, update writes an edited article back by its id,
 * and updateAllOld sets every row's status to 1. Each method opens and closes its own database
 * handle, except checkArticleExist, which works on the caller's handle.
 */
package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import controlvariable.MyGlobal;

import entity.News;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import others.MyFunc;

public class NewsHandler extends DataBaseHandler {

    public NewsHandler(Context context) {
        super(context, "news.db", null, MyGlobal.db_ver);
    }

    /**
     * Overwrites every stored column except articleId on the row matching object.articleId and
     * stamps TIME with the current clock. If no row matches, nothing changes. object.url must be
     * non-null because toString is called on it.
     */
    public synchronized void update(News object) {

        SQLiteDatabase db = getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(FEEDID, object.feedId);
        values.put(TITLE, object.title);
        values.put(DESCRIPTION, object.description);
        values.put(IMGLINK, object.imgLink);
        values.put(PUBDATE, object.pubDate);
        values.put(URL, object.url.toString());
        values.put(VIDEOID, object.videoID);
        values.put(CATE, object.cate);
        values.put(SOURCE, object.source);
        values.put(CONTENT, object.content);
        values.put(IMGLARGELINK, object.imgLargeLink);
        values.put(STATUS, object.status);
        values.put(TIME, System.currentTimeMillis()); //Lay thoi gian cap nhat vao database

        // 3. update
        db.update(TABLE_NEWS,
                values,
                ARTICLEID + " = ?",
                new String[]{"" + object.articleId});

        // 4. close
        db.close();
    }

    /**
     * selection, selectionArgs and orderBy go straight to SQLiteDatabase.query, so passing null
     * for all three returns every article; orderBy is a raw SQL fragment.
     */
    public synchronized ArrayList<News> getAllBy(String selection, String[] selectionArgs, String orderBy) {
        //List contain news to show
        ArrayList<News> recordsList = new ArrayList<News>();

        // 1. get reference to readable DB
        SQLiteDatabase db = this.getReadableDatabase();

        // 2. build the query
        Cursor cursor = db.query(TABLE_NEWS, // a. table
                new String[]{ARTICLEID, FEEDID, DESCRIPTION, TITLE, DESCRIPTION, IMGLINK, PUBDATE, URL,
                        VIDEOID, CATE, SOURCE, CONTENT, IMGLARGELINK, STATUS}, // b. column names
                selection, // c. selections
                selectionArgs, // d. selections args
                null, // e. group by
                null, // f. having
                orderBy, // g. order by
                null); // h. limit

        // 3. go over each row, build news and add it to list
        if (cursor.moveToFirst()) {
            do {
                News news = new News();

                // The getter indexes follow the projection array's order, not the table's, so
                // adding or moving a projected column shifts every index below; TIME is not
                // fetched.
                news.articleId = cursor.getLong(0);
                news.feedId = cursor.getLong(1);

                news.description = cursor.getString(2);
                news.title = cursor.getString(3);
                news.description = cursor.getString(4);
                news.imgLink = cursor.getString(5);
                news.pubDate = cursor.getString(6);
                // A stored URL that fails to parse leaves news.url null instead of aborting the
                // whole list.
                try {
                    news.url = new URL(cursor.getString(7));
                } catch (MalformedURLException e) {
                }
                news.videoID = cursor.getString(8);
                news.cate = cursor.getString(9);
                news.source = cursor.getInt(10);
                news.content = cursor.getString(11);
                news.imgLargeLink = cursor.getString(12);
                news.status = cursor.getInt(13);


                recordsList.add(news);
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();

        return recordsList;
    }

    /**
     * Returns null when no article has this id; the match is on the primary key with a bound
     * argument, so at most one row comes back.
     */
    public synchronized News getByID(long ID) {
        SQLiteDatabase db = this.getWritableDatabase();

        // 2. build query
        Cursor cursor = db.query(TABLE_NEWS,
                new String[]{ARTICLEID, FEEDID, DESCRIPTION, TITLE, DESCRIPTION, IMGLINK, PUBDATE, URL,
                        VIDEOID, CATE, SOURCE, CONTENT, IMGLARGELINK, STATUS},
                ARTICLEID + "=?",
                new String[]{"" + ID},
                null,
                null,
                null);

        // 3. if we got results get the first one
        News news = null;
        if (cursor.moveToFirst()) {
            news = new News();

            news.articleId = cursor.getLong(0);
            news.feedId = cursor.getLong(1);

            news.description = cursor.getString(2);
            news.title = cursor.getString(3);
            news.description = cursor.getString(4);
            news.imgLink = cursor.getString(5);
            news.pubDate = cursor.getString(6);
            try {
                news.url = new URL(cursor.getString(7));
            } catch (MalformedURLException e) {
            }
            news.videoID = cursor.getString(8);
            news.cate = cursor.getString(9);
            news.source = cursor.getInt(10);
            news.content = cursor.getString(11);
            news.imgLargeLink = cursor.getString(12);
            news.status = cursor.getInt(13);
        }

        // 4. close
        cursor.close();
        db.close();

        return news;
    }

    /**
     * The limit rides inside orderBy because that text is appended verbatim, which yields one row
     * picked by SQLite's random(); the result is null when the table is empty.
     */
    public synchronized News getARandomeArticle() {
        // 1. get reference to writable DB
        SQLiteDatabase db = this.getWritableDatabase();

        // 2. build query
        Cursor cursor = db.query(TABLE_NEWS,
                new String[]{ARTICLEID, FEEDID, DESCRIPTION, TITLE, DESCRIPTION, IMGLINK, PUBDATE, URL,
                        VIDEOID, CATE, SOURCE, CONTENT, IMGLARGELINK, STATUS}, // columns
                null, // selections
                null, // selections args
                null, // groups
                null, // having
                "random() limit 1", // orderBy
                null); // limit

        // 3. if we got results get the first one
        News news = null;
        if (cursor.moveToFirst()) {
            news = new News();

            news.articleId = cursor.getLong(0);
            news.feedId = cursor.getLong(1);

            news.description = cursor.getString(2);
            news.title = cursor.getString(3);
            news.description = cursor.getString(4);
            news.imgLink = cursor.getString(5);
            news.pubDate = cursor.getString(6);
            try {
                news.url = new URL(cursor.getString(7));
            } catch (MalformedURLException e) {
            }
            news.videoID = cursor.getString(8);
            news.cate = cursor.getString(9);
            news.source = cursor.getInt(10);
            news.content = cursor.getString(11);
            news.imgLargeLink = cursor.getString(12);
            news.status = cursor.getInt(13);
        }

        // 4. close
        cursor.close();
        db.close();

        return news;
    }

    /**
     * Existence means an exact match on the URL string, so the same article under a different URL
     * form counts as new. The caller owns db and keeps it open, which is why only the cursor is
     * closed here. news.url must be non-null.
     */
    public synchronized boolean checkArticleExist(SQLiteDatabase db, News news) {
        Cursor c = db.rawQuery("SELECT * FROM " + TABLE_NEWS + " WHERE " + URL + "= ?", new String[]{news.url.toString()});
        boolean check = false;
        if (c != null) {
            if (c.getCount() != 0) {
                check = true;
            }
        }
        c.close();
        return check;
    }

    /**
     * Sets STATUS to 1 on every row, with no WHERE clause; TIME keeps its old value.
     */
    public synchronized void updateAllOld() {
        SQLiteDatabase db = getWritableDatabase();

        ContentValues args = new ContentValues();
        args.put(STATUS, 1);
        db.update(TABLE_NEWS, args, null, null);

        db.close();
    }

    /**
     * The whole batch runs in one transaction. If an insert or a URL check throws, endTransaction
     * in finally rolls everything back and the exception propagates.
     */
    public synchronized ArrayList<News> addlist(ArrayList<News> list, String cate) {
        SQLiteDatabase db = getWritableDatabase();
        ArrayList<News> list_checked = new ArrayList<News>();

        try {
            db.beginTransaction();
            for (News news : list) {
                // The check uses the same handle inside the transaction, so it also sees rows
                // inserted earlier in this loop; if two items in one list share a URL, only the
                // first is stored.
                if (!checkArticleExist(db, news)) {
                    ContentValues values = new ContentValues();
                    values.put(FEEDID, news.feedId);
                    values.put(TITLE, news.title);
                    // The description is passed through MyFunc.getContentFromDescription with 80
                    // and 1200 before storage. CONTENT is not written here and stays null until
                    // update fills it.
                    values.put(DESCRIPTION, MyFunc.getContentFromDescription(news.description, 80, 1200));
                    values.put(IMGLINK, news.imgLink);
                    values.put(PUBDATE, news.pubDate);
                    values.put(URL, news.url.toString());
                    values.put(VIDEOID, news.videoID);
                    values.put(CATE, cate);
                    values.put(SOURCE, news.source);
                    values.put(IMGLARGELINK, news.imgLargeLink);
                    values.put(STATUS, news.status);
                    values.put(TIME, System.currentTimeMillis());//Lay thoi gian cap nhat vao database

                    // The row id returned by insert becomes articleId, so callers can later pass
                    // it to getByID or update.
                    long id = db.insert(TABLE_NEWS, null, values);
                    news.articleId = id;
                    news.cate = cate;
                    list_checked.add(news);
                }
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
        }

        return list_checked;
    }
}
