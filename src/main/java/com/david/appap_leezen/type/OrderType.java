/*
 * Lists order categories, each carrying a Chinese display label next to its constant name. The
 * static helpers return every constant in declaration order, for example getOrderTypeValues gives
 * the three labels for ALL, SHOPPING and RESTAURANT, which suits a picker.
 */
package com.david.appap_leezen.type;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public enum OrderType {
    ALL("所有訂單"),
    SHOPPING("線上購物訂單"),
    RESTAURANT("餐點訂單");

    private final String value;

    OrderType(String value){
        this.value = value;
    }

    public String getValue(){
        return value;
    }

    public String getName(){
        return name();
    }

    public static List<OrderType> getOrderTypes(){
        // Arrays.asList returns a fixed-size list backed by the array from values(), so adding or
        // removing elements throws.
        return Arrays.asList(OrderType.values());
    }

    public static String[]  getOrderTypeValues(){
        List<String> valueList = new ArrayList<>();
        OrderType[] orderTypes = OrderType.values();
        for (OrderType orderType: orderTypes) {
            valueList.add(orderType.getValue());
        }
        return valueList.toArray(new String[valueList.size()]);
    }
}
