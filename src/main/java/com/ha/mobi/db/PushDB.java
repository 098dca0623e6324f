/*
 * Sends push requests to a fixed endpoint, which getServerUrl returns in place of the inherited
 * server address. The shorter user-targeted sendPush overloads delegate to the six-argument one,
 * passing a null type and an empty state. That method leaves out both optional fields when they
 * are empty.
 */
package com.ha.mobi.db;

import android.content.Context;
import android.text.TextUtils;

import com.ha.mobi.MobiApplication;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;

public class PushDB extends DBManager {

    public PushDB(Context context) {
        super(context);
    }

    /**
     * Unlike the other overloads, this one sends only idx, msg and id, with no action key, and
     * returns the raw reply.
     */
    public String sendPush(String idx, String message, String id) {
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("idx", idx);
        param.put("msg", message);
        param.put("id", id);
        return send(param, true);
    }

    public void sendPush(String userId, String title, String message, String url) {
        sendPush(userId, title, message, url, null);
    }

    public void sendPush(String userId, String title, String message, String url, String type) {
        sendPush(userId, title, message, url, type, "");
    }

    /**
     * The sender is always the current MobiApplication.USER_ID. Target user, title, message and
     * url are sent as given, and type and state only when non-empty.
     */
    public void sendPush(String userId, String title, String message, String url, String type, String state) {
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("send", "PUSH");
        param.put("send_userid", MobiApplication.USER_ID);
        param.put("userid", userId);
        param.put("msg", message);
        param.put("title", title);
        param.put("url", url);
        if (!TextUtils.isEmpty(type)) {
            param.put("type", type);
        }
        if (!TextUtils.isEmpty(state)) {
            param.put("state", state);
        }
        send(param, true);
    }

    @Override
    protected
    @NotNull
    String getServerUrl() {
        return "https://www.appserver.example/mobi_push.php";
    }
}
