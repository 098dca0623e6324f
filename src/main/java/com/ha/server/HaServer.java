package com.ha.server;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.ha.util.BundleUtil;

import java.util.HashMap;

/**
 * The SDK's own calls to the server: the update check at start, the close dialog's config and the
 * location of the device's address.
 */
public class HaServer extends HttpManager {

    public HaServer(Context context) {
        super(context);
    }

    @Override
    protected String getServerUrl() {
        return "https://www.appserver.example/mobi_srv.php";
    }

    /** Every SDK call names the app and its version, so the server can answer for that build. */
    @Override
    protected HashMap<String, Object> getDefaultData() {
        HashMap<String, Object> data = new HashMap<String, Object>();
        // A request's own package_name or app_version wins over these, because HttpManager.send
        // fills only keys the request lacks.
        data.put("package_name", getContext().getPackageName());
        try {
            PackageInfo info = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            data.put("app_version", String.valueOf(info.versionCode));
        } catch (Exception e) {
            // A failed lookup sends version "0" rather than leaving the field out.
            data.put("app_version", "0");
        }
        return data;
    }

    /** result "1": update required (url), "2": update offered and may be ignored, "0": none; null when unreachable. */
    public Bundle checkUpdate() {
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("check", "UPDATE");
        // false sends a GET, so the parameters travel in the URL.
        return BundleUtil.valueOf(send(param, false));
    }

    /** The close dialog's JSON: msg and button [{text, action, background, url}]; "" when unreachable. */
    public String getCloseDialogConfig() {
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("get", "BUNDLE");
        param.put("what", "close_dialog");
        // The raw body is returned, and the caller parses the JSON.
        return send(param, false);
    }

    /** "loc" = "lat,lng" of the device's address; null when unreachable. */
    public Bundle getIpLocation() {
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("get", "IP_LOCATION");
        return BundleUtil.valueOf(send(param, false));
    }
}
