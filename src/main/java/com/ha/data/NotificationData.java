/*
 * Builds a notification description from loosely named Bundle or Intent extras and writes it back
 * out under one fixed set of keys. valueOf tries several alias keys per field, in order, then,
 * unless notifyOnly is set, falls back to generic unprefixed keys, and last fills title and ticker
 * defaults. The action buttons come from parallel string lists that are zipped by index into
 * Action objects. toBundle and toIntent turn the fields back into extras under one key per field,
 * and removeReserveExtra strips the reserve and cancel keys from an Intent.
 */
package com.ha.data;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.ha.HungryAppSdk;
import com.ha.util.BundleUtil;
import com.ha.util.HaUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class NotificationData {
    public String title;
    public String message;
    public String link;
    public String image;
    public String ticker;
    public String expandedMessage;
    public String lowVersionMessage;
    /**
     * Starts true and ends false only when some alias key consulted by valueOf yields false.
     */
    public boolean badge = true;
    /**
     * Zero means no id was found: valueOf only tries the next alias while the value is still zero.
     */
    public int id;
    public boolean vibrate = true;
    public boolean ongoing = false;
    /**
     * Kept as the raw string from the extras; nothing here parses it.
     */
    public String reserve;
    public boolean cancel = false;
    public String icon;

    /**
     * One notification button, built by index from the parallel action lists; any field whose list
     * is shorter than the button list stays null.
     */
    public static class Action {
        public String button;
        public String icon;
        public String action;
        public String data;
        public String className;
    }

    /**
     * Stays null when no button list with entries is found, so callers must check for null as well
     * as empty.
     */
    public ArrayList<Action> actions;

    public static NotificationData valueOf(Context context, Intent intent) {
        // Returns null when the Intent has no extras, so the caller cannot tell that case from a
        // null Intent.
        if (intent != null && intent.getExtras() != null) {
            return valueOf(context, intent.getExtras(), false);
        }
        return null;
    }

    public static NotificationData valueOf(Context context, Bundle bundle) {
        return valueOf(context, bundle,false);
    }

    /**
     * Each string field takes the first alias whose value is non-empty, so an empty string under
     * an earlier key does not block a later key. With notifyOnly true, the generic keys such as
     * title, message, url and icon are skipped and only the prefixed and special keys count. A
     * null bundle gives null rather than an empty object.
     */
    public static NotificationData valueOf(Context context, Bundle bundle, boolean notifyOnly) {
        if (bundle != null) {
            NotificationData data = new NotificationData();
            data.title = bundle.getString("notification_title");
            if (TextUtils.isEmpty(data.title))
                data.title = bundle.getString("notification_subject");
            if (TextUtils.isEmpty(data.title))
                data.title = bundle.getString("notify_title");
            if (TextUtils.isEmpty(data.title))
                data.title = bundle.getString("notify_subject");
            data.message = bundle.getString("notification_msg");
            if (TextUtils.isEmpty(data.message))
                data.message = bundle.getString("notification_message");
            if (TextUtils.isEmpty(data.message))
                data.message = bundle.getString("notify_msg");
            if (TextUtils.isEmpty(data.message))
                data.message = bundle.getString("notify_message");
            if (TextUtils.isEmpty(data.message))
                data.message = bundle.getString("notification_contents");
            if (TextUtils.isEmpty(data.message))
                data.message = bundle.getString("notify_contents");
            if (TextUtils.isEmpty(data.message))
                data.message = bundle.getString("notification_content");
            if (TextUtils.isEmpty(data.message))
                data.message = bundle.getString("notify_content");
            data.link = bundle.getString("notification_link");
            if (TextUtils.isEmpty(data.link))
                data.link = bundle.getString("notify_link");
            if (TextUtils.isEmpty(data.link))
                data.link = bundle.getString("notification_url");
            if (TextUtils.isEmpty(data.link))
                data.link = bundle.getString("notify_url");
            data.image = bundle.getString("notification_image");
            if (TextUtils.isEmpty(data.image))
                data.image = bundle.getString("notify_image");
            if (TextUtils.isEmpty(data.image))
                data.image = bundle.getString("notification_img");
            if (TextUtils.isEmpty(data.image))
                data.image = bundle.getString("notify_img");
            data.ticker = bundle.getString("notification_ticker");
            if (TextUtils.isEmpty(data.ticker))
                data.ticker = bundle.getString("notify_ticker");
            if (TextUtils.isEmpty(data.ticker))
                data.ticker = bundle.getString("notification_ticker");
            if (TextUtils.isEmpty(data.ticker))
                data.ticker = bundle.getString("notify_ticker");
            // Boolean aliases chain on the default: the next key is read only while the value is
            // still true, so the first alias that yields false wins. For example, if
            // notification_vibrate is absent (true) and notify_vibrate is false, the result is
            // false and notification_vib is never read.
            data.vibrate = BundleUtil.getBoolean(bundle, "notification_vibrate", true);
            if(data.vibrate)
                data.vibrate = BundleUtil.getBoolean(bundle, "notify_vibrate", true);
            if(data.vibrate)
                data.vibrate = BundleUtil.getBoolean(bundle, "notification_vib", true);
            if(data.vibrate)
                data.vibrate = BundleUtil.getBoolean(bundle, "notify_vib", true);
            // Ongoing is the reverse of vibrate: it defaults to false and the first alias that
            // yields true wins.
            data.ongoing = BundleUtil.getBoolean(bundle, "notification_ongoing", false);
            if(!data.ongoing)
                data.ongoing = BundleUtil.getBoolean(bundle, "notify_ongoing", false);
            data.id = BundleUtil.getInt(bundle, "notification_id", 0);
            if(data.id == 0)
                data.id = BundleUtil.getInt(bundle, "notify_id", 0);
            // Badge chains like vibrate: any consulted alias that yields false turns it off for
            // good.
            data.badge = BundleUtil.getBoolean(bundle, "notification_badge", true);
            if(data.badge)
                data.badge = BundleUtil.getBoolean(bundle, "notify_badge", true);
            data.reserve = bundle.getString("notification_reserve");
            if (TextUtils.isEmpty(data.reserve))
                data.reserve = bundle.getString("notify_reserve");
            if (TextUtils.isEmpty(data.reserve))
                data.reserve = bundle.getString("notification_reserve_time");
            if (TextUtils.isEmpty(data.reserve))
                data.reserve = bundle.getString("notify_reserve_time");
            // Note that the alias here is reserve_cancel, not notify_cancel.
            data.cancel = BundleUtil.getBoolean(bundle, "notification_cancel", false);
            if(!data.cancel)
                data.cancel = BundleUtil.getBoolean(bundle, "reserve_cancel", false);
            data.icon = bundle.getString("notification_icon");
            if (TextUtils.isEmpty(data.icon))
                data.icon = bundle.getString("notify_icon");
            if (TextUtils.isEmpty(data.icon))
                data.icon = bundle.getString("push_icon");

            data.expandedMessage = bundle.getString("expanded_message");
            if (TextUtils.isEmpty(data.expandedMessage))
                data.expandedMessage = bundle.getString("expanded_msg");
            if (TextUtils.isEmpty(data.expandedMessage))
                data.expandedMessage = bundle.getString("expand_message");
            if (TextUtils.isEmpty(data.expandedMessage))
                data.expandedMessage = bundle.getString("expand_msg");

            data.lowVersionMessage = bundle.getString("low_version_message");
            if (TextUtils.isEmpty(data.lowVersionMessage))
                data.lowVersionMessage = bundle.getString("low_version_msg");
            if (TextUtils.isEmpty(data.lowVersionMessage))
                data.lowVersionMessage = bundle.getString("low_ver_msg");
            if (TextUtils.isEmpty(data.lowVersionMessage))
                data.lowVersionMessage = bundle.getString("low_ver_message");

            // Each list counts as missing when it is null or empty, so the next alias is tried.
            // Only the button list decides how many actions exist.
            ArrayList<String> buttons = BundleUtil.getStringArrayList(bundle, "action_button");
            if (buttons == null || buttons.size() == 0)
                buttons = BundleUtil.getStringArrayList(bundle, "action_buttons");
            if (buttons == null || buttons.size() == 0)
                buttons = BundleUtil.getStringArrayList(bundle, "action_button_list");
            if (buttons == null || buttons.size() == 0)
                buttons = BundleUtil.getStringArrayList(bundle, "action_button_arr");

            ArrayList<String> icons = BundleUtil.getStringArrayList(bundle, "action_icon");
            if (icons == null || icons.size() == 0)
                icons = BundleUtil.getStringArrayList(bundle, "action_icons");
            if (icons == null || icons.size() == 0)
                icons = BundleUtil.getStringArrayList(bundle, "action_icon_list");
            if (icons == null || icons.size() == 0)
                icons = BundleUtil.getStringArrayList(bundle, "action_icon_arr");

            ArrayList<String> actions = BundleUtil.getStringArrayList(bundle, "action");
            if (actions == null || actions.size() == 0)
                actions = BundleUtil.getStringArrayList(bundle, "actions");
            if (actions == null || actions.size() == 0)
                actions = BundleUtil.getStringArrayList(bundle, "action_list");
            if (actions == null || actions.size() == 0)
                actions = BundleUtil.getStringArrayList(bundle, "action_arr");

            ArrayList<String> data_arr = BundleUtil.getStringArrayList(bundle, "action_data");
            if (data_arr == null || data_arr.size() == 0)
                data_arr = BundleUtil.getStringArrayList(bundle, "action_data_list");
            if (data_arr == null || data_arr.size() == 0)
                data_arr = BundleUtil.getStringArrayList(bundle, "action_data_arr");

            ArrayList<String> classes = BundleUtil.getStringArrayList(bundle, "action_class");
            if (classes == null || classes.size() == 0)
                classes = BundleUtil.getStringArrayList(bundle, "action_classes");
            if (classes == null || classes.size() == 0)
                classes = BundleUtil.getStringArrayList(bundle, "action_class_name");
            if (classes == null || classes.size() == 0)
                classes = BundleUtil.getStringArrayList(bundle, "action_class_names");
            if (classes == null || classes.size() == 0)
                classes = BundleUtil.getStringArrayList(bundle, "action_class_arr");
            if (classes == null || classes.size() == 0)
                classes = BundleUtil.getStringArrayList(bundle, "action_class_list");

            // The actions are zipped by index against the button list. For example, buttons [A,
            // B], icons [x] and actions [open, share] give A(icon x, action open) and B(icon null,
            // action share). Extra entries in the other lists beyond the button count are ignored.
            if (buttons != null && buttons.size() > 0) {
                data.actions = new ArrayList<>();
                for (int i = 0; i < buttons.size(); i++) {
                    Action act = new Action();
                    act.button = buttons.get(i);
                    if (icons != null && icons.size() > i) {
                        act.icon = icons.get(i);
                    }
                    if (actions != null && actions.size() > i) {
                        act.action = actions.get(i);
                    }
                    if (data_arr != null && data_arr.size() > i) {
                        act.data = data_arr.get(i);
                    }
                    if (classes != null && classes.size() > i) {
                        act.className = classes.get(i);
                    }
                    data.actions.add(act);
                }
            }

            //기타 호환성 처리 전용 누락이면 전용

            if(!notifyOnly) {
                // These fallbacks run after the prefixed aliases and before the defaults, so a
                // prefixed key always takes precedence over a generic one such as title or
                // message.
                if (TextUtils.isEmpty(data.title))
                    data.title = bundle.getString("title");
                if (TextUtils.isEmpty(data.title))
                    data.title = bundle.getString("subject");
                if (TextUtils.isEmpty(data.message))
                    data.message = bundle.getString("contents");
                if (TextUtils.isEmpty(data.message))
                    data.message = bundle.getString("content");
                if (TextUtils.isEmpty(data.message))
                    data.message = bundle.getString("message");
                if (TextUtils.isEmpty(data.message))
                    data.message = bundle.getString("msg");
                if (TextUtils.isEmpty(data.link))
                    data.link = bundle.getString("link");
                if (TextUtils.isEmpty(data.link))
                    data.link = bundle.getString("url");
                if (TextUtils.isEmpty(data.image))
                    data.image = bundle.getString("image");
                if (TextUtils.isEmpty(data.image))
                    data.image = bundle.getString("img");
                if (TextUtils.isEmpty(data.ticker))
                    data.ticker = bundle.getString("ticker");
                // The generic boolean keys follow the same chaining as the prefixed ones: vibrate
                // and badge can only be turned off here, and ongoing and cancel can only be turned
                // on.
                if (data.vibrate)
                    data.vibrate = BundleUtil.getBoolean(bundle, "vibrate", true);
                if (data.vibrate)
                    data.vibrate = BundleUtil.getBoolean(bundle, "vib", true);
                if (!data.ongoing)
                    data.ongoing = BundleUtil.getBoolean(bundle, "ongoing", false);
                if (data.badge)
                    data.badge = BundleUtil.getBoolean(bundle, "badge", true);
                if (TextUtils.isEmpty(data.reserve))
                    data.reserve = bundle.getString("reserve");
                if (TextUtils.isEmpty(data.reserve))
                    data.reserve = bundle.getString("reserve_time");
                if (!data.cancel)
                    data.cancel = BundleUtil.getBoolean(bundle, "cancel", false);
                if (TextUtils.isEmpty(data.icon))
                    data.icon = bundle.getString("icon");
            }


            //머가 없어도 디폴트 밸류가 들어가도록
            if(TextUtils.isEmpty(data.title))
                data.title = HaUtil.getAppName(context == null ? HungryAppSdk.getGlobalApplicationContext() : context);

            // Ticker falls back to the final message, which may itself still be null if no message
            // key was found.
            if(TextUtils.isEmpty(data.ticker))
                data.ticker = data.message;

            // The title is never empty at this point, provided the app name lookup returns a
            // non-empty name.
            return data;
        }
        return null;
    }

    /**
     * Removes the reserve and cancel keys under both the prefixed and the generic aliases, so that
     * a later valueOf on the same Intent finds no reserve time or cancel flag. The intent must not
     * be null.
     */
    public static void removeReserveExtra(Intent intent){
        intent.removeExtra("notification_reserve");
        intent.removeExtra("notify_reserve");
        intent.removeExtra("notification_reserve_time");
        intent.removeExtra("notify_reserve_time");
        intent.removeExtra("reserve");
        intent.removeExtra("reserve_time");
        intent.removeExtra("cancel");
        intent.removeExtra("reserve_cancel");
        intent.removeExtra("notification_cancel");
    }

    /**
     * Writes one key per field, each of which valueOf reads, so feeding the result back into
     * valueOf restores the strings written here, the id, badge, vibrate and cancel, and the
     * actions. Null fields are still put, so reading them back falls through to the later aliases.
     */
    public Bundle toBundle(){
        Bundle b = new Bundle();
        b.putString("notification_title", title);
        b.putString("notification_message", message);
        b.putString("notification_link", link);
        b.putString("notification_image", image);
        b.putString("notification_ticker", ticker);
        b.putString("notification_reserve", reserve);
        b.putString("notification_icon", icon);
        // Writing zero here makes valueOf go on to try notify_id when the bundle is read again.
        b.putInt("notification_id", id);
        b.putBoolean("notification_badge", badge);
        b.putBoolean("notification_vibrate", vibrate);
        b.putBoolean("notification_cancel", cancel);

        b.putString("expanded_message", expandedMessage);
        b.putString("low_version_message", lowVersionMessage);


        // The action lists are written only when there is at least one action. Otherwise the
        // bundle has no action keys and valueOf leaves actions null.
        if(actions!=null && actions.size()>0){
            // Five parallel lists keyed by the first alias valueOf reads for each. Every action
            // adds one entry to each list, null included, so all five stay the same length and
            // index i still refers to the same button when read back.
            HashMap<String, ArrayList<String>> sList = new HashMap<>();
            sList.put("action_button", new ArrayList<>());
            sList.put("action_icon", new ArrayList<>());
            sList.put("action", new ArrayList<>());
            sList.put("action_data", new ArrayList<>());
            sList.put("action_class", new ArrayList<>());

            for(Action a : actions){
                sList.get("action_button").add(a.button);
                sList.get("action_icon").add(a.icon);
                sList.get("action").add(a.action);
                sList.get("action_data").add(a.data);
                sList.get("action_class").add(a.className);
            }

            // The HashMap iteration order does not matter, because each list goes under its own
            // distinct key.
            for(String s : sList.keySet()){
                b.putStringArrayList(s, sList.get(s));
            }
        }


        return b;
    }

    /**
     * The Intent has no action or component set; it only carries the extras from toBundle, for a
     * caller to address or for valueOf(Context, Intent) to read back.
     */
    public Intent toIntent(){
        Intent i = new Intent();
        i.putExtras(toBundle());
        return i;
    }

}
