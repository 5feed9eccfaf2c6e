package com.syleza.sdk;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Stored notifications, kept as one JSON array in the SDK preferences.
 */
class NotificationStore {
    private static final String KEY = "storedNotifications";

    static String getString(Context context) {
        return Utility.getStringPreference(context, KEY, "[]");
    }

    /**
     * An unreadable store gives an empty array.
     */
    static JSONArray getAll(Context context) {
        try {
            return new JSONArray(getString(context));
        } catch (JSONException e) {
            Utility.logFormatted(LogLevel.DEBUG, "NotificationStore", "JSONException: %s", e);
            return new JSONArray();
        }
    }

    static void deleteAll(Context context) {
        Utility.removePreference(context, KEY);
    }

    /**
     * An index outside the array leaves the store as it is.
     */
    static void deleteAt(Context context, int index) {
        JSONArray notifications = getAll(context);
        notifications.remove(index);
        Utility.setStringPreference(KEY, notifications.toString(), context);
    }
}
