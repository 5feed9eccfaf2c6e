/*
 * Groups the money totals of an order under snake_case JSON keys, each a Money object, plus a
 * Points object. The same type serves for a whole order in CreateOrderReq and for each payment in
 * Payment.
 */
package com.david.appap_leezen.http.model.order;

import com.google.gson.annotations.SerializedName;

public class Charges {

    @SerializedName("discount")
    private Money discount;
    @SerializedName("points")
    private Points points;
    @SerializedName("sub_total")
    private Money subTotal;
    @SerializedName("total")
    private Money total;
    /**
     * Like every field here, it stays null when its key is missing, and Gson leaves null fields
     * out of the JSON it writes unless serializeNulls is enabled.
     */
    @SerializedName("total_discharge")
    private Money totalDischarge;
    @SerializedName("total_fee")
    private Money totalFee;

    public Points getPoints() {
        return points;
    }

    public void setPoints(Points points) {
        this.points = points;
    }

    public Money getTotalDischarge() {
        return totalDischarge;
    }

    public void setTotalDischarge(Money totalDischarge) {
        this.totalDischarge = totalDischarge;
    }

    public void setTotal(Money total) {
        this.total = total;
    }

    public Money getTotal() {
        return total;
    }

    public void setTotalFee(Money totalFee) {
        this.totalFee = totalFee;
    }

    public Money getTotalFee() {
        return totalFee;
    }

    public void setSubTotal(Money subTotal) {
        this.subTotal = subTotal;
    }

    public Money getSubTotal() {
        return subTotal;
    }

    public void setDiscount(Money discount) {
        this.discount = discount;
    }

    public Money getDiscount() {
        return discount;
    }

}
