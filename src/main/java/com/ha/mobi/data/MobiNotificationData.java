/*
 * Builds an app-specific push notification from a Bundle or Intent, adding a type, target index,
 * state and sender details to the fields parsed by NotificationData. valueOf copies the base
 * fields, then may take the type and index out of a marker-separated message, with explicit Bundle
 * keys taking precedence. toBundle and toIntent write the extra fields back so the result can be
 * passed on and read again by valueOf. isEnable decides from user preferences whether a
 * notification of this kind is enabled.
 */
package com.ha.mobi.data;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.ha.data.NotificationData;
import com.ha.util.BundleUtil;
import com.ha.util.PreferenceUtil;

public class MobiNotificationData extends NotificationData {
    public static final String TYPE_CHATTING = "chatting";
    public static final String TYPE_MORE_POINT = "more_point";
    public static final String TYPE_NEW_GAME_COUPON = "G";
    public static final String TYPE_NEW_SPECIAL_COUPON = "S";
    public static final String TYPE_PRE_REGISTRATION = "B";
    public static final String TYPE_GAME_RELEASE = "R";
    public static final String TYPE_POINT_RESERVE = "point_reserve";
    public static final String TYPE_POINT_RELEASE = "point_release";

    /**
     * Order matters: the message scan takes the first entry whose upper-cased text occurs in the
     * marker segment, so the longer names are tried before the one-letter codes.
     */
    public static final String[] TYPES = {
            TYPE_CHATTING, TYPE_MORE_POINT,
            TYPE_NEW_GAME_COUPON, TYPE_NEW_SPECIAL_COUPON, TYPE_PRE_REGISTRATION, TYPE_GAME_RELEASE,
            TYPE_POINT_RESERVE, TYPE_POINT_RELEASE
    };

    public String type;
    public String idx;
    public int state = -1;
    public String sendUserid;
    public String sendUsernick;
    public String sendDate;

    public static MobiNotificationData valueOf(Context context, Intent intent) {
        // Returns null when there is no Intent or it carries no extras.
        if (intent == null || intent.getExtras() == null) {
            return null;
        }

        return valueOf(context, intent.getExtras());
    }

    public static MobiNotificationData valueOf(Context context, Bundle b) {
       return valueOf(context, b, false);
    }

    public static MobiNotificationData valueOf(Context context, Bundle b, boolean isDebugging) {
        if (b == null) {
            return null;
        }

        MobiNotificationData nd = new MobiNotificationData();

        NotificationData n = NotificationData.valueOf(context, b, isDebugging);

        nd.title = n.title;
        nd.message = n.message;
        nd.link = n.link;
        nd.image = n.image;
        nd.ticker = n.ticker;
        nd.id = n.id;
        nd.badge = n.badge;
        nd.vibrate = n.vibrate;
        nd.reserve = n.reserve;
        nd.cancel = n.cancel;
        nd.icon = n.icon;
        nd.expandedMessage = n.expandedMessage;
        nd.lowVersionMessage = n.lowVersionMessage;
        nd.actions = n.actions;

        String type = "";
        String idx = "";

        if (!TextUtils.isEmpty(nd.message)) {
            // A message split by ┌ into at least three parts carries a type and index in its
            // second part, and every other part is joined back as the shown text. Example:
            // "Hi┌G123┌ there" gives type G, idx 123 and message "Hi there".
            if (nd.message.contains("┌")) {
                String[] messages = nd.message.split("┌");

                String temp = "";

                if (messages.length >= 3) {
                    for (int i = 0; i < messages.length; i++) {
                        if (i == 1) {
                            for (String t : TYPES) {
                                if (messages[i].toUpperCase().contains(t.toUpperCase())) {
                                    type = t;

                                    // The index is the upper-cased segment with every occurrence
                                    // of the type's text removed, so any letters left in it come
                                    // back in upper case.
                                    idx = messages[i].toUpperCase().replace(type.toUpperCase(), "");
                                    break;
                                }
                            }

                            // A segment that matches no type is treated as a game-release
                            // notification, with the whole segment as its index.
                            if (TextUtils.isEmpty(type)) {
                                type = TYPE_GAME_RELEASE;

                                idx = messages[i];
                            }
                        }
                        else {
                            temp += messages[i];
                        }
                    }
                }

                // With fewer than three parts temp stays empty, and the original message, marker
                // included, is kept.
                if (!TextUtils.isEmpty(temp)) {
                    nd.message = temp;
                }
            }
        }

        nd.type = b.getString("type");        // 알림 타입
        if (TextUtils.isEmpty(nd.type)) {
            nd.type = b.getString("test");    // 개발용 타입
        }
        if (TextUtils.isEmpty(nd.type)) {
            nd.type = type;             // 메시지 내 포함 (temp)
        }

        // The final type must equal one of TYPES exactly, case included; otherwise it is cleared,
        // and isEnable then treats the notification as untyped.
        if (!TextUtils.isEmpty(nd.type)) {
            boolean isValidType = false;
            for (String t : TYPES) {
                if (nd.type.equals(t)) {
                    isValidType = true;
                    break;
                }
            }
            if (!isValidType) {
                nd.type = "";
            }
        }

        nd.idx = b.getString("idx");
        if (TextUtils.isEmpty(nd.idx)) {
            nd.idx = idx;               // 메시지 내 포함 (temp)
        }

        // A missing state gives -1, matching the field's initial value.
        nd.state = BundleUtil.getInt(b, "state", -1);

        nd.sendUserid = b.getString("send_userid");
        nd.sendUsernick = b.getString("send_usernick");
        nd.sendDate = b.getString("send_date");

        return nd;
    }

    @Override
    public Bundle toBundle() {
        Bundle b = super.toBundle();

        b.putString("type", type);
        b.putString("idx", idx);
        b.putInt("state", state);
        b.putString("send_userid", sendUserid);
        b.putString("send_usernick", sendUsernick);
        b.putString("send_date", sendDate);

        return b;
    }

    @Override
    public Intent toIntent() {
        // The Intent has no action or target; it only carries the extras from toBundle.
        Intent i = new Intent();
        i.putExtras(toBundle());
        return i;
    }

    // 알림 필터링
    public boolean isEnable(Context context) {
        /*
        - 전체 알림 : push  (기본 ON)
        - 그룹채팅 알림 :  pushnanum (기본 ON)
        - 1:1 대화    :  chatting_enable (기본 ON)
        - 공지  알림 :   launch_push_enable (기본 ON)
        */

        PreferenceUtil pref = PreferenceUtil.with(context);
        boolean check = false;

        boolean push = pref.get("push", true);
        boolean pushnanum = pref.get("pushnanum", true);

        boolean launch_push = pref.get("launch_push_enable", true);
        boolean chatting_enable = pref.get("chatting_enable", true);

        // Untyped notices are split by whether they carry an index. more_point is always enabled,
        // chatting follows the one-to-one setting, and every other valid type follows the notice
        // setting; all settings default to on.
        if (TextUtils.isEmpty(type)) {
            if (TextUtils.isEmpty(idx)) {
                check = push; // 전체 알림 - 단순 텍스트
            }
            else {
                check = pushnanum; // 그룹채팅 알림
            }
        }
        else {
            if (type.equals(TYPE_MORE_POINT)) {
                check = true; // 강제
            }
            else if (type.equals(TYPE_CHATTING)) {
                check = chatting_enable; // 1:1 대화
            }
            else {
                check = launch_push; // 공지 알림
            }
        }

        return check;
    }
}
