/*
 * Gathers an order's state in one object: the cart and meal lists, store and ticket maps, member
 * details, payment, invoice carrier and point figures. Lists and maps start null. Strings start
 * empty, except orderRemark and orderTime, which start null.
 */
package com.david.appap_leezen.entity.dto;

import com.david.appap_leezen.helper.custom.OrderHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class OrderCacheDto {
    public ArrayList<OrderHelper.CartDto> cacheMealList;
    public ArrayList<HashMap<String, String>> mealList;
    public HashMap<String, String> storeMap, selTicketDataMap;
    public String memberName = "";
    public String memberPhone = "";
    public String takeMealType = "";
    public String payments = "";
    public String taxIdNumber = "";
    public String npoban = "";
    public String carrierType = "";
    public String carrier = "";
    public String cardToken = "";
    public String orderNumber = "";
    public String orderRemark;
    public boolean usePoint = false;
    /**
     * Point counters are ints and prices are doubles, all starting at zero. Nothing here keeps
     * them consistent with each other.
     */
    public int nowPoint, useCalculatedPoint, canUsePoint, afterCheckoutPoint;
    public double itemsSubtotalPrice, orderDiscountPrice, orderTotalFee;
    public double orderSubtotalPrice;
    //其他要記錄的欄位
    public String orderTime;
    public String tableNumber = "";
    /**
     * Defaults to "APP" unless overwritten.
     */
    public String clientDevice = "APP";
}
