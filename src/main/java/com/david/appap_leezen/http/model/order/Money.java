/*
 * Holds money as a currency code, a numeric amount and a preformatted display string, mapped from
 * snake_case keys; none of the three is derived from another.
 */
package com.david.appap_leezen.http.model.order;

import com.google.gson.annotations.SerializedName;

public class Money {

    @SerializedName("currency_code")
    private String currencyCode;
    /**
     * A boxed Double, so a missing amount reads as null, and unboxing that null throws.
     */
    @SerializedName("amount")
    private Double amount;
    @SerializedName("formatted_amount")

    private String formattedAmount;



    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public Double getAmount() {
        return amount;
    }

    public void setFormattedAmount(String formattedAmount) {
        this.formattedAmount = formattedAmount;
    }

    public String getFormattedAmount() {
        return formattedAmount;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

}
