/*
 * Stores two text settings, incoming and outgoing, per row of a SQLite table keyed by an integer
 * id, using a database handle supplied by the caller. CreateTableToggle returns the schema for the
 * caller to execute, and TABLE_TOGGLE exposes the table name. The insert and update methods read
 * both values from a Getter and then close the passed handle, so that handle cannot be used
 * afterwards. The count and lookup methods leave the handle open.
 */
package mcp.lovecallerid;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class TblSaveToggle {
    private static final String TABLE_TOGGLE = "customize";
    private static final String KEY_ID_TOGGLE = "id";
    private static final String KEY_CALLER_OUTGOING = "caller_outgoing";
    private static final String KEY_CALLER_INCOMING = "caller_incoming";

    /**
     * Only builds the CREATE statement; nothing is executed here, so the caller must run it before
     * any other method touches the table.
     */
    public String CreateTableToggle() {
        return "CREATE TABLE " + TABLE_TOGGLE + "("
                + KEY_ID_TOGGLE + " INTEGER PRIMARY KEY,"
                + KEY_CALLER_OUTGOING + " TEXT,"
                + KEY_CALLER_INCOMING + " TEXT)";
    }

    public String TABLE_TOGGLE() {
        return TABLE_TOGGLE;
    }

    public void addValuesCustomize(Getter cus, SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put(KEY_CALLER_INCOMING, cus.getIncoming());
        values.put(KEY_CALLER_OUTGOING, cus.getOutgoing());
        // The id column is omitted, so SQLite assigns it because an INTEGER PRIMARY KEY column
        // aliases the rowid; the returned row id is not kept.
        db.insert(TABLE_TOGGLE, null, values);
        // After this call the passed handle is closed, so any further work needs a newly opened
        // database.
        db.close(); // Closing database connection
    }

    public void updateCustomize(Getter cus, int id, SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put(KEY_CALLER_INCOMING, cus.getIncoming());
        values.put(KEY_CALLER_OUTGOING, cus.getOutgoing());
        // If no row has this id, nothing changes and no row is inserted.
        db.update(TABLE_TOGGLE, values, KEY_ID_TOGGLE + " = ?",
                new String[] { String.valueOf(id) });
        db.close();
    }
    public int getCustomizeRowCount(SQLiteDatabase db) {
        // Reads every row just to count them, so the cost grows with the table size.
        String countQuery = "SELECT  * FROM " + TABLE_TOGGLE;
        Cursor cursor = db.rawQuery(countQuery, null);
        int rowCount = cursor.getCount();
        cursor.close();
        return rowCount;
    }
    /**
     * Returns {incoming, outgoing} in that order. For example, getValuesToggle("1", db) on an
     * empty table gives {"", ""}, while a matching row whose columns hold NULL gives nulls.
     */
    public String[] getValuesToggle(String ID,SQLiteDatabase db) {
        String incom="";
        String outgoing  = "";
        // Concatenating with "" turns a null ID into the text "null", which then matches no
        // integer id.
        Cursor cursor = db.rawQuery(" SELECT * FROM " + TABLE_TOGGLE + " WHERE " +  KEY_ID_TOGGLE + "=?",new String[] {""+ID});
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
             incom = cursor.getString(cursor.getColumnIndex(KEY_CALLER_INCOMING));
             outgoing = cursor.getString(cursor.getColumnIndex(KEY_CALLER_OUTGOING));

        }
        String[] cusIDs = {incom,outgoing};
        cursor.close();
        return cusIDs;
    }
}
