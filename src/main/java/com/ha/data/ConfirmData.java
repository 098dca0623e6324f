/*
 * Turns a Bundle of extras into the texts and links of a two-button confirmation dialog. Each
 * field is read from a fixed chain of keys in priority order, and a later key is consulted only
 * while the field is still null or empty. Keys starting with confirm_ are tried first, then bare
 * keys such as title or ok unless exact checking is asked for. A missing title then becomes the
 * application name and missing button labels get Korean defaults, while the three link fields stay
 * null when no key supplies them.
 */
package com.ha.data;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.ha.HungryAppSdk;
import com.ha.util.HaUtil;

public class ConfirmData {

    public String title;
    public String message;
    public String yes;
    public String no;
    /**
     * Targets for the yes, no and cancel actions; unlike the labels they get no default, so each
     * may be null on return.
     */
    public String yesLink;
    public String noLink;
    public String cancelLink;
    
    /**
     * Convenience form that also accepts the bare, unprefixed keys, the same as passing false for
     * isExactCheck.
     */
    public static ConfirmData valueOf(Context context, Bundle bundle) {
        return valueOf(context, bundle, false);
    }
    
    public static ConfirmData valueOf(Context context, Bundle bundle
            , boolean isExactCheck) {
        // A missing bundle yields null rather than an object filled with defaults, so the result
        // must be checked.
        if (bundle == null)
            return null;
        
        ConfirmData confirm = new ConfirmData();
        
        // check with prefix
        confirm.title = bundle.getString("confirm_title");
        // TextUtils.isEmpty is true for both null and "", so a key present with an empty string
        // falls through to the next alternative just like an absent key.
        if (TextUtils.isEmpty(confirm.title))
            confirm.title = bundle.getString("confirm_subject");
        
        confirm.message = bundle.getString("confirm_msg");
        if (TextUtils.isEmpty(confirm.message))
            confirm.message = bundle.getString("confirm_message");
        if (TextUtils.isEmpty(confirm.message))
            confirm.message = bundle.getString("confirm_content");
        if (TextUtils.isEmpty(confirm.message))
            confirm.message = bundle.getString("confirm_contents");
        // The bare key confirm is the last prefixed alternative for the message; for example,
        // extras holding only confirm="Delete?" give message "Delete?".
        if (TextUtils.isEmpty(confirm.message))
            confirm.message = bundle.getString("confirm");
        
        confirm.yes = bundle.getString("confirm_yes");
        if (TextUtils.isEmpty(confirm.yes))
            confirm.yes = bundle.getString("confirm_ok");
        if (TextUtils.isEmpty(confirm.yes))
            confirm.yes = bundle.getString("confirm_yes_text");
        if (TextUtils.isEmpty(confirm.yes))
            confirm.yes = bundle.getString("confirm_ok_text");
        if (TextUtils.isEmpty(confirm.yes))
            confirm.yes = bundle.getString("confirm_yes_button");
        if (TextUtils.isEmpty(confirm.yes))
            confirm.yes = bundle.getString("confirm_ok_button");
        
        confirm.yesLink = bundle.getString("confirm_yes_link");
        if (TextUtils.isEmpty(confirm.yesLink))
            confirm.yesLink = bundle.getString("confirm_ok_link");
        if (TextUtils.isEmpty(confirm.yesLink))
            confirm.yesLink = bundle.getString("confirm_yes_url");
        if (TextUtils.isEmpty(confirm.yesLink))
            confirm.yesLink = bundle.getString("confirm_ok_url");
        
        confirm.no = bundle.getString("confirm_no");
        if (TextUtils.isEmpty(confirm.no))
            confirm.no = bundle.getString("confirm_no_text");
        if (TextUtils.isEmpty(confirm.no))
            confirm.no = bundle.getString("confirm_no_button");
        
        confirm.noLink = bundle.getString("confirm_no_link");
        if (TextUtils.isEmpty(confirm.noLink))
            confirm.noLink = bundle.getString("confirm_no_url");
        
        confirm.cancelLink = bundle.getString("confirm_cancel_link");
        if (TextUtils.isEmpty(confirm.cancelLink))
            confirm.cancelLink = bundle.getString("confirm_cancel_url");
        if (TextUtils.isEmpty(confirm.cancelLink))
            confirm.cancelLink = bundle.getString("confirm_ignore_link");
        if (TextUtils.isEmpty(confirm.cancelLink))
            confirm.cancelLink = bundle.getString("confirm_ignore_url");
        
        // check rough
        if (!isExactCheck) {
            // Reached only when isExactCheck is false, and each check runs only while the field is
            // still empty, so a confirm_ key always beats its bare counterpart. Example: extras
            // {confirm_title="A", title="B", ok="Go"} give title "A" and yes "Go", whereas with
            // exact checking yes would fall back to the default label.
            if (TextUtils.isEmpty(confirm.title))
                confirm.title = bundle.getString("title");
            if (TextUtils.isEmpty(confirm.title))
                confirm.title = bundle.getString("subject");
            
            if (TextUtils.isEmpty(confirm.message))
                confirm.message = bundle.getString("contents");
            if (TextUtils.isEmpty(confirm.message))
                confirm.message = bundle.getString("content");
            if (TextUtils.isEmpty(confirm.message))
                confirm.message = bundle.getString("message");
            if (TextUtils.isEmpty(confirm.message))
                confirm.message = bundle.getString("msg");
            
            if (TextUtils.isEmpty(confirm.yes))
                confirm.yes = bundle.getString("yes");
            if (TextUtils.isEmpty(confirm.yes))
                confirm.yes = bundle.getString("yes_text");
            if (TextUtils.isEmpty(confirm.yes))
                confirm.yes = bundle.getString("ok");
            if (TextUtils.isEmpty(confirm.yes))
                confirm.yes = bundle.getString("ok_text");
            
            if (TextUtils.isEmpty(confirm.yesLink))
                confirm.yesLink = bundle.getString("yes_link");
            if (TextUtils.isEmpty(confirm.yesLink))
                confirm.yesLink = bundle.getString("yes_url");
            
            if (TextUtils.isEmpty(confirm.no))
                confirm.no = bundle.getString("no");
            if (TextUtils.isEmpty(confirm.no))
                confirm.no = bundle.getString("no_text");
            
            if (TextUtils.isEmpty(confirm.noLink))
                confirm.noLink = bundle.getString("no_link");
            if (TextUtils.isEmpty(confirm.noLink))
                confirm.noLink = bundle.getString("no_url");
            
            if (TextUtils.isEmpty(confirm.cancelLink))
                confirm.cancelLink = bundle.getString("cancel_url");
            if (TextUtils.isEmpty(confirm.cancelLink))
                confirm.cancelLink = bundle.getString("cancel_link");
            if (TextUtils.isEmpty(confirm.cancelLink))
                confirm.cancelLink = bundle.getString("ignore_url");
            if (TextUtils.isEmpty(confirm.cancelLink))
                confirm.cancelLink = bundle.getString("ignore_link");
        }
        
        // The title falls back to the app name, looked up through the passed context or, when that
        // is null, the SDK's global application context.
        if (TextUtils.isEmpty(confirm.title)) {
            if (context == null)
                context = HungryAppSdk.getGlobalApplicationContext();
            confirm.title = HaUtil.getAppName(context);
        }
        
        // Both button labels end up non-empty: the Korean words for OK and Cancel are used when no
        // key supplied a label.
        if (TextUtils.isEmpty(confirm.yes))
            confirm.yes = "확인";
        
        if (TextUtils.isEmpty(confirm.no))
            confirm.no = "취소";
        
        return confirm;
    }
}
