/*
 * Stores users in the "user" table of the "news.db" SQLite database, opened through
 * DataBaseHandler with the schema version in MyGlobal.db_ver. insert behaves as an upsert:
 * checkIfExists looks the userid up first, and on a match update rewrites the name and push token
 * but keeps the stored usertype. getByID and getAllBy map the same four columns (userid, username,
 * usertype, userregid) back onto User objects. The insert, update, query and existence methods
 * each open a connection and close it before returning.
 */
package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import controlvariable.MyGlobal;

import entity.User;

import java.util.ArrayList;

public class UserHandler extends DataBaseHandler {

    /**
     * The version number goes to the superclass, so any table creation or upgrade is handled
     * there.
     */
    public UserHandler(Context context) {
        super(context, "news.db", null, MyGlobal.db_ver);
    }

    // Insert
    public void insert(User object) {
        // The check opens and closes its own connection before this method opens one, so inserting
        // the same userid a second time updates the row instead of adding a duplicate.
        if (!checkIfExists(object.userID)) {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues contentvalues = new ContentValues();
            contentvalues.put("userid", object.userID);
            contentvalues.put("username", object.name);
            contentvalues.put("usertype", object.type);
            // The push token is stored in the userregid column.
            contentvalues.put("userregid", object.fcmtoken);
            db.insert("user", null, contentvalues);
            db.close();
        } else {
            // Passing false keeps the stored usertype, so a user saved with type 1 stays 1 even if
            // this object carries type 0.
            update(object, false);
        }
    }

    // Update
    public synchronized void update(User object, Boolean updatetype) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentvalues = new ContentValues();
        contentvalues.put("username", object.name);
        if (updatetype)
            contentvalues.put("usertype", object.type);
        contentvalues.put("userregid", object.fcmtoken);
        db.update("user", contentvalues, "userid = ?",// WHERE clause
                new String[]{object.userID});// selectionArgs
        db.close();
    }

    // Get
    public synchronized User getByID(String userId) {
        // Stays null when no row matches.
        User object = null;

        SQLiteDatabase db = this.getReadableDatabase();

        String sql = "";
        sql += "SELECT * FROM user";
        sql += " WHERE userid = ?";

        // String.valueOf turns a null id into the text "null", so a null id finds no row instead
        // of throwing.
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(userId)});

        // Only the first row is read, since insert keeps one row per userid.
        if (cursor.moveToFirst()) {
            object = new User();

            object.userID = cursor.getString(cursor
                    .getColumnIndex("userid"));

            object.name = cursor.getString(cursor.getColumnIndex("username"));

            object.fcmtoken = cursor.getString(cursor.getColumnIndex("userregid"));

            object.type = cursor.getInt(cursor.getColumnIndex("usertype"));

        }

        cursor.close();

        db.close();

        return object;
    }

    // Get All

    public ArrayList<User> getAllBy(String where, String limitoffset) {
        ArrayList<User> recordsList = new ArrayList<User>();
        String sql = "";
        sql += "SELECT * FROM user";
        sql += " " + where;
        sql += " ORDER BY username DESC";
        sql += " " + limitoffset;
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(sql, null);

        if (cursor.moveToFirst()) {
            do {
                User object = new User();
                object.userID = cursor.getString(cursor.getColumnIndex("userid"));
                object.name = cursor.getString(cursor.getColumnIndex("username"));
                object.fcmtoken = cursor.getString(cursor.getColumnIndex("userregid"));
                object.type = cursor.getInt(cursor.getColumnIndex("usertype"));
                recordsList.add(object);
            } while (cursor.moveToNext());
        }

        cursor.close();

        db.close();

        return recordsList;
    }

    // checkIfUserAlreadyExists
    public synchronized boolean checkIfExists(String userId) {
        boolean recordExists = false;

        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery("SELECT userid FROM user WHERE userid = ?",
                new String[]{String.valueOf(userId)});

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                recordExists = true;
            }
        }

        cursor.close();

        db.close();

        return recordExists;
    }

    // Delete
    public void deleteByID(String userID) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes every row with this userid.
        db.delete("user", "userid = ?", new String[]{userID});
    }

    public void DeleteAllRecords() {
        SQLiteDatabase db = this.getWritableDatabase();
        // A null where clause deletes all rows in the table.
        db.delete("user", null, null);

    }
}
