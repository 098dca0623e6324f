/*
 * Parses Bundle extras into a one-button dialog with the same key-chain approach as the
 * confirmation data: title, message, button label, link and cancel link. Keys prefixed with
 * dialog_ are tried first and, unless exact checking is requested, bare keys afterwards. The title
 * defaults to the app name and the button label to a Korean OK, while link and cancelLink remain
 * null if no key sets them.
 */
package com.ha.data;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.ha.HungryAppSdk;
import com.ha.util.HaUtil;

public class DialogData {

    public String title;
    public String message;
    public String button;
    /**
     * link and cancelLink receive no default, so either may be null on return.
     */
    public String link;
    public String cancelLink;
    
    /**
     * Uses rough matching, letting bare keys such as url fill fields the dialog_ keys left empty.
     */
    public static DialogData valueOf(Context context, Bundle bundle) {
        return valueOf(context, bundle, false);
    }
    
    public static DialogData valueOf(Context context, Bundle bundle
            , boolean isExactCheck) {
        // A null bundle returns null, not a dialog with default texts.
        if (bundle == null)
            return null;
        
        DialogData dialog = new DialogData();
        
        // check with prefix
        dialog.title = bundle.getString("dialog_title");
        if (TextUtils.isEmpty(dialog.title))
            dialog.title = bundle.getString("dialog_subject");
        
        dialog.message = bundle.getString("dialog_msg");
        if (TextUtils.isEmpty(dialog.message))
            dialog.message = bundle.getString("dialog_message");
        if (TextUtils.isEmpty(dialog.message))
            dialog.message = bundle.getString("dialog_content");
        if (TextUtils.isEmpty(dialog.message))
            dialog.message = bundle.getString("dialog_contents");
        // The bare dialog key is tried last for the message, after all dialog_-prefixed variants.
        if (TextUtils.isEmpty(dialog.message))
            dialog.message = bundle.getString("dialog");
        
        dialog.button = bundle.getString("dialog_button");
        if (TextUtils.isEmpty(dialog.button))
            dialog.button = bundle.getString("dialog_ok");
        if (TextUtils.isEmpty(dialog.button))
            dialog.button = bundle.getString("dialog_button_text");
        if (TextUtils.isEmpty(dialog.button))
            dialog.button = bundle.getString("dialog_ok_text");
        
        dialog.link = bundle.getString("dialog_link");
        if (TextUtils.isEmpty(dialog.link))
            dialog.link = bundle.getString("dialog_url");
        
        dialog.cancelLink = bundle.getString("dialog_cancel_link");
        if (TextUtils.isEmpty(dialog.cancelLink))
            dialog.cancelLink = bundle.getString("dialog_cancel_url");
        if (TextUtils.isEmpty(dialog.cancelLink))
            dialog.cancelLink = bundle.getString("dialog_ignore_link");
        if (TextUtils.isEmpty(dialog.cancelLink))
            dialog.cancelLink = bundle.getString("dialog_ignore_url");
        
        // check rough
        if (!isExactCheck) {
            // Skipped entirely when isExactCheck is true. For extras {url="x", dialog_url="y"} the
            // link is "y", because the prefixed key already filled it and this block only fills
            // empty fields.
            if (TextUtils.isEmpty(dialog.title))
                dialog.title = bundle.getString("title");
            if (TextUtils.isEmpty(dialog.title))
                dialog.title = bundle.getString("subject");
            
            if (TextUtils.isEmpty(dialog.message))
                dialog.message = bundle.getString("contents");
            if (TextUtils.isEmpty(dialog.message))
                dialog.message = bundle.getString("content");
            if (TextUtils.isEmpty(dialog.message))
                dialog.message = bundle.getString("message");
            if (TextUtils.isEmpty(dialog.message))
                dialog.message = bundle.getString("msg");
            
            if (TextUtils.isEmpty(dialog.button))
                dialog.button = bundle.getString("button");
            if (TextUtils.isEmpty(dialog.button))
                dialog.button = bundle.getString("button_text");
            if (TextUtils.isEmpty(dialog.button))
                dialog.button = bundle.getString("ok");
            if (TextUtils.isEmpty(dialog.button))
                dialog.button = bundle.getString("ok_text");
            
            if (TextUtils.isEmpty(dialog.link))
                dialog.link = bundle.getString("link");
            if (TextUtils.isEmpty(dialog.link))
                dialog.link = bundle.getString("url");
            
            if (TextUtils.isEmpty(dialog.cancelLink))
                dialog.cancelLink = bundle.getString("cancel_url");
            if (TextUtils.isEmpty(dialog.cancelLink))
                dialog.cancelLink = bundle.getString("cancel_link");
            if (TextUtils.isEmpty(dialog.cancelLink))
                dialog.cancelLink = bundle.getString("ignore_url");
            if (TextUtils.isEmpty(dialog.cancelLink))
                dialog.cancelLink = bundle.getString("ignore_link");
        }
        
        // Falls back to the app name, using the global application context when no context was
        // passed.
        if (TextUtils.isEmpty(dialog.title)) {
            if (context == null)
                context = HungryAppSdk.getGlobalApplicationContext();
            dialog.title = HaUtil.getAppName(context);
        }
        
        // The single button label is never left empty on return.
        if (TextUtils.isEmpty(dialog.button))
            dialog.button = "확인";
        
        return dialog;
    }
}
