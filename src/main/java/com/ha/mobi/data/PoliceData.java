/*
 * Plain holder of a type, an index and contents text, with no logic.
 */
package com.ha.mobi.data;

public class PoliceData {
    public String type;
    public int index;
    public String contents;

}
