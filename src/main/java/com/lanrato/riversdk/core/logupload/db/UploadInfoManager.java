/*
 * Keeps the UploadInfo records in an SQLite table so an upload can resume later. getInstance
 * returns null until init runs, and each init call builds a new instance on the application
 * context. The public methods are synchronized on the instance and match rows by upload_id, which
 * the table keeps unique. Reads go through query, which rebuilds UploadInfo objects in COLUMNS
 * order with the newest row first.
 */
package com.lanrato.riversdk.core.logupload.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The upload records, in an SQLite table of the app.
 */
public class UploadInfoManager {
    private static final String DB_NAME = "riversdk_upload.db";
    private static final String TABLE = "upload_info";
    /**
     * This order fixes the cursor indexes used in query, from 0 for upload_id through 8 for
     * create_time.
     */
    private static final String[] COLUMNS = {"upload_id", "token", "part", "part_count", "file_name",
            "file_path", "file_length", "upload_type", "create_time"};

    private static volatile UploadInfoManager instance;

    private final SQLiteOpenHelper helper;

    private UploadInfoManager(Context context) {
        // The database file and onCreate are run lazily, on the first getWritableDatabase or
        // getReadableDatabase call.
        helper = new SQLiteOpenHelper(context, DB_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, upload_id TEXT UNIQUE,"
                        + " token TEXT, part INTEGER, part_count INTEGER, file_name TEXT, file_path TEXT,"
                        + " file_length INTEGER, upload_type INTEGER, create_time INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static synchronized void init(Context context) {
        instance = new UploadInfoManager(context.getApplicationContext());
    }

    public static UploadInfoManager getInstance() {
        return instance;
    }

    public synchronized void insert(UploadInfo info) {
        ContentValues values = new ContentValues();
        values.put("upload_id", info.getUploadId());
        values.put("token", info.getToken());
        values.put("part", info.getPart());
        values.put("part_count", info.getPartCount());
        values.put("file_name", info.getFileName());
        values.put("file_path", info.getFilePath());
        values.put("file_length", info.getFileLength());
        values.put("upload_type", info.getUploadType());
        // createTime is stored so that isResumable still measures the record's age after the app
        // restarts.
        values.put("create_time", info.createTime);
        // With CONFLICT_REPLACE, inserting an upload_id that is already present deletes the old
        // row and adds a new one with a higher _id, so the record then sorts as the newest.
        helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public synchronized void delete(String uploadId) {
        helper.getWritableDatabase().delete(TABLE, "upload_id = ?", new String[]{uploadId});
    }

    public synchronized void updatePart(String uploadId, int part) {
        ContentValues values = new ContentValues();
        values.put("part", part);
        helper.getWritableDatabase().update(TABLE, values, "upload_id = ?", new String[]{uploadId});
    }

    public synchronized void updateToken(String uploadId, String token) {
        ContentValues values = new ContentValues();
        values.put("token", token);
        helper.getWritableDatabase().update(TABLE, values, "upload_id = ?", new String[]{uploadId});
    }

    /**
     * The newest record for the file, or null.
     */
    public synchronized UploadInfo queryByFilePath(String filePath) {
        List<UploadInfo> infos = query("file_path = ?", new String[]{filePath});
        // Because query orders by _id DESC, the first row is the one inserted last for this path.
        return infos.isEmpty() ? null : infos.get(0);
    }

    /**
     * All records, newest first, in a list of their own.
     */
    public synchronized List<UploadInfo> getUploadInfos() {
        return query(null, null);
    }

    /**
     * Drops the records whose last part the server already holds.
     */
    public synchronized void clearUploading() {
        // Compares two columns of the same row: a record at part 5 of part_count 5 is removed,
        // while one at part 4 of 5 stays.
        helper.getWritableDatabase().delete(TABLE, "part >= part_count", null);
    }

    private List<UploadInfo> query(String selection, String[] args) {
        List<UploadInfo> infos = new ArrayList<>();
        try (Cursor c = helper.getReadableDatabase().query(TABLE, COLUMNS, selection, args, null, null, "_id DESC")) {
            while (c.moveToNext()) {
                UploadInfo info = new UploadInfo(c.getString(0), c.getString(1), c.getInt(2), c.getInt(3),
                        c.getString(4), c.getString(5), c.getLong(6), c.getInt(7));
                // The constructor stamps createTime with the current time, so the stored value
                // must be set afterwards, or every loaded record would look new to isResumable.
                info.createTime = c.getLong(8);
                infos.add(info);
            }
        }
        return infos;
    }
}
