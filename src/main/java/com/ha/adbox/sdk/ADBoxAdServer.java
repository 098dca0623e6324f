/*
 * Builds form-encoded requests to the ad server and returns the response body as a string. load
 * and playApp fill in their own parameters; send adds the SDK version, app key, user id, package
 * name and device details; queryOf encodes the map; and sendProc sends it as a GET with the query
 * in the URL or as a POST with it in the body. Every failure gives an empty string instead of an
 * exception, and ADBoxAd.init treats that as a reason to retry.
 */
package com.ha.adbox.sdk;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.ha.adbox.sdk.util.HaLog;
import com.ha.adbox.sdk.util.HaPreferenceUtil;
import com.ha.adbox.sdk.util.HaUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

class ADBoxAdServer {
    private Context mContext;
    protected ADBoxAdServer(Context context)  {
        mContext = context;
    }
    protected Context getContext()  {
        return mContext;
    }
    /**
     * Sent as a GET; ADBoxAd.init parses the response for its data array of per-spot settings.
     */
    public String load()    {
        HashMap<String, Object> query = new HashMap<String, Object>();
        query.put("load", "SDK");
        return send(query, false);
    }
    /**
     * Reports a play result as a POST; package_name and data are added only when non-empty,
     * otherwise send fills package_name with this app's own package.
     */
    public String playApp(String packageName, int result, String data) {
        HashMap<String, Object> query = new HashMap<String, Object>();
        query.put("mode", "play_app");
        if (TextUtils.isEmpty(packageName) == false)  {
            query.put("package_name", packageName);
        }
        query.put("result", String.valueOf(result));
        if (TextUtils.isEmpty(data) == false)    {
            query.put("data", data);
        }
        return send(query, true);
    }
    protected final String send(HashMap<String, Object> query, boolean postMode) {
        return send(query, postMode, getServerUrl());
    }
    /**
     * A null query becomes an empty map. Caller entries for userid, package_name, imei and
     * mac_address take precedence, while sdk_version, app_key and the device and version fields
     * always overwrite.
     */
    protected final String send(HashMap<String, Object> query, boolean postMode, String serverUrl)    {
        if (query == null)  {
            query = new HashMap<String, Object>();
        }
        query.put("sdk_version", PackageBridge.v());


        final HaPreferenceUtil pref = HaPreferenceUtil.with(getContext());
        // These are read at send time, so whatever init and setUserId have stored at that moment
        // is used.
        String apiKey = pref.get(ADBoxAdConfig.PREF_APP_KEY);
        String userId = pref.get(ADBoxAdConfig.PREF_USER_ID);

        query.put("app_key", apiKey);
        if(query.get("userid") == null) {
            query.put("userid", userId);
        }
        if(query.get("package_name") == null)   {
            query.put("package_name", mContext.getPackageName());
        }
        query.put("device_id", HaUtil.getUniqueId(mContext));
        query.put("device_name", HaUtil.getDeviceName());
        query.put("android_version", String.valueOf(Build.VERSION.SDK_INT));
        query.put("app_version", String.valueOf(HaUtil.getAppVersion(mContext)));
        query.put("app_version_name", HaUtil.getAppVersionName(mContext));
        if(query.get("imei") == null)    {
            // IMEI and MAC address are added only when their lookup returns non-null.
            if(HaUtil.getIMEI(mContext) != null)   {
                query.put("imei", HaUtil.getIMEI(mContext));
            }
        }
        if(query.get("mac_address") == null)    {
            if(HaUtil.getMACAddress(mContext) != null)   {
                query.put("mac_address", HaUtil.getMACAddress(mContext));
            }
        }
        return sendProc(query, postMode, serverUrl);
    }
    /**
     * Joins entries as key=value pairs separated by "&", URL-encoding keys and values in UTF-8;
     * the order follows HashMap iteration and is therefore unspecified. Example: {load=SDK,
     * userid=null} gives "load=SDK".
     */
    private String queryOf(HashMap<String, Object> query)   {
        if(query == null)   {
            return "";
        }
        StringBuilder httpQuery = new StringBuilder();
        boolean first = true;
        for(Map.Entry<String, Object> entry : query.entrySet())   {
            if(entry.getValue() == null) continue; // no user id set yet, no app key before init
            try {
                String prefix = "";
                if(first)   {
                    first = false;
                }
                else   {
                    prefix = "&";
                }
                // 리스트 값은 key[]=value 형식으로 펼칩니다.
                if(entry.getValue() instanceof ArrayList)    {
                    // The brackets are appended unencoded; for example, key ids with values a and
                    // b gives "ids[]=a&ids[]=b".
                    ArrayList<String> pairs = new ArrayList<String>();
                    @SuppressWarnings("unchecked")
                    ArrayList<String> values = (ArrayList<String>)entry.getValue();
                    for (String value : values)  {
                        pairs.add(URLEncoder.encode(entry.getKey(), "UTF-8") + "[]=" + URLEncoder.encode(value, "UTF-8"));
                    }
                    httpQuery.append(prefix + HaUtil.arrayJoin("&", pairs.toArray(new String[]{})));
                    continue;
                }
                httpQuery.append(prefix + URLEncoder.encode(entry.getKey(), "UTF-8") + "=" + URLEncoder.encode(entry.getValue().toString(), "UTF-8"));
            }
            catch(UnsupportedEncodingException e)   {
                e.printStackTrace();
            }
        }
        return httpQuery.toString();
    }
    /**
     * Any exception, including a 15-second connect or read timeout, is printed and returns
     * whatever was read before the failure; a non-200 status returns an empty string.
     */
    private String sendProc(HashMap<String, Object> query, boolean postMode, String serverUrl)    {
        StringBuilder strBuff = new StringBuilder();
        try  {
            String httpQuery = queryOf(query);
            URL url = null;
            if(postMode)    {
                url = new URL(serverUrl);
            }
            else   {
                url = new URL(serverUrl + "?" + httpQuery);
            }
            HttpURLConnection httpUrlConn = (HttpURLConnection)url.openConnection();
            httpUrlConn.setReadTimeout(15000);
            httpUrlConn.setConnectTimeout(15000);
            httpUrlConn.setReadTimeout(15000);
            httpUrlConn.setRequestProperty("Cache-Control", "no-cache");
            httpUrlConn.setRequestMethod(postMode ? "POST" : "GET");
            httpUrlConn.setDoInput(true);
            // POST writes the encoded query as the UTF-8 request body and closes the stream before
            // the response code is read.
            if(postMode) {
                httpUrlConn.setDoOutput(true);
                OutputStream os = httpUrlConn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(httpQuery);
                writer.flush();
                writer.close();
                os.close();
            }
            int responseCode = httpUrlConn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(httpUrlConn.getInputStream()));
                String strLine;
                // Lines are joined without their line breaks, so a multi-line body comes back as a
                // single line.
                while ((strLine = reader.readLine()) != null) {
                    strBuff.append(strLine);
                }
            }
            HaLog.d("[" + responseCode + ":" + postMode + "] : " + httpQuery + " ::::====>>>> " + strBuff.toString());
        }
        catch(Exception e)   {
            e.printStackTrace();
        }
        return strBuff.toString();
    }
    /**
     * The server address is passed through HttpManager.resolve before use, and subclasses can
     * override it.
     */
    protected String getServerUrl()    {
        return com.ha.server.HttpManager.resolve("https://ad-server.example/adbox/app/adbox_srv.php");
    }
}
