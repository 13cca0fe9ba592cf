/*
 * Keeps the SDK's local SQLite store: SQLiteOpenHelper creates or upgrades the schema, and the
 * synchronized methods insert, update, delete and read rows. Gson turns beans into JSON text for
 * storage. Digests hashes either that text or an event id and time into a hash column, which
 * updateTable and updateRowsBatch later match to flag failed uploads. Pay orders live in
 * TB_PayState keyed by sdkid and friend lists in TB_FBFriend keyed by fbid. Other tables are named
 * by the caller or by entries of StringTables.strings. All data methods are synchronized on this
 * instance, so threads sharing one DBManager run them one at a time, and most of them log
 * exceptions instead of throwing them.
 */
package com.jaltevia.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.jaltevia.bean.DataSDK;
import com.jaltevia.bean.UploadDataBean;
import com.jaltevia.bean.UserOrder;

import java.util.List;

/**
 * 本地Manager
 */
public class DBManager extends SQLiteOpenHelper {

    /**
     * Schema version 8. Raising it sends existing installs through onUpgrade. Each step
     * there tests oldVersion <= n, so an install at version 7 runs only the TB_PayState step.
     */
    private static final int VERSION = 8;

    /**
     * Same DDL as the TB_GSDataFix statement in onCreate and the version-6 upgrade step. Because
     * of "if not exists", running it against an existing table changes nothing.
     */
    private final String gsDataFixTableSql =
            "create table if not exists TB_GSDataFix(_id integer primary key autoincrement,data text,hash text,upload_result text,fail_reason text,thirteenTimeL integer);";
    /**
     * fbid is NOT NULL UNIQUE, so there is at most one row per fbid. saveFriends relies on this
     * when it chooses between update and insert.
     */
    private final String fbFriendTableSql =
            "create table if not exists TB_FBFriend(_id integer primary key autoincrement,fbid text NOT NULL UNIQUE,uid text,friends_json text);";
    /**
     * sdkid is NOT NULL UNIQUE. A second insertOrder with the same sdkid fails inside
     * SQLiteDatabase.insert, which returns -1 instead of throwing, so the first stored order is
     * kept.
     */
    private final String payStateTableSql =
            "create table if not exists TB_PayState(_id integer primary key autoincrement,sdkid text NOT NULL UNIQUE,upload_result text,payinfo_json text,pay_type text);";
    /**
     * Format template with three %s slots, in order: table name, fail reason, hash.
     */
    private final String failReasonUpdateSql =
            "update %s set fail_reason='%s',upload_result='-1' where hash='%s'";

    public DBManager(Context context) {
        // The database file name is the entry at StringTables.strings[94], and VERSION drives the
        // onCreate/onUpgrade choice.
        super(context, StringTables.strings[94], null, VERSION);
        KarmaLog.logMessage("DBManager构造", "");
        // Opening the database here makes onCreate or onUpgrade run during construction rather
        // than on the first query. An exception from either one leaves this constructor.
        SQLiteDatabase db = getWritableDatabase();
    }

    @Override
    public void close() {

        try {
            // Takes the handle from getWritableDatabase and closes it. A failure is logged, not
            // thrown.
            SQLiteDatabase db = getWritableDatabase();
            if (null != db) {
                db.close();
            }

        } catch (Exception e) {
            KarmaLog.logException(e.toString());
        }

    }

    /**
     * 删除指定条件的对应的行
     * 
     * @param condition
     */
    public synchronized void deleteRows(String tableName, String condition) {
        try {

            SQLiteDatabase db = getWritableDatabase();

            // The template at index 97 receives the table name and the condition text as written.
            // The condition must therefore already be a valid SQL fragment for that template.
            String deleteSql =
                    String.format(StringTables.strings[97], tableName, condition);
            KarmaLog.logMessage("delete事件:", deleteSql);

            if (null != db) {
                db.execSQL(deleteSql);
            }
        } catch (Exception e) {
            KarmaLog.logException(e.toString());
        }
    }

    /**
     * 批量删除指定条件的对应的行
     * 
     * @param conditionStrs
     */
    public synchronized void deleteRowsBatch(String tableName, List<String> conditionStrs) {

        SQLiteDatabase db = getWritableDatabase();

        if (null != db) {
            // All deletes in the list share one transaction. If any execSQL throws,
            // setTransactionSuccessful is skipped and endTransaction rolls back every delete made
            // so far. An empty list commits an empty transaction.
            db.beginTransaction();
            try {

                for (String conditionStr : conditionStrs) {
                    String deleteSql =
                            String.format(StringTables.strings[97], tableName, conditionStr);

                    db.execSQL(deleteSql);
                }
                db.setTransactionSuccessful();

            } catch (Exception e) {
                KarmaLog.logException(e.toString());
            } finally {
                db.endTransaction();
                KarmaLog.logMessage("DBManager ", "结束批量删除事务");
            }
        }
    }

    public synchronized void updateTable(String tableName, String conditionStr, String failReason) {
        try {

            SQLiteDatabase db = getWritableDatabase();

            String updateSql = "";
            Object[] bindArgs = null;

            // For the two upload tables (index 113 and TB_GSDataFix), conditionStr is a hash value
            // and is bound along with failReason. For example, ("TB_GSDataFix", "ab12", "timeout")
            // sets fail_reason='timeout' and upload_result='-1' on rows whose hash is 'ab12'. Any
            // other table uses template 262 filled with the table and condition text, and
            // failReason plays no part.
            if (tableName.equals(StringTables.strings[113])
                    || tableName.equals("TB_GSDataFix")) {
                updateSql =
                        String.format(
                                "update %s set fail_reason=?,upload_result='-1' where hash=?",
                                tableName);
                bindArgs = new Object[] {failReason, conditionStr};
            } else {
                updateSql =
                        String.format(StringTables.strings[262], tableName, conditionStr);
            }

            KarmaLog.logMessage("DBManager ", "-updateTable事件:" + updateSql);

            if (null != db) {
                if (null != bindArgs) {
                    db.execSQL(updateSql, bindArgs);
                } else {
                    // Only the template branch reaches this call without bind arguments.
                    db.execSQL(updateSql);
                }
            }
        } catch (Exception e) {
            KarmaLog.logException(e.toString());
        }
    }

    /**
     * 批量修改对应行
     * 
     * @param tableName
     * @param conditionStrs
     * @param failReason
     */
    public synchronized void updateRowsBatch(String tableName, List<String> conditionStrs,
            String failReason) {

        SQLiteDatabase db = getWritableDatabase();

        if (null != db) {
            // Each element gets the same per-table choice as updateTable, all inside one
            // transaction. One failing statement rolls back every update in the batch.
            db.beginTransaction();
            try {

                for (String conditionStr : conditionStrs) {

                    String updateSql = "";
                    Object[] bindArgs = null;

                    if (tableName.equals(StringTables.strings[113])
                            || tableName.equals("TB_GSDataFix")) {
                        updateSql =
                                String.format(
                                        "update %s set fail_reason=?,upload_result='-1' where hash=?",
                                        tableName);
                        bindArgs = new Object[] {failReason, conditionStr};
                    } else {
                        updateSql =
                                String.format(StringTables.strings[262], tableName,
                                        conditionStr);
                    }
                    if (null != bindArgs) {
                        db.execSQL(updateSql, bindArgs);
                    } else {
                        db.execSQL(updateSql);
                    }
                }
                db.setTransactionSuccessful();

            } catch (Exception e) {
                KarmaLog.logException(e.toString());
            } finally {
                db.endTransaction();
                KarmaLog.logMessage("DBManager ", "结束批量更新事务");
            }
        }
    }

    public synchronized void insertData(String tableName, DataSDK data) {
        try {

            SQLiteDatabase db = getWritableDatabase();
            ContentValues cv = null;

            // The timestamp string from GameHelp is parsed to a Long. A non-numeric value throws
            // NumberFormatException, which is caught below, and then no row is inserted.
            Long timeLong = Long.valueOf(GameHelp.getCurrentTimeMillisString());

            // Only the tables at indexes 96 and 95 are handled. Any other table name inserts
            // nothing and reports nothing.
            if (tableName.equals(StringTables.strings[96])) {

                cv = new ContentValues();
                String dataStr = new Gson().toJson(data);
                // The hash is taken over the JSON text, so two DataSDK objects that serialise
                // identically get the same hash. A later update by hash then touches both rows.
                String hashStr = Digests.digestHex(dataStr);
                cv.put(StringTables.strings[157], dataStr);
                cv.put(StringTables.strings[204], hashStr);
                cv.put(StringTables.strings[125], timeLong);
                cv.put(StringTables.strings[237], StringTables.strings[75]);

                // The second argument is the nullColumnHack. insert returns -1 on a constraint
                // failure rather than throwing.
                db.insert(tableName, StringTables.strings[101], cv);
            } else if (tableName.equals(StringTables.strings[95])) {

                cv = new ContentValues();
                cv.put(StringTables.strings[62], StringTables.strings[77]);
                cv.put(StringTables.strings[57], StringTables.strings[78]);
                cv.put(StringTables.strings[46], StringTables.strings[79]);

                // The transaction id goes into the column at index 204, the same column that holds
                // the JSON hash in the other branch.
                cv.put(StringTables.strings[204], data.getTransId());
                cv.put(StringTables.strings[150], data.getSignedData());
                cv.put(StringTables.strings[236], data.getEncryptedData());

                cv.put(StringTables.strings[125], timeLong);

                cv.put(StringTables.strings[237], StringTables.strings[75]);

                db.insert(tableName, StringTables.strings[101], cv);
            }

        } catch (Exception e) {
            KarmaLog.logException(e.toString());
        }
    }

    public synchronized void insertOrder(UserOrder payInfo) {
        try {

            SQLiteDatabase db = getWritableDatabase();
            ContentValues cv = new ContentValues();

            String dataStr = new Gson().toJson(payInfo);

            cv.put("payinfo_json", dataStr);
            cv.put("sdkid", payInfo.getSdkId());
            // New orders start with upload_result "0". markOrderUploaded later changes it to '1'.
            cv.put("upload_result", "0");
            cv.put("pay_type", payInfo.getPayType());

            // A null sdkId breaks the NOT NULL constraint and a repeated one breaks UNIQUE. In
            // both cases insert returns -1 and no row is added.
            db.insert("TB_PayState", StringTables.strings[101], cv);

        } catch (Exception e) {
            KarmaLog.logException(e.toString());
        }
    }

    public synchronized UserOrder queryOrder(String sdkId) {

        try {
            SQLiteDatabase db = getReadableDatabase();
            String sql = GameHelp.convertDigits("select * from TB_PayState where sdkid=?");
            KarmaLog.logMessage("DBManager", "查询语句：" + sql);
            // sdkId is bound, not spliced into the SQL. Because sdkid is UNIQUE, the cursor holds
            // zero or one row.
            Cursor cursor = db.rawQuery(sql, new String[] {sdkId});
            if (null != cursor) {
                try {
                    if (cursor.getCount() != 0) {
                        cursor.moveToFirst();
                        String reqStr =
                                cursor.getString(cursor.getColumnIndex("payinfo_json"));
                        String uploadResult =
                                cursor.getString(cursor.getColumnIndex("upload_result"));

                        // The order is rebuilt from the JSON written at insert time. Its upload
                        // result is then replaced with the live column value, since
                        // markOrderUploaded changes only the column.
                        UserOrder order = new Gson().fromJson(reqStr, UserOrder.class);
                        order.setUploadResult(uploadResult);
                        return order;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null)
                        cursor.close();
                }
            }

        } catch (Exception e) {
            KarmaLog.logException(e.toString());
        }

        // Reached when no row matches or when any step fails, so null means both "not found" and
        // "error".
        return null;
    }

    public synchronized void deleteOrdersByPayType(String payType) {

        try {

            SQLiteDatabase db = getWritableDatabase();

            // This concatenated text only goes to the log. The statement actually run binds
            // payType as a parameter.
            String deleteSql = "delete from TB_PayState where pay_type='" + payType + "'";
            KarmaLog.logMessage("delete事件:", deleteSql);

            if (null != db) {
                db.execSQL("delete from TB_PayState where pay_type=?", new Object[] {payType});
            }
        } catch (Exception e) {
            KarmaLog.logException(e.toString());
        }
    }

    public synchronized void markOrderUploaded(String sdkId) {
        try {

            SQLiteDatabase db = getWritableDatabase();

            String updateSql =
                    "update TB_PayState set upload_result='1' where sdkid='" + sdkId + "'";

            KarmaLog.logMessage("DBManager ", "-updateTable事件:" + updateSql);

            if (null != db) {
                // Sets upload_result to '1' on the matching row, and queryOrder then reports that
                // value. If no row matches, nothing changes and no error is raised.
                db.execSQL("update TB_PayState set upload_result='1' where sdkid=?",
                        new Object[] {sdkId});
            }
        } catch (Exception e) {
            KarmaLog.logException(e.toString());
        }
    }

    /**
     * Updates the row for this fbid, or inserts one. fbid alone is UNIQUE, so a row stored under
     * another uid (a new game account linked to the same social account) is taken over by this uid.
     */
    public synchronized void saveFriends(String uid, String fbid, String content) {
        try {

            SQLiteDatabase db = getReadableDatabase();
            String sql = GameHelp.convertDigits("select * from TB_FBFriend where fbid=?");
            KarmaLog.logMessage("DBManager", "查询语句：" + sql);
            // The lookup uses fbid only, not uid, so it finds the row no matter which uid saved
            // it.
            Cursor cursor = db.rawQuery(sql, new String[] {fbid});
            try {
                if (null != cursor) {
                    if (cursor.getCount() != 0) {
                        // 已存在
                        KarmaLog.logMessage("DBManager", "数据库已存在");

                        // Overwrites both uid and friends_json on the existing row.
                        db.execSQL("update TB_FBFriend set uid=?,friends_json=? where fbid=?",
                                new Object[] {uid, content, fbid});

                    } else {
                        KarmaLog.logMessage("DBManager", "数据库不存在");
                        ContentValues cv = new ContentValues();

                        cv.put("fbid", fbid);
                        cv.put("uid", uid);
                        cv.put("friends_json", content);

                        db.insert("TB_FBFriend", StringTables.strings[101], cv);
                    }
                } else {
                    // A null cursor is treated like an empty result and inserts a new row.
                    KarmaLog.logMessage("DBManager", "数据库不存在");
                    ContentValues cv = new ContentValues();

                    cv.put("fbid", fbid);
                    cv.put("uid", uid);
                    cv.put("friends_json", content);
                    db.insert("TB_FBFriend", StringTables.strings[101], cv);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null)
                    cursor.close();
            }

        } catch (Exception e) {
            KarmaLog.logException(e.toString());
        }
    }

    public synchronized String getFriendsJson(String uid, String fbid) {
        String ret = null;

        try {
            SQLiteDatabase db = getReadableDatabase();
            String sql = GameHelp.convertDigits("select * from TB_FBFriend where fbid=? and uid=?");
            KarmaLog.logMessage("DBManager", "查询语句：" + sql);
            // Both fbid and uid must match. After saveFriends("u2", "f1", ...) has taken over a
            // row that "u1" once saved, getFriendsJson("u1", "f1") returns null.
            Cursor cursor = db.rawQuery(sql, new String[] {fbid, uid});
            if (null != cursor) {
                try {
                    if (cursor.getCount() != 0) {
                        cursor.moveToFirst();
                        ret = cursor.getString(cursor.getColumnIndex("friends_json"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null)
                        cursor.close();
                }
            }

        } catch (Exception e) {
            KarmaLog.logException(e.toString());
        }

        // Returns null when no row matches or on any error.
        return ret;

    }

    public synchronized void insertUploadData(UploadDataBean data) {

        try {

            SQLiteDatabase db = getWritableDatabase();
            ContentValues cv = new ContentValues();
            String dataStr = new Gson().toJson(data);
            // The hash is built from the event id, the separator at index 232 and the event time.
            // Two events with the same id and time therefore share a hash, and updateTable marks
            // both.
            String hashStr =
                    Digests.digestHex(String.valueOf(data.getEventId())
                            + StringTables.strings[232]
                            + data.getEventTime());
            cv.put(StringTables.strings[157], dataStr);
            cv.put(StringTables.strings[204], hashStr);
            cv.put(StringTables.strings[237], StringTables.strings[75]);
            // The event time is stored as a long in the column at index 263, and the initial
            // status at index 237 is set from index 75.
            cv.put(StringTables.strings[263], Long.valueOf(data.getEventTime()));
            db.insert(StringTables.strings[113], StringTables.strings[101], cv);

        } catch (Exception e) {
            KarmaLog.logException(e.toString());
        }

    }

    public synchronized Cursor queryByFirstLoginTime(String tableName, boolean isUpload) {

        System.out.println("Karmasgame查询到的启动时间点FirstLoginTime:"
                + KarmaSDK.getInstance().getFirstLoginTime());

        SQLiteDatabase db = getReadableDatabase();

        // Picks one of four templates: upload table and isUpload uses 265, other table and
        // isUpload uses 209, upload table and not isUpload uses 266, and otherwise 239. Each is
        // filled with the table name and KarmaSDK's first login time.
        String sql =
                GameHelp.convertDigits(isUpload ? (tableName.equals(StringTables.strings[113])
                        || tableName.equals("TB_GSDataFix")) ? (String.format(
                        StringTables.strings[265], tableName, KarmaSDK.getInstance().getFirstLoginTime()))
                        : (String
                                .format(StringTables.strings[209], tableName, KarmaSDK.getInstance()
                                        .getFirstLoginTime()))
                        : (tableName.equals(StringTables.strings[113])
                                || tableName.equals("TB_GSDataFix") ? String.format(
                                StringTables.strings[266], tableName, KarmaSDK.getInstance()
                                        .getFirstLoginTime()) : String
                                .format(StringTables.strings[239], tableName, KarmaSDK.getInstance()
                                        .getFirstLoginTime())));

        KarmaLog.logMessage("DBManager", "查询语句：" + sql);

        // Returns the open cursor, which the caller must close. Nothing is caught here, so query
        // errors reach the caller.
        return db.rawQuery(sql, null);
    }

    /**
     * 将index解析为int，失败返回-1
     */
    public synchronized int parseGamePushIndex(String index, boolean byColumn) {

        // Stays -1 unless parsing succeeds. "12" gives 12, while "abc", " 12" or null give -1,
        // because Integer.valueOf neither trims its input nor accepts null.
        int indexInt = -1;

        try {
            indexInt = Integer.valueOf(index);
        } catch (Exception e) {
            KarmaLog.logException("DBManager-getGamePushIndex():" + e.toString());
        }
        return indexInt;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {

            // A fresh install creates the full schema in one pass. This includes statement 316,
            // which upgrade steps 4 and 5 also run, and the three literal tables that match the
            // version-6, 7 and 8 steps. Fresh and upgraded installs therefore end with the same
            // tables.
            db.execSQL(StringTables.strings[100]);
            db.execSQL(StringTables.strings[111]);
            db.execSQL(StringTables.strings[114]);

            db.execSQL(StringTables.strings[316]);

            String GSDataFixRecordSql =
                    "create table if not exists TB_GSDataFix(_id integer primary key autoincrement,data text,hash text,upload_result text,fail_reason text,thirteenTimeL integer);";
            db.execSQL(GSDataFixRecordSql);

            String fbFriendSql =
                    "create table if not exists TB_FBFriend(_id integer primary key autoincrement,fbid text NOT NULL UNIQUE,uid text,friends_json text);";
            db.execSQL(fbFriendSql);

            String payStateSql =
                    "create table if not exists TB_PayState(_id integer primary key autoincrement,sdkid text NOT NULL UNIQUE,upload_result text,payinfo_json text,pay_type text);";
            db.execSQL(payStateSql);

        } catch (SQLException e) {
            KarmaLog.logException("建表" + e.toString());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        KarmaLog.logMessage("DBManager :onUpgrade-",
                "oldVersion=" + oldVersion + ",newVersion=" + newVersion);
        // The steps run in order and each tests oldVersion, so one upgrade applies every step
        // after the old version. For example, oldVersion 5 runs the 6th, 7th and 8th steps and
        // creates TB_GSDataFix, TB_FBFriend and TB_PayState. Nothing is caught here, so a failing
        // statement aborts the upgrade and the exception leaves getWritableDatabase.
        if (oldVersion == 1) {
            KarmaLog.logMessage("DBManager :onUpgrade:", "version2-sql:" + StringTables.strings[233]);
            db.execSQL(StringTables.strings[233]);
        }

        // Installs at version 1 or 2 run these fourteen statements in the order shown.
        if (oldVersion <= 2) {
            KarmaLog.logMessage(
                    "DBManager :onUpgrade:",
                    "version3-sql:" + StringTables.strings[235]
                            + StringTables.strings[248]
                            + StringTables.strings[249]);
            db.execSQL(StringTables.strings[235]);
            db.execSQL(StringTables.strings[248]);
            db.execSQL(StringTables.strings[249]);

            db.execSQL(StringTables.strings[252]);
            db.execSQL(StringTables.strings[253]);
            db.execSQL(StringTables.strings[254]);
            db.execSQL(StringTables.strings[255]);
            db.execSQL(StringTables.strings[256]);
            db.execSQL(StringTables.strings[257]);
            db.execSQL(StringTables.strings[258]);
            db.execSQL(StringTables.strings[259]);
            db.execSQL(StringTables.strings[260]);
            db.execSQL(StringTables.strings[261]);
            db.execSQL(StringTables.strings[264]);
        }

        if (oldVersion <= 3) {
            KarmaLog.logMessage("DBManager :onUpgrade:", "version4-sql:" + StringTables.strings[316]);
            db.execSQL(StringTables.strings[316]);
        }

        // An install at version 3 or below runs statement 316 twice, once here and once in the
        // step above.
        if (oldVersion <= 4) {
            KarmaLog.logMessage("DBManager :onUpgrade:", "version5-sql:" + StringTables.strings[316]);
            db.execSQL(StringTables.strings[316]);
        }

        // The create statements in this step and the next two use "if not exists", so they leave
        // tables that are already present unchanged.
        if (oldVersion <= 5) {
            String GSDataFixRecordSql =
                    "create table if not exists TB_GSDataFix(_id integer primary key autoincrement,data text,hash text,upload_result text,fail_reason text,thirteenTimeL integer);";
            KarmaLog.logMessage("DBManager :onUpgrade:", "version6-sql:" + GSDataFixRecordSql);
            db.execSQL(GSDataFixRecordSql);
        }

        if (oldVersion <= 6) {
            String fbFriendRecordSql =
                    "create table if not exists TB_FBFriend(_id integer primary key autoincrement,fbid text NOT NULL UNIQUE,uid text,friends_json text);";
            KarmaLog.logMessage("DBManager :onUpgrade:", "version7-sql:" + fbFriendRecordSql);
            db.execSQL(fbFriendRecordSql);
        }

        if (oldVersion <= 7) {
            String payStateSql =
                    "create table if not exists TB_PayState(_id integer primary key autoincrement,sdkid text NOT NULL UNIQUE,upload_result text,payinfo_json text,pay_type text);";
            KarmaLog.logMessage("DBManager :onUpgrade:", "version8-sql:" + payStateSql);
            db.execSQL(payStateSql);
        }
    }

}
