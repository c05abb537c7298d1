/*
 * Defines the SQLite database upsmon_pro_db, which MainActivity opens at startup through
 * sqlite_start, holding one table with char columns ip0 to ip3 plus connect.
 */
package telvirel.pcm_pro;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class Database_Helper extends SQLiteOpenHelper {
    private static final String DB_NAME = "upsmon_pro_db";     /* a name for this database         */
    private static final int DB_VERSION = 1;                   /* a version number for this database */

    Database_Helper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper calls this only when the file is first created; a later rise in
        // DB_VERSION would route existing databases to onUpgrade, which leaves the table as it is.
        db.execSQL("create table upsmon_pro_table(_id integer primary key autoincrement, ip0 char, ip1 char, ip2 char, ip3 char, connect char)");

        System.out.println("===> version 1");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
