package com.david.appap_leezen.utill.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * JSON text to flat string maps and back. Numbers and booleans become their text, a nested object
 * or array its JSON text, and a JSON null the text "null". Input that is null, empty or not of the
 * expected JSON type gives an empty map or list.
 */
public class JsonToData<T> {

    public HashMap<String, String> jsonObjectToData(String json) {
        HashMap<String, String> map = new HashMap<>();
        if (json == null) {
            return map;
        }
        try {
            map = toMap(new JSONObject(json));
        } catch (JSONException e) {
            // not a JSON object: empty map
        }
        return map;
    }

    public ArrayList<HashMap<String, String>> jsonArrayToArrayList(String json) {
        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        if (json == null) {
            return list;
        }
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                list.add(toMap(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            // not a JSON array of objects: empty list
            list.clear();
        }
        return list;
    }

    public String setMapToJson(HashMap<String, String> map) {
        return new JSONObject(map).toString();
    }

    public String setListToJson(ArrayList<HashMap<String, String>> list) {
        return new JSONArray(list).toString();
    }

    private HashMap<String, String> toMap(JSONObject object) throws JSONException {
        HashMap<String, String> map = new HashMap<>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, String.valueOf(object.get(key)));
        }
        return map;
    }
}
