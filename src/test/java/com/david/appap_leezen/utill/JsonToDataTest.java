package com.david.appap_leezen.utill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.david.appap_leezen.utill.json.JsonToData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JsonToDataTest {

    private final JsonToData<HashMap<String, String>> json = new JsonToData<>();

    @Test
    public void valuesBecomeTextAndNestedValuesJsonText() {
        HashMap<String, String> store = json.jsonObjectToData("{\"id\":\"S1\",\"price\":120,\"rate\":12.5,\"open\":true,"
                + "\"note\":null,\"location\":{\"latitude\":25.04},\"purchase_type\":[\"RESTAURANT\"]}");

        assertEquals("S1", store.get("id"));
        assertEquals("120", store.get("price"));
        assertEquals("12.5", store.get("rate"));
        assertEquals("true", store.get("open"));
        assertEquals("null", store.get("note"));
        assertEquals("25.04", json.jsonObjectToData(store.get("location")).get("latitude"));
        assertEquals("[\"RESTAURANT\"]", store.get("purchase_type"));
    }

    @Test
    public void arrayToListAndBack() {
        ArrayList<HashMap<String, String>> list = json.jsonArrayToArrayList("[{\"id\":\"1\",\"items\":[{\"qty\":2}]},{\"id\":\"2\"}]");

        assertEquals(2, list.size());
        assertEquals("2", list.get(1).get("id"));
        assertEquals("2", json.jsonArrayToArrayList(list.get(0).get("items")).get(0).get("qty"));
        assertEquals(list, json.jsonArrayToArrayList(json.setListToJson(list)));
        assertEquals(list.get(1), json.jsonObjectToData(json.setMapToJson(list.get(1))));
    }

    @Test
    public void badInputGivesEmptyResults() {
        for (String bad : new String[]{null, "", "null", "not json", "[{\"id\":1}]"}) {
            assertTrue(json.jsonObjectToData(bad).isEmpty());
        }
        for (String bad : new String[]{null, "", "null", "not json", "{\"id\":1}", "[1,2]"}) {
            assertTrue(json.jsonArrayToArrayList(bad).isEmpty());
        }
    }
}
