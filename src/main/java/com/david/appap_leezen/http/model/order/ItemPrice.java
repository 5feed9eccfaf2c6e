/*
 * Pairs a unit price and a total price, each a Money. Neither is computed from the other or from a
 * quantity, so both arrive as set or as read.
 */
package com.david.appap_leezen.http.model.order;

import com.google.gson.annotations.SerializedName;

public class ItemPrice {

    @SerializedName("total_price")
    private Money totalPrice;
    @SerializedName("unit_price")
    private Money unitPrice;


    public void setTotalPrice(Money totalPrice) {
        this.totalPrice = totalPrice;
    }

    public Money getTotalPrice() {
        return totalPrice;
    }

    public void setUnitPrice(Money unitPrice) {
        this.unitPrice = unitPrice;
    }

    public Money getUnitPrice() {
        return unitPrice;
    }

}
