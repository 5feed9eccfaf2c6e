/*
 * Holds a points summary that Gson fills from JSON, with each int field bound to the snake_case
 * key in its annotation, and plain getters and setters that keep the values independent of each
 * other.
 */
package com.david.appap_leezen.http.model.order;

import com.google.gson.annotations.SerializedName;

public class Points {

    /**
     * Every field here is a primitive int, so a key missing from the payload leaves 0 rather than
     * null, and a fractional JSON number would make Gson fail the parse.
     */
    @SerializedName("add")
    private int add;
    @SerializedName("after_transaction")
    private int afterTransaction;
    @SerializedName("use")
    private int use;
    @SerializedName("exchange_amount")
    private int exchangeAmount;
    @SerializedName("before_transaction")
    private int beforeTransaction;

    public void setAdd(int add) {
        this.add = add;
    }

    public int getAdd() {
        return add;
    }

    public void setAfterTransaction(int afterTransaction) {
        this.afterTransaction = afterTransaction;
    }

    public int getAfterTransaction() {
        return afterTransaction;
    }

    public void setUse(int use) {
        this.use = use;
    }

    public int getUse() {
        return use;
    }

    public void setExchangeAmount(int exchangeAmount) {
        this.exchangeAmount = exchangeAmount;
    }

    public int getExchangeAmount() {
        return exchangeAmount;
    }

    public void setBeforeTransaction(int beforeTransaction) {
        this.beforeTransaction = beforeTransaction;
    }

    public int getBeforeTransaction() {
        return beforeTransaction;
    }
}
