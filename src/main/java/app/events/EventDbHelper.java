package app.events;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Wraps the one event table used by EventStore; every query, insert and delete names the same
 * table, so a rename must change all of them and onCreate together.
 */
public final class EventDbHelper extends SQLiteOpenHelper {

    public static final int PLACEHOLDER = 0;

    /**
     * Overwritten by each query, insert or delete with the handle that call obtained.
     */
    public SQLiteDatabase database;

    /*
      Initializes a new instance of a SQLiteOpenHelper with the passed information.
      @param context The application context
      @param databaseName The name of the db
      @param cursorFactory A CursorFactory for queries on the db
      @param version The version number on the db
     */
    public EventDbHelper(Context context, String databaseName, SQLiteDatabase.CursorFactory cursorFactory, int version) {
        super(context, databaseName, cursorFactory, version);
    }

    /*
      Execute a select query on this helpers db with the specified arguments.
      @param sortOrder How to sort
      @param limit The number of events to return
      @param projection The columns to return
      @return The execution result
     */
    public final Cursor query(String sortOrder, String limit, String[] projection) {
        database = super.getReadableDatabase();
        // Returns null when the database is missing or closed, so callers must null-check the
        // cursor and close it themselves.
        if (database != null && database.isOpen()) {
            return database.query("dvs9DH9K", projection, null,
                    null, null, null, sortOrder, limit);
        }
        
        return null;
    }

    /*
      Execute an insert query on this helpers db.
      @param contentValues The values to insert
     */
    public final void insert(ContentValues contentValues) {
        if (contentValues == null) return;
        database = super.getWritableDatabase();
        if (database != null && database.isOpen()) {
            // insertOrThrow raises SQLException on a failed insert instead of returning -1; a null
            // ContentValues never reaches this line.
            database.insertOrThrow("dvs9DH9K", null, contentValues);
        }
    }

    /*
      Execute a delete query on this helpers db with the specified arguments.
      @param whereClause The where clause of the query
      @param whereArgs The arguments for the where clause
     */
    public final void delete(String whereClause, String[] whereArgs) {
        database = super.getWritableDatabase();
        if (database != null && database.isOpen()) {
            database.beginTransaction();
            try {
                database.delete("dvs9DH9K", whereClause, whereArgs);
            } finally {
                database.setTransactionSuccessful();
                database.endTransaction();
            }
        }
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS makes a repeated create harmless; AUTOINCREMENT never reuses an _id, so
        // ids passed to deleteEvents cannot match a newer row.
        final String createSQLStatement = "CREATE TABLE IF NOT EXISTS dvs9DH9K (_id INTEGER PRIMARY KEY AUTOINCREMENT, th2xjquW INTEGER NOT NULL DEFAULT 0, HDrz3asl INTEGER NOT NULL DEFAULT 0, AgDHiuOx TEXT, event_eid TEXT);";
        db.execSQL(createSQLStatement);
    }

    /**
     * Upgrades leave the table untouched, and onCreate runs only for a new database, so schema
     * changes in onCreate never reach installed databases.
     */
    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
    
}
