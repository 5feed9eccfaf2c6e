package com.syleza.sdk.init;

import android.content.Context;

/**
 * QG's start hands it the context; nothing in this build reads it back.
 */
public class ContextInitializer {

    public static void initialize(Context context) {
    }
}
