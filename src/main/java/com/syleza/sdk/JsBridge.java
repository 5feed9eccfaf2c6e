package com.syleza.sdk;

import android.content.Context;
import android.webkit.JavascriptInterface;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lets a web page log events, as aiqMobileSdk.logEvent(name, parametersJson).
 */
public class JsBridge {
    private final Context context;

    public JsBridge(Context context) {
        this.context = context;
    }

    @JavascriptInterface
    public void logEvent(String eventName, String parametersJson) {
        try {
            QG.getInstance(context).logEvent(eventName, new JSONObject(parametersJson));
        } catch (JSONException e) {
            Utility.logFormatted(LogLevel.DEVELOPER_ERRORS, "DEVELOPER_ERROR", "Invalid event parameters: %s", e);
        }
    }
}
