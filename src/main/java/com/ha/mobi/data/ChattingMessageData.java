/*
 * Plain holder for one chat log entry, filled field by field from chatting_log items by
 * ChattingData.valueOf.
 */
package com.ha.mobi.data;

public class ChattingMessageData {

	public static final int TYPE_CHATTING = 0;
	public static final int TYPE_INFO = 1;
	public static final int TYPE_DATE = 2;
	
	private static final long serialVersionUID = 1L;
	
	public String usernick;
	/** 요청 / 수신 ID */
	public String userid;
	public String targetUserid;
	public String contents;
	public String regdate;
	public int type;

}
