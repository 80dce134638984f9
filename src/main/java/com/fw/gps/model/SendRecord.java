/*
 * One sent command, in the field order that SendRecordDao inserts into the send table.
 */
package com.fw.gps.model;

public class SendRecord {
    public String imei;
    public String time;
    public int sendtype;
    public String command;
    public String description;
}
