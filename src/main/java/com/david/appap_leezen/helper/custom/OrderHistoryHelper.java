/*
 * Filters order history entries, each a string map, by the chosen states. An empty selection
 * returns the given list itself, not a copy. Otherwise results are grouped in option order, and a
 * repeated option adds its matches again.
 */
package com.david.appap_leezen.helper.custom;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 處理歷史訂單資料
 */

public class OrderHistoryHelper {

    public static ArrayList<HashMap<String, String>> searchOrderList(ArrayList<HashMap<String, String>> fullOrderList,
                                                                     String[] orderStateOptions){

        ArrayList<HashMap<String, String>> orderListData = new ArrayList<>();

        //狀態0-目前所有的訂單顯示
        if (orderStateOptions.length == 0){
            orderListData = fullOrderList;
            return orderListData;
        } else if (orderStateOptions.length > 0){
            //訂單狀態
            for (int index=0; index < orderStateOptions.length; index++){
                String current_state = orderStateOptions[index];
                for (HashMap<String, String> hashMap : fullOrderList){
                    // Every entry must have current_state, since equals is called on it.
                    if (hashMap.get("current_state").equals(current_state)){
                        if (current_state.equals("CREATED")){
                            //CREATED 只顯示已付款的訂單
                            String paid = hashMap.get("paid") != null && !hashMap.get("paid").equals("false") ? "true" : "false";
                            if (paid.equals("true")) orderListData.add(hashMap);
                        } else {
                            //狀態1-顯示訂單狀況
                            orderListData.add(hashMap);
                        }
                    }
                }
            }
        }

        return orderListData;
    }

}
