/*
 * Wraps Android's Geocoder and Location helpers to convert between coordinates and place names and
 * to measure distances. getcity reverse-geocodes a fix to its administrative area, address
 * forward-geocodes free text to a LatLng, and getMyLatLag copies a Location into a LatLng. The two
 * distance methods take coordinates in degrees; distanceBetween returns kilometres and distance
 * returns metres. No state is kept between calls, and each geocoding call is a blocking lookup
 * that asks for at most one result.
 */
package com.david.appap_leezen.utill.gps;

import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.List;
import java.util.Locale;

/**
 * <br>====================================================================================
 * <br> Title: LoadLocation
 * <br> Description: GPS定位與距離計算
 * <br>====================================================================================
 */
public class LoadLocation {

    /**
     * 取得現在地址
     */
    public String getcity(Activity activity, Location loc) {
        // The result is null when loc is null, when the lookup throws or when it finds nothing;
        // otherwise it is the admin area of the first match, which Geocoder can itself leave null.
        List<Address> addList = null;
        String adminArea = null;
        if (loc != null) {
            // Results are requested in Traditional Chinese, so the area name comes back in that
            // language when the service provides it.
            Geocoder gc = new Geocoder(activity, Locale.TRADITIONAL_CHINESE);
            try {
                addList = gc.getFromLocation(loc.getLatitude(), loc.getLongitude(), 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (addList != null && !addList.isEmpty()) {
                Log.i("地址1", String.valueOf(addList.get(0).getAdminArea()));
                adminArea = addList.get(0).getAdminArea();
            }

        }
        return adminArea;
    }

    public LatLng address(Activity activity, String search) {
        try {
            LatLng location = null;
            Geocoder gc = new Geocoder(activity, Locale.getDefault());
            List<Address> lstAddress = gc.getFromLocationName(search, 1);
            // Only the first match is used; an empty list maps to null, and an IOException from
            // the lookup also ends in null.
            location = lstAddress.size() != 0 ? new LatLng(lstAddress.get(0).getLatitude(), lstAddress.get(0).getLongitude()) : null;
            Log.d("經緯度", String.valueOf(location));
            return location;
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /*取得現在位置*/
    public LatLng getMyLatLag(Location loc) throws Exception {
        LatLng lngLat;
        // A null Location gives a null LatLng instead of an exception.
        if (loc != null) {
            double lat = loc.getLatitude();//緯度
            double lng = loc.getLongitude();//經度
            lngLat = new LatLng(lat, lng);
        } else {
            lngLat = null;
        }
        return lngLat;
    }

    /*取得兩個地點之間的公里數*/
    public double distanceBetween(LatLng latlng1, LatLng latlng2) {
        // Location.distanceBetween writes the distance in metres to results[0], and with room for
        // three values also the initial and final bearings to results[1] and results[2].
        float[] results = new float[3];//results為接收回傳值的列表
        Location.distanceBetween(//distanceBetween為計算兩地點之間的實際距離（公尺）
                latlng1.latitude,
                latlng1.longitude,
                latlng2.latitude,
                latlng2.longitude,
                results);
        //回傳值為公尺，公尺除1000為公里，setScale為小數位數,4捨5入
        BigDecimal db = new BigDecimal(results[0] * 0.001).setScale(3, BigDecimal.ROUND_HALF_UP);
        // The value is kilometres with three decimals, e.g. 2500 m gives 2.5.
        Log.d("距離", String.valueOf(db.doubleValue()));
        return db.doubleValue();
    }


    //將經緯度轉為兩點之距離（以公尺為單位）
    public static float distance(double originLatitude, double originLongitude,
                                  double destinationLatitude, double destinationLongitude) {
        //地球半徑(英哩)
        double earthRadius = 3958.75;
        // Haversine formula on a sphere whose radius is given in miles: two points one degree of
        // latitude apart give a c of about 0.01745 rad, about 69.09 miles, and about 111,170 m
        // after conversion.
        double dLat = Math.toRadians(destinationLatitude - originLatitude);
        double dLng = Math.toRadians(destinationLongitude - originLongitude);

        double sindLat = Math.sin(dLat / 2);
        double sindLng = Math.sin(dLng / 2);
        double a = Math.pow(sindLat, 2) + Math.pow(sindLng, 2)
                * Math.cos(Math.toRadians(originLatitude))
                * Math.cos(Math.toRadians(destinationLatitude));
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        double dist = earthRadius * c;

        //1 英哩的公尺數
        int meterConversion = 1609;

        // The miles result is scaled by 1609 metres per mile and narrowed to float.
        return new Float(dist * meterConversion);
    }

}
