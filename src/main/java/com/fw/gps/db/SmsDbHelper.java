/*
 * Creates and opens the sms.db SQLite file, defining a device table and a send table when the file
 * is first created.
 */
package com.fw.gps.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SmsDbHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME  = "sms.db";
    /**
     * SQLiteOpenHelper runs onCreate only when the file does not exist yet. Existing installs see
     * a schema change only through onUpgrade after this number is raised, and onUpgrade currently
     * makes no change.
     */
    private static final int    DATABASE_VERSION = 1;


    public SmsDbHelper(Context context){
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS device" +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT, name VARCHAR, imei VARCHAR, mobile VARCHAR, devicetype int);");
        db.execSQL("CREATE TABLE IF NOT EXISTS send" +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT, imei VARCHAR, time VARCHAR, sendtype INTEGER, command VARCHAR, description VARCHAR);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
