package com.syleza.sdk.init;

import android.content.Context;

/**
 * Keeps the application context, so the SDK never holds on to an Activity.
 */
public class ContextInitializer {
    private static Context applicationContext;

    public static void initialize(Context context) {
        applicationContext = context.getApplicationContext();
    }
}
