package com.syleza.sdk;

import android.content.Context;

/**
 * The object that QG hands to a campaign's WebView as aiqMobileSdk.
 */
public class JsBridge {

    public JsBridge(Context context) {
    }
}
