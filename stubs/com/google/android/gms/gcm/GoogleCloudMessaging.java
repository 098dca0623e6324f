// Stand-in for Google Cloud Messaging (com.google.android.gms:play-services-gcm), a push service that no
// registry here serves and that Google has shut down. There is no GCM registration to drop, so unregister()
// has nothing to undo.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;

public class GoogleCloudMessaging {

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging();
    }

    public void unregister() throws IOException {
    }
}
