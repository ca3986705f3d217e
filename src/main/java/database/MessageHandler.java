/*
 * Reads and writes the chat message table in news.db and maps rows to MMessage objects. A message
 * carries either a card or plain text. insert stores whichever is present in the single content
 * column and records which one in the code column. The readers use that code to put the text back
 * into card or content and set the other to an empty string. Most methods open the database and
 * close it before they return.
 */
package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import controlvariable.MyGlobal;

import entity_display.MMessage;

import java.util.ArrayList;
import java.util.List;

public class MessageHandler extends DataBaseHandler {

    /**
     * Uses the same news.db file and version as NewsHandler, so both see one schema.
     */
    public MessageHandler(Context context) {
        super(context, "news.db", null, MyGlobal.db_ver);
    }

    public void insert(MMessage message) {
        SQLiteDatabase db = getWritableDatabase();

        ContentValues values = new ContentValues();
        // A card that is null, empty or only whitespace counts as absent; for example a card of
        // two spaces stores content with code 0.
        if (message.card != null && !message.card.trim().equals("")) {
            values.put(MESSAGECONTENT, message.card);
            values.put(MESSAGECODE, 1);
        } else {
            values.put(MESSAGECONTENT, message.content);
            values.put(MESSAGECODE, 0);
        }
        values.put(USERID, message.userID);
        values.put(TIME, message.Time);
        values.put(ROOMID, message.roomId);

        db.insert(TABLE_MESSAGE, null, values);
        db.close();
    }


    public void DeleteAllRecords() {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(TABLE_MESSAGE, null, null);
    }

    /**
     * Returns null when no row has this id. The id is compared as a quoted literal, which the
     * column's integer affinity turns back into a number.
     */
    public synchronized MMessage getByID(long messageid) {
        SQLiteDatabase db = this.getReadableDatabase();

        // 1. build the query
        String sql = "";
        sql += "SELECT * FROM " + TABLE_MESSAGE;
        sql += " WHERE " + MESSAGEID + " = '" + messageid + "'";

        // 2. run the query
        Cursor cursor = db.rawQuery(sql, null);

        MMessage message = null;
        if (cursor.moveToFirst()) {

            message = new MMessage();
            message.Time = (cursor.getLong(cursor.getColumnIndex(TIME)));

            message.type = (cursor.getInt(cursor.getColumnIndex(MESSAGECODE)));
            // Code 1 means the stored text is a card; any other code is read as plain content.
            if (message.type == 1) {
                message.card = (cursor.getString(cursor.getColumnIndex(MESSAGECONTENT)));
                message.content = "";
            } else {
                message.content = (cursor.getString(cursor.getColumnIndex(MESSAGECONTENT)));
                message.card = "";
            }

            message.roomId = cursor.getString(cursor.getColumnIndex(ROOMID));
            message.userID = cursor.getString(cursor.getColumnIndex(USERID));
        }
        cursor.close();
        db.close();

        return message;
    }

    public List<?> getAllBy(String selection, String[] selectionArgs, String orderBy) {
        return null;
    }

    /**
     * where and limitoffset are pasted into the SQL as written, so where must start with WHERE or
     * be empty and limitoffset must start with LIMIT. Rows come back newest first by id; for
     * example "LIMIT 20 OFFSET 40" returns the third page of twenty.
     */
    public ArrayList<MMessage> getAllBy(String where, String limitoffset) {


        //list contain messages to show
        ArrayList<MMessage> recordsList = new ArrayList<MMessage>();

        // 1. build the query
        String sql = "";
        sql += "SELECT * FROM " + TABLE_MESSAGE;
        sql += " " + where;
        sql += " ORDER BY " + MESSAGEID + " DESC";

        sql += " " + limitoffset;

        // 2. get reference to readable DB
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, null);

        // 3. go over each row, build message and add it to list
        if (cursor.moveToFirst()) {
            do {
                MMessage message = new MMessage();
                message.Time = (cursor.getLong(cursor.getColumnIndex(TIME)));

                message.type = (cursor.getInt(cursor.getColumnIndex(MESSAGECODE)));
                if (message.type == 1) {
                    message.card = (cursor.getString(cursor.getColumnIndex(MESSAGECONTENT)));
                    message.content = "";
                } else {
                    message.content = (cursor.getString(cursor.getColumnIndex(MESSAGECONTENT)));
                    message.card = "";
                }

                message.roomId = cursor.getString(cursor.getColumnIndex(ROOMID));
                message.userID = cursor.getString(cursor.getColumnIndex(USERID));

                recordsList.add(message);
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();
        return recordsList;
    }

    /**
     * The aggregate always returns one row. When nothing matches, its value is NULL, which getInt
     * reads as 0, so 0 means "no messages".
     */
    public synchronized int getMaxIDBy(String where) {
        int result = 0;

        SQLiteDatabase db = this.getReadableDatabase();

        // 1. build the query
        String query = "SELECT MAX(" + MESSAGEID + ") FROM " + TABLE_MESSAGE + " " + where;

        // 2. run the query
        Cursor c = db.rawQuery(query, null);

        // 3. read the maximum id
        if (c != null) {
            if (c.getCount() != 0) {
                c.moveToFirst();
                result = c.getInt(0);
            }
        }
        c.close();
        db.close();
        return result;
    }

    /**
     * where is appended unchanged, so an empty string deletes every message.
     */
    public void DeleteAllBy(String where) {
        SQLiteDatabase db = getWritableDatabase();

        // 1. build the query
        String sql = "";
        sql += "DELETE  FROM " + TABLE_MESSAGE;
        sql += " " + where;

        // 2. delete rows
        db.execSQL(sql);
        db.close();
    }
}
