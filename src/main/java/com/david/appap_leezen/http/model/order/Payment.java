/*
 * Describes one payment on an order by its type, a whole-number amount and its own Charges
 * breakdown.
 */
package com.david.appap_leezen.http.model.order;

import com.google.gson.annotations.SerializedName;

public class Payment {

    @SerializedName("type")
    private String type;
    /**
     * An int, so Gson fails on a fractional JSON value here, while Money keeps its amounts as
     * Double.
     */
    @SerializedName("payment_amount")
    private int paymentAmount;
    @SerializedName("charges")
    private Charges charges;

    public Charges getCharges() {
        return charges;
    }

    public void setCharges(Charges charges) {
        this.charges = charges;
    }

    public void setPaymentAmount(int paymentAmount) {
        this.paymentAmount = paymentAmount;
    }

    public int getPaymentAmount() {
        return paymentAmount;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

}
