package com.syleza.sdk;

import org.json.JSONArray;

/**
 * Receives the recommendations; an empty array when the fetch failed.
 */
public interface Completion {
    void onComplete(JSONArray result);
}
