/* TEMPORARY, branch w14 only: a compile-only placeholder for the real class in src/main/java, which
 * another issue brings into the build. Not to be merged: delete pending/ and its pom.xml entry. */
package com.ha.mobi.activity;

public class NoticeActivity extends android.app.Activity {
}
