/*
 * SQLite helper for "LessonsReader.db" at version 1, holding a single lessons table.
 */
package academy.triangle.learnsolidworks;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The local lessons database: one table of lesson files by name.
 */
public class LessonsReaderDbHelper extends SQLiteOpenHelper {
    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "LessonsReader.db";

    public LessonsReaderDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // INTEGER PRIMARY KEY makes _id an alias of SQLite's rowid, so rows inserted without an id
        // get one.
        db.execSQL("CREATE TABLE lessons (_id INTEGER PRIMARY KEY, name TEXT, content TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade discards every stored lesson and recreates the table empty, so raising
        // DATABASE_VERSION loses the local data.
        db.execSQL("DROP TABLE IF EXISTS lessons");
        onCreate(db);
    }
}
