// Stand-in for com.google.firebase.analytics.FirebaseAnalytics: Google's analytics service can't be had, so the logged events are only kept here.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public class FirebaseAnalytics {

    public static class Param {
        public static final String CONTENT_TYPE = "content_type";
        public static final String ITEM_ID = "item_id";
        public static final String ITEM_NAME = "item_name";
    }

    private static final FirebaseAnalytics instance = new FirebaseAnalytics();

    /** Every logged event, oldest first: its name and a copy of its parameters. */
    public final List<Pair<String, Bundle>> events = new ArrayList<>();

    public static FirebaseAnalytics getInstance(Context context) {
        return instance;
    }

    public synchronized void logEvent(String name, Bundle params) {
        events.add(new Pair<>(name, new Bundle(params)));
    }
}
