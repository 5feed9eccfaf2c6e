/*
 * Reads an order reply: the order id, a creation time and a current state kept as raw strings, and
 * a receipt flag.
 */
package com.david.appap_leezen.http.model.order;

import com.google.gson.annotations.SerializedName;

public class CreateOrderRes {

    private String id;
    /**
     * A primitive boolean, so an absent key reads as false.
     */
    @SerializedName("is_get_receipt")
    private boolean isGetReceipt;
    @SerializedName("create_at")
    private String createAt;
    @SerializedName("current_state")
    private String currentState;

    public void setCurrentState(String currentState) {
        this.currentState = currentState;
    }

    public String getCurrentState() {
        return currentState;
    }
    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setIsGetReceipt(boolean isGetReceipt) {
        this.isGetReceipt = isGetReceipt;
    }

    public boolean isIsGetReceipt() {
        return isGetReceipt;
    }

    public void setCreateAt(String createAt) {
        this.createAt = createAt;
    }

    public String getCreateAt() {
        return createAt;
    }

}
