// Stand-in for Firebase Instance ID's InstanceIdResult (com.google.firebase:firebase-iid): the token that
// FirebaseInstanceId (also a stand-in) hands out.
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
