// Stand-in for com.google.firebase.iid.FirebaseInstanceId (firebase-iid, removed from firebase-messaging 22): Google's token server can't be had, so the token is issued here.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.util.UUID;

/**
 * Issues one random token for this install and keeps it in SharedPreferences, so it stays the
 * same across starts until the app's data is cleared.
 */
public class FirebaseInstanceId {

    private static final String PREFS_NAME = "com.google.firebase.iid";
    private static final String KEY_TOKEN = "token";
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public Task<InstanceIdResult> getInstanceId() {
        final String token = issueToken();
        return Tasks.forResult(new InstanceIdResult() {
            @Override
            public String getToken() {
                return token;
            }
        });
    }

    public String getToken(String authorizedEntity, String scope) throws IOException {
        return issueToken();
    }

    private synchronized String issueToken() {
        SharedPreferences prefs = application().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_TOKEN, token).apply();
        }
        return token;
    }

    // The real class finds its Context through FirebaseApp; here it is the running Application.
    private static Context application() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
