/*
 * Opens the SQLite database "downloader" and, on first creation, builds the downloadinfo table,
 * which holds one row per download with its URL, target path and name, sizes, MD5 and notification
 * settings.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DownloadDatabaseHelper extends SQLiteOpenHelper {

    public DownloadDatabaseHelper(Context context) {
        // SQLiteOpenHelper compares this version with the one stored in the database file to
        // decide whether onUpgrade runs.
        super(context, "downloader", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS leaves an existing table untouched.
        db.execSQL("CREATE TABLE IF NOT EXISTS downloadinfo (" +
                "_id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL , " +
                "_count INTEGER, " +
                "taskID INTEGER, " +
                "url TEXT, " +
                "filePath TEXT, " +
                "fileName TEXT, " +
                "fileSize TEXT, " +
                "md5 TEXT, " +
                "downLoadSize TEXT, " +
                "notificationTitle TEXT, " +
                "notificationDesc TEXT, " +
                "isShowNotification INTEGER " +
                ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);

    }
}
