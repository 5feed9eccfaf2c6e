package com.syleza.sdk;

import android.content.Context;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An inbox message. The messages are kept in the SDK preferences as one JSON object from message
 * id to message, each with its "status".
 */
public class AiqInbox {
    public enum Status {
        UNREAD, READ, DELETED
    }

    public interface FetchCallback {
        void onFetched();
    }

    private static final String KEY = "aiqInboxes";
    static Map<String, AiqInbox> inboxes = new LinkedHashMap<>();
    /**
     * At most this many stored messages are loaded.
     */
    static int recordLimit = 100;

    Status status;
    final JSONObject message;

    private AiqInbox(JSONObject message) {
        this.message = message;
        this.status = Status.valueOf(message.optString("status", Status.UNREAD.name()));
    }

    /**
     * Replaces the loaded messages with the stored ones; an unreadable store loads none.
     */
    static void loadInboxes(Context context) {
        Map<String, AiqInbox> loaded = new LinkedHashMap<>();
        try {
            JSONObject stored = new JSONObject(Utility.getStringPreference(context, KEY, "{}"));
            Iterator<String> ids = stored.keys();
            while (ids.hasNext() && loaded.size() < recordLimit) {
                String id = ids.next();
                loaded.put(id, new AiqInbox(stored.getJSONObject(id)));
            }
        } catch (JSONException e) {
            Utility.logFormatted(LogLevel.DEBUG, "AiqInbox", "JSONException in loading inboxes: %s", e);
        }
        inboxes = loaded;
    }

    static void fetchInboxMessages(Context context, FetchCallback callback) {
        loadInboxes(context);
        callback.onFetched();
    }
}
