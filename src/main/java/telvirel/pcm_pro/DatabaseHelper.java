/*
 * Defines the SQLite database pro_db with one table of four char columns named ip0 to ip3.
 * SQLiteOpenHelper builds it the first time it is opened.
 */
package telvirel.pcm_pro;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "pro_db";        // a name for this database
    private static final int DB_VERSION = 3;               // a version number for this database

    DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not exist yet; a version of 3 only matters to
        // databases already on disk.
        db.execSQL("create table pro_table(_id integer primary key autoincrement, ip0 char, ip1 char, ip2 char, ip3 char)");

        System.out.println("===> version 2");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
