/*
 * Keeps the chosen background and theme as text in the bgtheme table of the loveCaller SQLite
 * database, and creates and drops the toggle table from TblSaveToggle alongside it. onCreate
 * builds both tables on first open, and onUpgrade drops both and rebuilds them, discarding stored
 * data. addContacts inserts a row, getContact and getBGTheme read one row by id, and updateContact
 * overwrites one.
 */
package mcp.lovecallerid;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHandler extends SQLiteOpenHelper {

    // Database Version
    private static final int DATABASE_VERSION = 1;
    // Database Name
    private static final String DATABASE_NAME = "loveCaller";
    // Contacts table name
    private static final String TABLE_BGTHEME = "bgtheme";
    // Contacts Table Columns names
    private static final String KEY_ID = "id";
    private static final String KEY_BACKGROUND = "background";
    private static final String KEY_THEME = "theme";

    /**
     * Supplies the toggle table's create statement and name, so both tables are created and
     * dropped together.
     */
    private TblSaveToggle tblSaveToggle;

    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        tblSaveToggle = new TblSaveToggle();
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // id is INTEGER PRIMARY KEY, which SQLite uses as the row id and fills in on insert; the
        // first row in an empty table gets 1, the id MainActivity reads and updates.
        String CREATE_TABLES = "CREATE TABLE " + TABLE_BGTHEME + "("
                + KEY_ID + " INTEGER PRIMARY KEY,"
                + KEY_BACKGROUND + " TEXT,"
                + KEY_THEME + " TEXT" + ")";
        db.execSQL(CREATE_TABLES);
        db.execSQL(tblSaveToggle.CreateTableToggle());
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_BGTHEME);
        // Runs only when DATABASE_VERSION rises above the version stored on the device; both
        // tables are rebuilt by the onCreate call that follows.
        db.execSQL("DROP TABLE IF EXISTS " + tblSaveToggle.TABLE_TOGGLE());
        // Create tables again
        onCreate(db);
    }
    // Adding new contact

    public void addContacts(Contact contact) {
        SQLiteDatabase db = this.getReadableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_BACKGROUND, contact.getBackground());
        contentValues.put(KEY_THEME, contact.getThemes());

        // id is left out so SQLite assigns it; the returned row id is not used.
        db.insert(TABLE_BGTHEME, null, contentValues);
        db.close(); // Closing database connection
    }

    // Getting single contact
    Contact getContact(int id) {
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query(TABLE_BGTHEME, new String[]{KEY_ID,
                        KEY_BACKGROUND, KEY_THEME}, KEY_ID + "=?",
                new String[]{String.valueOf(id)}, null, null, null, null);
        if(cursor != null)
            cursor.moveToFirst();

        // Needs a row with this id: with none, moveToFirst leaves no current row and getString
        // throws. Columns are read by position, in the order the query lists them.
        Contact contact = new Contact(Integer.parseInt(cursor.getString(0)),
                cursor.getString(1), cursor.getString(2));
        cursor.close();
        return contact;
    }

    // Updating a single contact
    public int updateContact(Contact contact, int id) {
        // Returns the number of rows changed, which is 0 when no row has this id.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_BACKGROUND, contact.getBackground());
        contentValues.put(KEY_THEME, contact.getThemes());

        // updating row
        return db.update(TABLE_BGTHEME, contentValues, KEY_ID + " = ?",
                new String[]{String.valueOf(id)});
    }

    public String[] getBGTheme(String ID, SQLiteDatabase db)
    {
        String BG="";
        String Theme="";
        // Only the first matching row is read; with no match both entries stay empty, so ["", ""]
        // is returned.
        Cursor cus_cursor = db.rawQuery( " SELECT * FROM " + TABLE_BGTHEME + " WHERE " + KEY_ID + "=?", new String[] {""+ID+""});
        if (cus_cursor.getCount() > 0) {

            cus_cursor.moveToFirst();
            BG = cus_cursor.getString(cus_cursor.getColumnIndex(KEY_BACKGROUND));
            Theme = cus_cursor.getString(cus_cursor.getColumnIndex(KEY_THEME));
        }
        String[] cusIDs = new String[2];
        cusIDs[0]= BG;
        cusIDs[1]= Theme;
        cus_cursor.close();
        return cusIDs;
    }

    /**
     * Counts by loading every row and taking the cursor's size, using the database handle the
     * caller passes in.
     */
    public int getCustomizeRowCount(SQLiteDatabase db) {
        String countQuery = "SELECT  * FROM " + TABLE_BGTHEME;
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }
}
