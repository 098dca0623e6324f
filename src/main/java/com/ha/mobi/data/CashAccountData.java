/*
 * Plain holder for a cash account record: bank details, the requesting user and date, approval
 * state and the admin's id and date.
 */
package com.ha.mobi.data;

import java.util.Date;

public class CashAccountData
{
	/**
	 * String codes meant for the state field; the class does not check that state holds one of
	 * them.
	 */
	public static final String STATE_DEFAULT = "0";
	public static final String STATE_WAIT = "1";
	public static final String STATE_APPROVE = "2";

	public String idx;
	public String bankAccount;
	public String bankName;
	public String bankMaster;
	public Date userDate;
	public String userid;
	public String state;
	public Date adminDate;
	public String adminid;
	public int accountMin;
	public int bankAmount;
	public String accountMinMsg;
	public String accountInfo;
}
