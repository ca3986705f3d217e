/*
 * Abstract SQLiteOpenHelper base that names the columns of three tables (news, chat messages,
 * users) and creates them. MessageHandler and NewsHandler both extend it with the same file name
 * and version, so whichever opens news.db first runs onCreate for all three tables. The subclasses
 * build their queries from these constants, so renaming one changes both the schema and every
 * query that uses it.
 */
package database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public abstract class DataBaseHandler extends SQLiteOpenHelper {

    //define name of table News
    public static final String TABLE_NEWS = "News";
    public static final String TABLE_MESSAGE = "message";
    public static final String TABLE_USER = "user";
    public static final String ARTICLEID = "articleId";
    public static final String FEEDID = "feedId";
    public static final String TITLE = "title";
    public static final String DESCRIPTION = "description";
    public static final String IMGLINK = "imgLink";
    public static final String PUBDATE = "pubDate";
    public static final String URL = "url";
    public static final String CATE = "cate";
    public static final String SOURCE = "source";
    public static final String CONTENT = "content";
    public static final String IMGLARGELINK = "imgLargeLink";
    public static final String STATUS = "status";
    public static final String TIME = "time";
    public static final String VIDEOID = "videoId";

    public static final String USERNAME = "username";
    public static final String USERTYPE = "usertype";
    public static final String USERREGID = "userregid";
    public static final String USERID = "userid";

    //define name of table message
    public static final String MESSAGEID = "messageid";
    public static final String ROOMID = "roomid";
    public static final String MESSAGECONTENT = "messagecontent";
    public static final String MESSAGECODE = "messagecode";

    /**
     * Only forwards to SQLiteOpenHelper; nothing is opened until a subclass calls
     * getReadableDatabase or getWritableDatabase.
     */
    public DataBaseHandler(Context context, String name,
                           SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * SQLiteOpenHelper calls this only when the file has no schema version yet, for example after
     * StartActivity's deleteDatabase; IF NOT EXISTS keeps each statement from failing when a table
     * is already present.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        String CREATE_TABLE = "CREATE TABLE if not exists " + TABLE_NEWS;

        CREATE_TABLE += " ( ";
        // AUTOINCREMENT keeps article ids increasing without reuse, and NewsHandler.addlist hands
        // the id returned by insert back as articleId.
        CREATE_TABLE += ARTICLEID + " INTEGER PRIMARY KEY AUTOINCREMENT, ";
        CREATE_TABLE += FEEDID + " INTEGER,";
        CREATE_TABLE += TITLE + " INTEGER,";
        CREATE_TABLE += DESCRIPTION + " INTEGER,";
        CREATE_TABLE += IMGLINK + " TEXT,";
        CREATE_TABLE += PUBDATE + " TEXT,";
        CREATE_TABLE += URL + " TEXT,";
        CREATE_TABLE += VIDEOID + " TEXT,";
        CREATE_TABLE += CATE + " TEXT,";
        CREATE_TABLE += SOURCE + " INTEGER, ";
        CREATE_TABLE += CONTENT + " TEXT,";
        CREATE_TABLE += IMGLARGELINK + " TEXT,";
        CREATE_TABLE += STATUS + " INTEGER,";
        // The last column has no trailing comma because the closing parenthesis is appended next.
        CREATE_TABLE += TIME + " INTEGER";

        CREATE_TABLE += " ) ";

        db.execSQL(CREATE_TABLE);

        CREATE_TABLE = "CREATE TABLE if not exists " + TABLE_MESSAGE;

        CREATE_TABLE += " ( ";
        // Message ids only grow, so MessageHandler gets newest-first order by sorting on id
        // descending and finds the latest message with MAX(id).
        CREATE_TABLE += MESSAGEID + " INTEGER PRIMARY KEY AUTOINCREMENT, ";
        CREATE_TABLE += ROOMID + " TEXT, ";
        CREATE_TABLE += MESSAGECODE + " TEXT, ";
        CREATE_TABLE += MESSAGECONTENT + " TEXT, ";
        CREATE_TABLE += USERID + " TEXT, ";
        CREATE_TABLE += TIME + " INTEGER";

        CREATE_TABLE += " ) ";

        db.execSQL(CREATE_TABLE);


        CREATE_TABLE = "CREATE TABLE if not exists " + TABLE_USER;

        CREATE_TABLE += " ( ";
        // User rows are keyed by the text user id, so a second insert with the same id fails on
        // this constraint.
        CREATE_TABLE += USERID + " TEXT PRIMARY KEY, ";
        CREATE_TABLE += USERNAME + " TEXT, ";
        CREATE_TABLE += USERREGID + " TEXT,";
        CREATE_TABLE += USERTYPE + " INTEGER";

        CREATE_TABLE += " ) ";

        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
