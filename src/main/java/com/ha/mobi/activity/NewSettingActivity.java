package com.ha.mobi.activity;

/**
 * Placeholder for the settings screen of issue 14, holding only the member that ChattingData reads,
 * so that the chatting code builds before that issue lands. Issue 14's NewSettingActivity replaces this file.
 */
public class NewSettingActivity {
	public static Runnable nowChattingReload;
}
