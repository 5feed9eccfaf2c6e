package com.syleza.sdk;

import android.content.Context;

/**
 * The object that QG hands to a campaign's WebView as aiqMobileSdk.
 */
public class JsBridge {
    private final Context context;

    public JsBridge(Context context) {
        this.context = context;
    }
}
