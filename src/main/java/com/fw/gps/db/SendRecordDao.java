/*
 * Saves SendRecord rows into the send table of sms.db, through a writable connection that the
 * constructor opens once.
 */
package com.fw.gps.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.fw.gps.model.SendRecord;

public class SendRecordDao {
    private SmsDbHelper dbHelper;
    private SQLiteDatabase database;

    public SendRecordDao(Context context){
        dbHelper = new SmsDbHelper(context);
        database = dbHelper.getWritableDatabase();
    }

    public void insertSendRecord(SendRecord sr){
        database.beginTransaction();
        try {
            // The values follow the column order of the send table, and the leading null lets
            // SQLite assign _id. If execSQL throws, the transaction ends without being marked
            // successful and rolls back.
            database.execSQL("INSERT INTO send VALUES(null, ?, ?, ?, ? ,?)",
                    new Object[]{sr.imei, sr.time, sr.sendtype, sr.command, sr.description});
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }
}
