package com.syleza.sdk;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

/**
 * Background work of the SDK. The action "get_user_details" logs the device and app facts as user
 * details; other actions (the in-app fetch "fdfqs", the first exit push "QG") have no handler in
 * this SDK and are only logged.
 */
public class NotificationJobIntentService extends JobIntentService {
    private static final int JOB_ID = 73635610;

    static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, NotificationJobIntentService.class, JOB_ID, work);
    }

    static void enqueue(Context context, Intent work) {
        enqueueWork(context, work);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        if ("get_user_details".equals(intent.getAction())) {
            QG.getInstance(this).logUserDetails(Utility.buildUserDetails(this));
        } else {
            Utility.logInfo(LogLevel.DEBUG, "NotificationJobIntentService", "not handled: " + intent.getAction());
        }
    }
}
