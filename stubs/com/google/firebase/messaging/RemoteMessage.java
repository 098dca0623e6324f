// Stand-in for Firebase Cloud Messaging's RemoteMessage (com.google.firebase:firebase-messaging), which no
// registry here serves: a push message's data map, turned into an Intent whose string extras are that map.
package com.google.firebase.messaging;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = data == null ? new HashMap<String, String>() : data;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Intent toIntent() {
        Intent intent = new Intent();
        for (Map.Entry<String, String> entry : data.entrySet()) {
            intent.putExtra(entry.getKey(), entry.getValue());
        }
        return intent;
    }
}
