/*
 * A plain holder for one alarm row's fields, with no behaviour of its own.
 */
package com.fw.gps.model;

/**
 * One row of an alarm list, as the warning list replies give it.
 */
public class WarnMessage {
    public int id;
    public String createDate;
    public String deviceDate;
    public String name;
    public String warn;
    public boolean read;
}
