/*
 * Wraps one shared OkHttpClient for the screens. Helper methods build a URL, a body and a Request,
 * optionally with extra headers, and Builder.start() sends that request asynchronously. start
 * reports the request to the listener first. It then posts either the failure message, or the
 * response with its whole body text, to the main thread through a Handler.
 */
package com.david.appap_leezen.utill.okhttp;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * OkHttp requests of the screens: build the request with the helpers, then send it with
 * Builder.start(), which answers through OnClientListener on the main thread.
 */
public class HttpDataClient {

    /**
     * Media type used by createJsonRequestBody, so JSON bodies carry the UTF-8 charset in their
     * Content-Type.
     */
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    /**
     * A single client shared by every call and every Builder.
     */
    private static final OkHttpClient client = new OkHttpClient();

    public enum ClintType {
        GET, POST, PATCH, DELETE
    }

    /**
     * url with every entry of params added as an encoded query parameter.
     */
    public String createGetParamURL(String url, HashMap<String, String> params) {
        // HttpUrl.get throws IllegalArgumentException when url is not a valid http or https URL.
        HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
        // addQueryParameter percent-encodes each value, so a key q with the value "a b" is added
        // as q=a%20b. Parameters follow HashMap iteration order, not the order they were put in.
        for (String key : params.keySet()) {
            builder.addQueryParameter(key, params.get(key));
        }
        return builder.build().toString();
    }

    public RequestBody createJsonRequestBody(String json) {
        return RequestBody.create(json, JSON);
    }

    public RequestBody createFormEncodedRequestBody(FormBody body) {
        return body;
    }

    /**
     * A GET never carries a body; DELETE may go with or without one.
     */
    public Request setRequestBuilder(ClintType type, RequestBody body, String url) {
        // OkHttp rejects a POST or PATCH with a null body, so those two types must be given one.
        return new Request.Builder()
                .url(url)
                .method(type.name(), type == ClintType.GET ? null : body)
                .build();
    }

    public Request addRequestMultiExtraHeader(Request request, HashMap<String, String> headers) {
        Request.Builder builder = request.newBuilder();
        for (String key : headers.keySet()) {
            // header replaces any earlier value of the same name, so each key ends up with exactly
            // one value.
            builder.header(key, headers.get(key));
        }
        return builder.build();
    }

    /**
     * start needs both a request and a listener to be set. The tag may stay null and is simply
     * passed through to the listener.
     */
    public static class Builder {
        private Request request;
        private OnClientListener onClientListener;
        private String tag;

        public Builder setRequest(Request request) {
            this.request = request;
            return this;
        }

        public Builder setOnClientListener(OnClientListener onClientListener) {
            this.onClientListener = onClientListener;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public void start() {
            final Handler handler = new Handler(Looper.getMainLooper());
            // Copied into final locals so the callbacks use this call's values even if the
            // builder's setters run again.
            final OnClientListener listener = onClientListener;
            final String requestTag = tag;
            // Runs on the calling thread before the request is enqueued, unlike the other two
            // callbacks.
            listener.getRequest(requestTag, request.toString());
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    final String message = e.toString();
                    handler.post(() -> listener.onFailure(message));
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        // The body is read here on OkHttp's thread because it can be read only
                        // once. The listener gets the text, plus the response for its status and
                        // headers.
                        final String body = response.body().string();
                        handler.post(() -> listener.onResponse(response, requestTag, body));
                    } catch (IOException e) {
                        // A read error is reported like a transport failure, through the same
                        // main-thread post.
                        onFailure(call, e);
                    }
                }
            });
        }
    }
}
