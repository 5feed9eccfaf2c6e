/*
 * Adds a "distance" string to each store map, measured from the user's position to the store's
 * location, and returns the list sorted by it through bubbleSort with flag true. The store maps
 * are changed in place. Stores without coordinates get 99999.0, and a null user position counts as
 * 0,0.
 */
package com.david.appap_leezen.helper.custom;

import com.david.appap_leezen.utill.arraylist.ArrayListFunction;
import com.david.appap_leezen.utill.gps.LoadLocation;
import com.david.appap_leezen.utill.json.JsonToData;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 商店相關處理
 */
public class StoreHelper {

    /**
     * 距離計算
     *
     * @param latLng 使用者位置
     */
    public static ArrayList<HashMap<String, String>> calStoreDistance(ArrayList<HashMap<String, String>> storeList, LatLng latLng) {
        Double mUserLat = 0.0;
        Double mUserLng = 0.0;
        if (latLng != null) {
            mUserLat = latLng.latitude;
            mUserLng = latLng.longitude;
        }
        for (HashMap<String, String> store : storeList) {
            HashMap<String, String> location = new JsonToData().jsonObjectToData(store.get("location"));

            // Missing, empty or "null" values become 0; any other text that is not a number throws
            // NumberFormatException.
            Double lat = getVal(location.get("latitude"));
            Double lon = getVal(location.get("longitude"));

            //沒有座標的商店排在最後
            Double distance;
            if (lon == 0 && lat == 0) {
                distance = 99999.0;
            } else {
                distance = (double) LoadLocation.distance(mUserLat, mUserLng, lat, lon);
            }
            // Stored as text, for example "99999.0" for a store with no coordinates.
            store.put("distance", distance + "");


        }
        ArrayListFunction arrayListFunction = new ArrayListFunction();
        //距離排序
        return arrayListFunction.bubbleSort(storeList, "distance", true);
    }

    //取得值
    private static Double getVal(String value) {
        if (value == null || value.equals("") || value.equals("null")) {
            return Double.valueOf(0);
        } else {
            return Double.valueOf(value);
        }
    }

}
