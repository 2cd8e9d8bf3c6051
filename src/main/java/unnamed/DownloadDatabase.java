/*
 * Keeps download tasks in a SQLite table through a helper that opens the database, with one row
 * per task keyed by the taskID column. saveTask writes a DownloadInfo as a row, getAllTasks reads
 * every row back into new DownloadInfo objects ordered by _id, and deleteTask removes the row for
 * a task id. Lengths are stored as text and parsed back to long, and unparsable values are read as
 * 0.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * <br/>Description: 下载任务备份, 存在 DownloadDatabaseHelper 的 downloadinfo 表中, 每个任务一行
 *
 */
public class DownloadDatabase {

    private static final String TABLE = "downloadinfo";

    private DownloadDatabaseHelper helper;

    public DownloadDatabase(Context context) {
        helper = new DownloadDatabaseHelper(context);
    }

    /** 所有保存的任务 */
    public ArrayList<DownloadInfo> getAllTasks() {
        ArrayList<DownloadInfo> list = new ArrayList<>();
        // Null columns, selection and grouping read every column of every row, and ordering by _id
        // keeps the list order the same from call to call.
        Cursor cursor = helper.getReadableDatabase().query(TABLE, null, null, null, null, null, "_id");
        try {
            while (cursor.moveToNext()) {
                DownloadInfo info = new DownloadInfo();
                info.setId(cursor.getString(cursor.getColumnIndex("taskID")));
                info.setUrl(cursor.getString(cursor.getColumnIndex("url")));
                info.setFilePath(cursor.getString(cursor.getColumnIndex("filePath")));
                info.setFileName(cursor.getString(cursor.getColumnIndex("fileName")));
                // fileSize and downLoadSize come back as text, so toLong parses them; a null or
                // malformed value becomes 0 rather than failing the whole read.
                info.setTotalLength(toLong(cursor.getString(cursor.getColumnIndex("fileSize"))));
                info.setMd5(cursor.getString(cursor.getColumnIndex("md5")));
                info.setDownloadedLength(toLong(cursor.getString(cursor.getColumnIndex("downLoadSize"))));
                info.setTitle(cursor.getString(cursor.getColumnIndex("notificationTitle")));
                info.setDescription(cursor.getString(cursor.getColumnIndex("notificationDesc")));
                info.setNotifyType(cursor.getInt(cursor.getColumnIndex("isShowNotification")));
                list.add(info);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /** 新任务插入一行, 已有任务更新它的行 */
    public synchronized void saveTask(DownloadInfo info) {
        ContentValues values = new ContentValues();
        values.put("taskID", info.getId());
        values.put("url", info.getUrl());
        values.put("filePath", info.getFilePath());
        values.put("fileName", info.getFileName());
        values.put("fileSize", String.valueOf(info.getTotalLength()));
        values.put("md5", info.getMd5());
        values.put("downLoadSize", String.valueOf(info.getDownloadedLength()));
        values.put("notificationTitle", info.getTitle());
        values.put("notificationDesc", info.getDescription());
        values.put("isShowNotification", info.getNotifyType());
        SQLiteDatabase db = helper.getWritableDatabase();
        // Updates first and inserts only when no row matched, so a task id keeps a single row.
        // synchronized stops two saves of the same new id on this object from both seeing 0
        // updated rows and inserting twice.
        if (db.update(TABLE, values, "taskID = ?", new String[]{info.getId()}) == 0) {
            db.insert(TABLE, null, values);
        }
    }

    public synchronized void deleteTask(String id) {
        helper.getWritableDatabase().delete(TABLE, "taskID = ?", new String[]{id});
    }

    /**
     * Long.parseLong throws NumberFormatException for null as well as for non-numeric text, so
     * both give 0, while "1024" gives 1024.
     */
    private static long toLong(String value) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
