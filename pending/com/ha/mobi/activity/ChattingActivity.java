/* TEMPORARY, branch w14 only: a compile-only placeholder for the real class in src/main/java, which
 * another issue brings into the build. Not to be merged: delete pending/ and its pom.xml entry. */
package com.ha.mobi.activity;

import android.app.Activity;
import android.content.Context;

public class ChattingActivity extends Activity {
    public static onChattingRecieveListener mListener;

    public static class onChattingRecieveListener {
        public void onRecieve(String userid, String usernick, String contents, String regdate, int state) {
        }
    }

    public static void addChattingToDB(Context context, String userid, String usernick, String contents, String regdate, int type) {
    }
}
