package com.ha.util;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Reads server replies and other key/value sources into Bundles, and reads typed values back out
 * of them: scalars are kept as strings, so getInt and getBoolean parse them.
 */
public class BundleUtil {

    /** The JSON object of a reply as a Bundle; null for an empty body or one that is not a JSON object. */
    public static Bundle valueOf(String json) {
        if (TextUtils.isEmpty(json)) return null;
        try {
            return valueOf(new JSONObject(json));
        } catch (JSONException e) {
            return null;
        }
    }

    private static Bundle valueOf(JSONObject json) {
        Bundle bundle = new Bundle();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = json.opt(key);
            if (value instanceof JSONObject) {
                bundle.putBundle(key, valueOf((JSONObject) value));
            } else if (value instanceof JSONArray) {
                JSONArray array = (JSONArray) value;
                ArrayList<String> strings = new ArrayList<String>();
                ArrayList<Bundle> bundles = new ArrayList<Bundle>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.optJSONObject(i);
                    if (item == null) strings.add(array.optString(i, ""));
                    else bundles.add(valueOf(item));
                }
                if (bundles.isEmpty()) bundle.putStringArrayList(key, strings);
                else bundle.putParcelableArrayList(key, bundles);
            } else if (value != null && value != JSONObject.NULL) {
                bundle.putString(key, value.toString());
            }
        }
        return bundle;
    }

    /** The query parameters of a URI, each as a string. */
    public static Bundle valueOf(Uri uri) {
        Bundle bundle = new Bundle();
        if (uri == null || uri.isOpaque()) return bundle;
        for (String key : uri.getQueryParameterNames()) {
            bundle.putString(key, uri.getQueryParameter(key));
        }
        return bundle;
    }

    /** Booleans as is; numbers: positive is true; strings "true"/"1" and "false"/"0"; else defaultValue. */
    public static boolean getBoolean(Bundle bundle, String key, boolean defaultValue) {
        Object value = bundle == null || key == null ? null : bundle.get(key);
        if (value instanceof Boolean) return (Boolean) value;
        if (value instanceof Number) return ((Number) value).intValue() > 0;
        if (value instanceof String) {
            if ("true".equals(value) || "1".equals(value)) return true;
            if ("false".equals(value) || "0".equals(value)) return false;
        }
        return defaultValue;
    }

    /** Numbers as is, strings parsed; defaultValue for anything else. */
    public static int getInt(Bundle bundle, String key, int defaultValue) {
        Object value = bundle == null || key == null ? null : bundle.get(key);
        if (value instanceof Number) return ((Number) value).intValue();
        if (value instanceof String) {
            try {
                return Integer.parseInt(((String) value).trim());
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    /** A string list, or a string holding a JSON array (as push extras carry them); null if neither. */
    public static ArrayList<String> getStringArrayList(Bundle bundle, String key) {
        Object value = bundle == null || key == null ? null : bundle.get(key);
        if (value instanceof String) {
            try {
                JSONArray array = new JSONArray((String) value);
                ArrayList<String> list = new ArrayList<String>();
                for (int i = 0; i < array.length(); i++) list.add(array.optString(i, ""));
                return list;
            } catch (JSONException e) {
                return null;
            }
        }
        return value instanceof ArrayList ? bundle.getStringArrayList(key) : null;
    }

    /** The serializable extra under key when it is of the given class, else null. */
    public static Object getSerializable(Intent intent, String key, Class<?> cls) {
        if (intent == null) return null;
        Serializable value = intent.getSerializableExtra(key);
        return cls.isInstance(value) ? value : null;
    }

    public static void log(Bundle bundle) {
        if (bundle == null) {
            HaLog.d("bundle: null");
            return;
        }
        for (String key : bundle.keySet()) {
            HaLog.d(key + " = " + bundle.get(key));
        }
    }
}
