/*
 * Converts a JSON object string into an Android Bundle and reads typed values back out of loosely
 * typed Bundle entries. valueOf walks the object recursively, storing scalars as strings, nested
 * objects as nested Bundles, and arrays as string or Bundle lists. The get methods then convert
 * whatever type they find and fall back to a default when they cannot.
 */
package com.ha.adbox.sdk.util;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HaBundleUtil {

    /**
     * Returns null for a null or empty string, but an empty Bundle when the text does not parse as
     * a JSON object, so callers must handle both results.
     */
    public static Bundle valueOf(String jsonOptions) {
        Bundle result = new Bundle();

        if (TextUtils.isEmpty(jsonOptions)) {
            return null;
        }

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(jsonOptions);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (jsonObject == null) {
            return result;
        }

        result = valueOf(jsonObject);
        return result;
    }

    private static Bundle valueOf(JSONObject jsonObject) {
        Bundle bundle = new Bundle();

        Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            final String key = iterator.next();
            // Arrays are checked first, then objects. Anything else, numbers and booleans
            // included, is stored in its string form, so {"n":1} stores the string "1".
            JSONArray jsonArray = jsonObject.optJSONArray(key);
            if (jsonArray == null) {
                JSONObject subJsonObject = jsonObject.optJSONObject(key);
                if (subJsonObject == null) {
                    bundle.putString(key, jsonObject.optString(key, ""));
                } else {
                    bundle.putBundle(key, valueOf(subJsonObject));
                }
            } else {
                // For ["x",{"y":2}], list0 gets "x" and list1 gets a Bundle holding y="2". Because
                // list0 wins below, only ["x"] is stored, and an empty array stores nothing under
                // the key.
                ArrayList<String> list0 = new ArrayList<String>();
                ArrayList<Bundle> list1 = new ArrayList<Bundle>();
                for (int i = 0; i < jsonArray.length(); i++ ) {
                    JSONObject subJsonObject = jsonArray.optJSONObject(i);
                    if (subJsonObject == null) {
                        list0.add(jsonArray.optString(i, ""));
                    } else {
                        list1.add(valueOf(subJsonObject));
                    }
                }

                if (list0.size() != 0) {
                    bundle.putStringArrayList(key, list0);
                } else if (list1.size() != 0) {
                    bundle.putParcelableArrayList(key, list1);
                }
            }
        }

        return bundle;
    }

    /**
     * Because valueOf stores scalars as strings, the string branch is the usual path. Matching
     * there is exact and case-sensitive, so "TRUE" or "yes" yields defaultValue.
     */
    public static boolean getBoolean(Bundle bundle, String key, boolean defaultValue) {
        if (bundle == null || key == null) {
            return defaultValue;
        }

        boolean value;

        Object objValue = bundle.get(key);

        if (objValue == null) {
            return defaultValue;
        }

        if (objValue instanceof Boolean) {
            value = (boolean)objValue;
        } else if (objValue instanceof Integer) {
            // Any positive Integer is true, while 0 and negative values are false.
            value = ((int)objValue) > 0;
        } else if (objValue instanceof String) {
            String stringValue = objValue.toString();
            if (stringValue.equals("true") || stringValue.equals("1")) {
                value = true;
            } else if (stringValue.equals("false") || stringValue.equals("0")) {
                value = false;
            } else {
                value = defaultValue;
            }
        } else {
            value = defaultValue;
        }

        return value;
    }

    /**
     * Only Integer values and numeric strings convert: "42" gives 42, while "4.2", "" or a Long
     * value gives defaultValue.
     */
    public static int getInt(Bundle bundle, String key, int defaultValue) {

        if (bundle == null || key == null) {
            return defaultValue;
        }

        int value;

        Object objValue = bundle.get(key);

        if (objValue == null) {
            return defaultValue;
        }

        if (objValue instanceof Integer) {
            value = (int)objValue;
        } else if (objValue instanceof String) {
            String stringValue = objValue.toString();
            if (!TextUtils.isEmpty(stringValue)) {
                try {
                    value = Integer.parseInt(stringValue);
                } catch (NumberFormatException e) {
                    value = defaultValue;
                }
            } else {
                value = defaultValue;
            }
        } else {
            value = defaultValue;
        }

        return value;
    }

    public static float getFloat(Bundle bundle, String key, float defaultValue) {

        if (bundle == null || key == null) {
            return defaultValue;
        }

        float value;

        Object objValue = bundle.get(key);

        if (objValue == null) {
            return defaultValue;
        }

        if (objValue instanceof Float) {
            value = (float)objValue;
        } else if (objValue instanceof Integer) {
            // An Integer widens to float, so 3 gives 3.0. Other numeric types, such as Double,
            // fall through to defaultValue.
            value = (int)objValue;
        } else if (objValue instanceof String) {
            String stringValue = objValue.toString();
            if (!TextUtils.isEmpty(stringValue)) {
                try {
                    value = Float.parseFloat(stringValue);
                } catch (NumberFormatException e) {
                    value = defaultValue;
                }
            } else {
                value = defaultValue;
            }
        } else {
            value = defaultValue;
        }

        return value;
    }
}
