package com.fw.gps.db;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fw.gps.model.SendRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SendRecordDaoTest {

    @Test
    public void storesEachFieldInItsColumnOfTheSendTable() {
        SendRecord record = new SendRecord();
        record.imei = "860000000000001";
        record.time = "2026-12-16 08:30:00";
        record.sendtype = 2;
        record.command = "SOS,A,13800000000#";
        record.description = "SOS number";
        new SendRecordDao(RuntimeEnvironment.getApplication()).insertSendRecord(record);

        SQLiteDatabase db = new SmsDbHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT imei, time, sendtype, command, description FROM send", null);
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("860000000000001", cursor.getString(0));
        assertEquals("2026-12-16 08:30:00", cursor.getString(1));
        assertEquals(2, cursor.getInt(2));
        assertEquals("SOS,A,13800000000#", cursor.getString(3));
        assertEquals("SOS number", cursor.getString(4));
        cursor.close();
    }
}
