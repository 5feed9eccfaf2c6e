package com.david.appap_leezen.utill.okhttp;

import okhttp3.Response;

/**
 * Callbacks of HttpDataClient.Builder.start(), all on the main thread.
 */
public interface OnClientListener {

    /**
     * A transport failure (no connection, timeout...); no HTTP status was received.
     */
    void onFailure(String message);

    /**
     * Every HTTP answer, whatever its status. body is the whole response text ("" when empty).
     */
    void onResponse(Response response, String tag, String body);

    /**
     * The request about to be sent, given with the tag of start().
     */
    void getRequest(String tag, String request);
}
