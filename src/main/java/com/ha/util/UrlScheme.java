/*
 * Parses a URI, given as an Intent's data, a string or a Uri, into scheme, host, path and a query
 * table. A parameter whose name ends in "[]" collects all its values into an ArrayList under the
 * name without brackets, and any other parameter keeps one string value. Getters return "" instead
 * of null. removeQuery rebuilds a URL from what remains and runs init again, so all fields then
 * describe the new URL.
 */
package com.ha.util;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Set;
import java.util.regex.PatternSyntaxException;

public class UrlScheme {
	private String scheme, host, path, fullUrl;
	/**
	 * Values are either String or ArrayList<String>; readers branch on instanceof to tell them
	 * apart.
	 */
	private Hashtable<String, Object> queryTable;

	public UrlScheme(Intent intent) {
		this(intent == null ? null : intent.getData());
	}

	public UrlScheme(String urlScheme) {
		init(TextUtils.isEmpty(urlScheme) ? null : Uri.parse(urlScheme));
	}
	public UrlScheme(Uri uri) {
		init(uri);
	}	

	/**
	 * Recreates the table on every call, so parsing again from removeQuery starts empty; a null
	 * URI leaves every field unset.
	 */
	private void init(Uri uri) { 
		queryTable = new Hashtable<String,Object>();
		if(uri == null) return;

		scheme =   uri.getScheme();
		host = uri.getHost();
		path = uri.getPath();

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			try {
				// getQueryParameterNames throws UnsupportedOperationException for non-hierarchical
				// URIs such as "mailto:x"; the catch leaves the table empty.
				for(String key : uri.getQueryParameterNames() ) {
					if(key.endsWith("[]")) {
						for(String value : uri.getQueryParameters(key)) {
							putQueryTable(key, value);
						}
					} else {
						// getQueryParameter returns only the first value, so a repeated name
						// without "[]" keeps just one value.
						putQueryTable(key, uri.getQueryParameter(key));
					}
				}
			} catch (UnsupportedOperationException e) {
				e.printStackTrace();
			}
		} else {
			// Before API 11, keys come from splitting the text after the first "?" on "&" and "=";
			// a pair like "a=" splits into one piece and is skipped.
			String urlScheme = uri.toString();
			String[] temp = null;
			try {
				 temp = urlScheme.split("\\?");;
			} catch (PatternSyntaxException e) {
			}

			if(temp != null   && temp.length > 1) {
				String query = temp[1];
				if(query != null) {

					String[] params = new String[0];
					try {
						params = query.split("&");
					} catch (PatternSyntaxException e) {						
					}

					try {
						for(int i = 0; i  <params.length; i++) {
							if(TextUtils.isEmpty(params[i].trim())) continue;							
							String[] query2 = params[i].split("=");
							if(query2.length >= 2) {
								String queryKey = 	query2[0].trim();
								putQueryTable(queryKey, uri.getQueryParameter(queryKey));
							}
						}
					} catch (UnsupportedOperationException e) {
						e.printStackTrace();
					}
				}
			}
		}
		fullUrl = uri.toString();
		HaLog.d(fullUrl);
	}	

	/**
	 * Empty keys or values are dropped. For example "tag[]=x&tag[]=y" stores "tag" -> [x, y].
	 */
	private void putQueryTable(String queryKey, String queryValue) {	
		if(TextUtils.isEmpty(queryKey) || TextUtils.isEmpty(queryValue)) return;
		if(queryKey.endsWith("[]")) {
			queryKey = queryKey.replace("[]", "");
			if(!queryTable.containsKey(queryKey)) {// 새로 생성
				queryTable.put( queryKey, new ArrayList<String>());
			}
			
			// If a plain "tag" string is already stored, values for "tag[]" are ignored rather
			// than replacing it.
			if(queryTable.get(queryKey) instanceof ArrayList) {
				((ArrayList<String>)queryTable.get(queryKey)).add(queryValue);
			}
		} else {
			queryTable.put(queryKey, queryValue);
		}
	}
	
	public String getFullUrl() {
		return fullUrl == null ? "" : fullUrl;
	}
	
	public String getScheme() {
		return scheme == null ? "" : scheme;
	}

	public String getHost() {
		return host == null ? "" : host;
	}

	public String getPath() {
		return path == null ? "" : path;
	}

	public boolean hasQuery(String key) {
		if(key == null || queryTable == null) return false;
		return queryTable.containsKey(key);
	}

	public String getQuery(String key) {
		if( key == null) return "";
		if(queryTable.get(key) == null) return "";
		String returnStr;
		if(queryTable.get(key) instanceof ArrayList) {
			// Lists are returned in Arrays.toString form, e.g. "[x, y]".
			returnStr = Arrays.toString(((ArrayList<String>)queryTable.get(key)).toArray(new String[0]));
		} else {
			returnStr = queryTable.get(key).toString();
		}		
		return   returnStr == null ? "" : returnStr;
	}

	public Set<String> getQueryKeySet() {
		if(queryTable == null) return new Hashtable<String,String>().keySet();
		return queryTable.keySet();
	}

	public Bundle getQueryBundle() {
		Bundle bundle = new Bundle();

		if(queryTable == null) return bundle;

		for(String key : queryTable.keySet()) {

			if(queryTable.get(key) == null) {
				continue;
			}
			if(queryTable.get(key) instanceof ArrayList) {
				bundle.putStringArrayList(key, (ArrayList<String>)queryTable.get(key));
			} else {
				bundle.putString(key, queryTable.get(key).toString());
			}
		}
		return bundle;
	}

	/**
	 * Takes the stored name, without "[]". The rebuilt URL has only scheme, host, path and the
	 * remaining parameters; values are Uri-encoded and lists get "[]" names again. Hashtable order
	 * decides the new parameter order.
	 */
	public void removeQuery(String removeKey) {

		if(queryTable == null || queryTable.size() == 0) return;

		if(!queryTable.containsKey(removeKey)) return;
		queryTable.remove(removeKey);

		String url = getScheme() + "://" + getHost() +  getPath() ;
		String query = "";

		for(String key : queryTable.keySet()) {
			if(queryTable.get(key) == null) {
				continue;
			}

			if(queryTable.get(key) instanceof ArrayList) {
				for(String value :((ArrayList<String>)queryTable.get(key))) {					
					query += key + "[]" + "=" + Uri.encode(value) +"&";
				}
			} else {

				query += key + "=" + Uri.encode(queryTable.get(key).toString()) +"&";
			}

		}
		if(queryTable.size() > 0){
			query = query.substring(0, query.length() -1);
			url = url + "?" +query;
		}
		init(Uri.parse(url));
	}

}
