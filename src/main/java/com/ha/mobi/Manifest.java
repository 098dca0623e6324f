/*
 * Declares the custom permission name string used for C2D messaging.
 */
package com.ha.mobi;

public final class Manifest{
	public static final class permission {
		public static final String C2D_MESSAGE = "com.ha.mobi.permission.C2D_MESSAGE";
	}
}
