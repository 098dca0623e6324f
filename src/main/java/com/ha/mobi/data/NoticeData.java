/*
 * Holds one notice's fields; it has no parsing or behaviour.
 */
package com.ha.mobi.data;

public class NoticeData {

    public int idx;
    public String subject;
    public String contents;
    public String reg_dat;
    public boolean onoff;
}
