/*
 * Models the JSON response for one order's details, mapping top-level keys onto Strings, a boolean
 * and nested objects (Payment, Store, Cart, Charges, Receipt, Customer) that Gson builds
 * recursively. No value is parsed, validated or derived here: timestamps and states arrive as raw
 * strings, and each accessor returns exactly what was deserialized or last set. The nested objects
 * and list are handed out by reference, so changes through a getter affect this response.
 */
package com.david.appap_leezen.http.model.order;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson can build this class through its implicit no-argument constructor, so any field whose key
 * is absent keeps its Java default.
 */
public class StandardOrderDetailsRes{
    @SerializedName("good_status")
    private String goodStatus;
    @SerializedName("special_instructions")
    private String specialInstructions;
    @SerializedName("display_id")
    private String displayId;
    @SerializedName("client_device")
    private String clientDevice;
    /**
     * Kept as the unparsed string from the server, so any date or time handling is left to
     * callers.
     */
    @SerializedName("pickup_at")
    private String pickupAt;
    /**
     * Null when "payments" is absent and empty for an empty JSON array, so callers must handle
     * both cases.
     */
    @SerializedName("payments")
    private List<Payment> payments;
    /**
     * A free-form string; no fixed set of states is enforced by this class.
     */
    @SerializedName("current_state")
    private String currentState;
    @SerializedName("store")
    private Store store;
    @SerializedName("placed_at")
    private String placedAt;
    @SerializedName("type")
    private String type;
    @SerializedName("cart")
    private Cart cart;
    @SerializedName("charges")
    private Charges charges;
    /**
     * A missing "paid" key reads as false, the same as an unpaid order.
     */
    @SerializedName("paid")
    private boolean paid;
    @SerializedName("table_number")
    private String tableNumber;
    @SerializedName("receipt")
    private Receipt receipt;
    @SerializedName("customer")
    private Customer customer;

    public String getGoodStatus() {
        return goodStatus;
    }

    public void setGoodStatus(String goodStatus) {
        this.goodStatus = goodStatus;
    }

    public void setSpecialInstructions(String specialInstructions) {
        this.specialInstructions = specialInstructions;
    }

    /**
     * Returns the String field under the static type Object, so callers need a cast or toString()
     * to use it as text.
     */
    public Object getSpecialInstructions() {
        return specialInstructions;
    }

    public void setDisplayId(String displayId) {
        this.displayId = displayId;
    }

    public String getDisplayId() {
        return displayId;
    }

    public void setClientDevice(String clientDevice) {
        this.clientDevice = clientDevice;
    }

    public String getClientDevice() {
        return clientDevice;
    }

    public void setPickupAt(String pickupAt) {
        this.pickupAt = pickupAt;
    }

    public String getPickupAt() {
        return pickupAt;
    }

    /**
     * Stores the given list itself, so later changes to that list show up in this object.
     */
    public void setPayments(List<Payment> payments) {
        this.payments = payments;
    }

    public List<Payment> getPayments() {
        return payments;
    }

    public void setCurrentState(String currentState) {
        this.currentState = currentState;
    }

    public String getCurrentState() {
        return currentState;
    }

    public void setStore(Store store) {
        this.store = store;
    }

    public Store getStore() {
        return store;
    }

    public void setPlacedAt(String placedAt) {
        this.placedAt = placedAt;
    }

    public String getPlacedAt() {
        return placedAt;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setCart(Cart cart) {
        this.cart = cart;
    }

    public Cart getCart() {
        return cart;
    }

    public void setCharges(Charges charges) {
        this.charges = charges;
    }

    public Charges getCharges() {
        return charges;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public boolean isPaid() {
        return paid;
    }

    public void setTableNumber(String tableNumber) {
        this.tableNumber = tableNumber;
    }

    public String getTableNumber() {
        return tableNumber;
    }

    public void setReceipt(Receipt receipt) {
        this.receipt = receipt;
    }

    public Receipt getReceipt() {
        return receipt;
    }

    public void setCustomer(Customer customer) {
        this.customer = customer;
    }

    public Customer getCustomer() {
        return customer;
    }
}
