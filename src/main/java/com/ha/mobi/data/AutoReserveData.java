/*
 * Holds one option's label text, value and checked flag read from a Bundle; valueOf leaves the
 * checkBox field null for the caller to attach.
 */
package com.ha.mobi.data;

import android.os.Bundle;
import android.widget.CheckBox;

import com.ha.util.BundleUtil;

public class AutoReserveData
{
	public String text;
	public String value;
	public boolean check;
	public CheckBox checkBox;

	public static AutoReserveData valueOf(Bundle bundle)
	{
		// A null bundle gives null, and a missing check key reads as false.
		if(bundle == null) return null;

		AutoReserveData data = new AutoReserveData();
		data.text = bundle.getString("text");
		data.value = bundle.getString("value");
		data.check = BundleUtil.getBoolean(bundle, "check", false);
		return data;
	}
}
