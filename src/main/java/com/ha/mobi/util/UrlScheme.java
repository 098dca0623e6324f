/*
 * Parses a Uri, or the data Uri of an Intent, into scheme, host, path and a table of query
 * parameters, and every getter returns "" in place of a missing value. On API 11 and up the
 * parameter names come from the Uri itself, and only pairs whose key and value are both non-empty
 * are kept. Older versions split the raw string on "?" and "&" instead. The table can also be read
 * as a key set or copied into a Bundle.
 */
package com.ha.mobi.util;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.ha.adbox.sdk.util.HaLog;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Set;
import java.util.regex.PatternSyntaxException;

/**
 * Intent Url Scheme을 분석하기 위한 클래스
 */
public class UrlScheme {

	private String fullUrl;

	private String scheme;
	private String host;
	private String path;
	
	private Hashtable<String, String> queryTable = new Hashtable<String, String>();

	
	/**
	 * A null getData() leaves every field null and the query table empty.
	 */
	public UrlScheme(Intent intent) {
		this(intent.getData());
	}

	@SuppressLint("NewApi")
	public UrlScheme(Uri uri) {
		if(uri != null) {
			scheme = uri.getScheme();
			host = uri.getHost();
			path = uri.getPath();
		
			// Replaces the field initializer's table, so each parsed Uri starts from an empty
			// table.
			queryTable = new Hashtable<String, String>();
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				try {
					ArrayList<String> queryList = new ArrayList<String>();
					// getQueryParameterNames() throws UnsupportedOperationException for opaque
					// URIs such as "mailto:x". That is caught below and leaves the table empty.
					for (String key : uri.getQueryParameterNames()) {
						if (TextUtils.isEmpty(key) == false
								&& TextUtils.isEmpty(uri.getQueryParameter(key)) == false) {
							queryList.add(key + "=" + uri.getQueryParameter(key));
							// For a repeated key, getQueryParameter returns the first value, so
							// "?a=1&a=2" stores a=1.
							queryTable.put(key, uri.getQueryParameter(key));
						}
					}
				} catch (UnsupportedOperationException e) {
					e.printStackTrace();
				}
			} else {
				// getQueryParameterNames()가 없는 버전에서는 쿼리 문자열을 직접 분리한다
				String urlTemp = uri.toString();
				String[] urlQuery = null;
				try {
					urlQuery = urlTemp.split("\\?");
				} catch (PatternSyntaxException e) {
				}
				
				if (urlQuery != null && urlQuery.length > 1) {
					String queryTemp = urlQuery[1];
					if (queryTemp != null) {
						String[] querys = new String[0];
						try {
							querys = queryTemp.split("&");
						} catch (PatternSyntaxException e) {
						}
						try {
							for (int i = 0; i < querys.length; i++) {
								if (TextUtils.isEmpty(querys[i].trim()) == false) {
									String[] keyValue = querys[i].split("=");
									if (keyValue.length >= 2) {
										String key = keyValue[0].trim();
										// The key is the raw trimmed text, but the value comes
										// from getQueryParameter, which decodes it.
										queryTable.put(key, uri.getQueryParameter(key));
									}
								}
							}
						} catch (UnsupportedOperationException e) {
							e.printStackTrace();
						}
					}
				}
			}
			
			// Set only for a non-null Uri, so getFullUrl() otherwise falls back to "".
			fullUrl = uri.toString();
		}
	}
	
	
	public String getFullUrl() {
		return (fullUrl != null) ? fullUrl : "";
	}

	public String getScheme() {
		return (scheme != null) ? scheme : "";
	}

	public String getHost() {
		return (host != null) ? host : "";
	}

	public String getPath() {
		return (path != null) ? path : "";
	}

	/**
	 * The null check matters because Hashtable.get(null) throws NullPointerException.
	 */
	public String getQuery(String key) {
		if (key == null)
			return "";
		String query = queryTable.get(key);
		return (query != null) ? query : "";
	}
	
	public Set<String> queryKeySet(){
		return queryTable == null ? new Hashtable<String, String>().keySet() : queryTable.keySet();
	}
	
	/**
	 * Logs each pair and copies it as a String extra.
	 */
	public Bundle getQueryBundle(){
		Bundle bundle = new Bundle();
		if(queryTable != null){
			for(String key : queryTable.keySet()){
				HaLog.d(key + "=" + queryTable.get(key));
				bundle.putString(key, queryTable.get(key));
			}
		}
		
		return bundle;
	}
	
	
}
