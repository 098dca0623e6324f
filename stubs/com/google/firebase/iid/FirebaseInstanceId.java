// Stand-in for Firebase Instance ID (com.google.firebase:firebase-iid), which needs Google's servers and a
// configured FirebaseApp. It makes a random token for this process, kept until deleteInstanceId(); the
// result comes as a real Task from play-services-tasks.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private String token;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized Task<InstanceIdResult> getInstanceId() {
        if (token == null) {
            token = UUID.randomUUID().toString();
        }
        final String current = token;
        return Tasks.forResult((InstanceIdResult) () -> current);
    }

    public synchronized void deleteInstanceId() throws IOException {
        token = null;
    }
}
