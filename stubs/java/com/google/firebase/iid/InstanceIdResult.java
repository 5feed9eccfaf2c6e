// Stand-in for com.google.firebase.iid.InstanceIdResult (firebase-iid, removed from firebase-messaging 22).
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
