/*
 * Holds one question-and-answer entry: its author, question text, answer text and registration
 * date.
 */
package com.ha.mobi.data;

import java.util.Date;

public class QnaData {
    public QnaData(){

    }

    /**
     * Fills every field at once; the empty constructor above leaves them all at their defaults.
     */
    public QnaData(int idx, String userid, String usernick, String q_contents, String a_contents, Date reg_date){
        this.idx = idx;
        this.userid = userid;
        this.usernick = usernick;
        this.Q_contents = q_contents;
        this.A_contents = a_contents;
        this.reg_date = reg_date;
    }

    public int idx;
    public String userid;
    public String usernick;
    public String Q_contents;
    public String A_contents;
    public Date reg_date;

}
