/*
 * Builds the request body that ties a good_status string to a shop_id and an order_id, sent under
 * the snake_case keys given below.
 */
package com.david.appap_leezen.http.model;

import com.google.gson.annotations.SerializedName;

public class CreateOrderGoodStatusReq {

    @SerializedName("shop_id")
    private String shopId;

    @SerializedName("order_id")
    private String orderId;

    @SerializedName("good_status")
    private String goodStatus;

    /**
     * All three values are Strings, so orderId "123" is sent as "order_id":"123"; a null argument
     * is left out under Gson defaults.
     */
    public CreateOrderGoodStatusReq(String shopId, String orderId, String goodStatus) {
        this.shopId = shopId;
        this.orderId = orderId;
        this.goodStatus = goodStatus;
    }

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setGoodStatus(String goodStatus) {
        this.goodStatus = goodStatus;
    }

    public String getGoodStatus() {
        return goodStatus;
    }
}
