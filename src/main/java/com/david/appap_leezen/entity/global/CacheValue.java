/*
 * Application subclass that keeps mutable session state in memory while the app runs: the auth
 * key, the selected store's details, date ranges for order and point history, the current order
 * cache, terms, store options and a table order URI. Most fields are public and some also have
 * getters and setters, so both routes read and write the same value; nothing here persists it.
 */
package com.david.appap_leezen.entity.global;

import android.app.Application;
import android.net.Uri;

import com.david.appap_leezen.entity.dto.OrderCacheDto;
import com.david.appap_leezen.entity.dto.TermsDto;
import com.david.appap_leezen.helper.custom.HistoryDateHelper;

import java.util.HashMap;

public class CacheValue extends Application {

    /*AuthKey*/
    public String authKey = "";

    public HashMap<String, String> selOrderStoreInfoMap;

    public HashMap<String, String> getSelOrderStoreInfoMap() {
        return selOrderStoreInfoMap;
    }

    public void setSelOrderStoreInfoMap(HashMap<String, String> selOrderStoreInfoMap) {
        this.selOrderStoreInfoMap = selOrderStoreInfoMap;
    }

    public HistoryDateHelper.HistoryDateDto orderHistoryDateDto;
    public HistoryDateHelper.HistoryDateDto pointHistoryDateDto;

    /**
     * Static, so a single array is shared by every instance, and its elements can still be
     * reassigned.
     */
    public static String[] areaArray = new String[]{"NORTH", "CENTREL", "SOUTH", "EAST", "OUTLYING_ISLAND"};

    public OrderCacheDto orderCacheDto;

    public TermsDto termsDto;

    public HashMap<String,String> storeBaseOption;

    public boolean loadStoreTime = false;

    /**
     * Returns an empty string instead of null, so callers still get a usable value after
     * setAuthKey(null).
     */
    public String getAuthKey() {
        return authKey==null?"":authKey;
    }

    public void setAuthKey(String authKey) {
        this.authKey = authKey;
    }

    public OrderCacheDto getOrderCacheDto() {
        return orderCacheDto;
    }

    public void setOrderCacheDto(OrderCacheDto orderCacheDto) {
        this.orderCacheDto = orderCacheDto;
    }

    public Uri tableOrderUri = null;
}
