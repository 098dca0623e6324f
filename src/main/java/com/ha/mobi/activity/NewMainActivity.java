package com.ha.mobi.activity;

import com.ha.template.HaActivity;

/**
 * Interim, for the build only: stands for NewMainActivity.kt, which waits on the exclusion list for the
 * tab screens (issues 9-14). Delete this file when NewMainActivity.kt comes into the build.
 */
public class NewMainActivity extends HaActivity {
}
