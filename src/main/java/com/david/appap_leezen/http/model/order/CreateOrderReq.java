/*
 * Builds the JSON body for creating an order. It holds plain strings for ids, device, timing, type
 * and notes, a points count, a points-for-cash flag, and nested Store, Cart, Charges, Receipt,
 * Customer, Payment and Ticket objects. Callers fill it through the setters, and Gson writes each
 * field under the key named in its @SerializedName. No setter checks or links its values, so
 * agreement between, say, the charges and the payments is left to the code that fills the object.
 */
package com.david.appap_leezen.http.model.order;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CreateOrderReq {

    @SerializedName("client_device")
    private String clientDevice;
    @SerializedName("display_id")
    private String displayId;
    @SerializedName("pickup_at")
    private String pickupAt;
    /**
     * Holds the list passed to setPayments by reference, so a caller that adds to its list after
     * setting it changes what is sent.
     */
    @SerializedName("payments")
    private List<Payment> payments;
    @SerializedName("external_id")
    private String externalId;
    @SerializedName("store")
    private Store store;
    /**
     * A primitive int, so it is written as 0 when never set, unlike the object fields, which are
     * omitted while null under Gson's default settings.
     */
    @SerializedName("accumulated_points")
    private int accumulatedPoints;
    @SerializedName("placed_at")
    private String placedAt;
    @SerializedName("type")
    private String type;
    @SerializedName("id")
    private String id;
    @SerializedName("kiosk_id")
    private String kioskId;
    /**
     * The cart and the charges are separate objects, and nothing here derives one from the other.
     */
    @SerializedName("cart")
    private Cart cart;
    @SerializedName("charges")
    private Charges charges;
    /**
     * Written as a JSON array of Ticket objects when set. A null list is left out under Gson's
     * defaults, which differs from sending an empty array.
     */
    @SerializedName("tickets")
    private List<Ticket> tickets;
    @SerializedName("pre_order_project_id")
    private String preOrderProjectId;
    /**
     * The JSON key is spelled exactly as in this annotation, and the field, setter and getter
     * share that spelling. As a primitive boolean it is always written, as false when never set.
     */
    @SerializedName("exchang_points_for_cash")
    private boolean exchangPointsForCash;
    @SerializedName("receipt")
    private Receipt receipt;
    /**
     * Sent as given. Item has its own special_instructions key for per-item notes, separate from
     * this order-level one.
     */
    @SerializedName("special_instructions")
    private String specialInstructions;
    @SerializedName("table_number")
    private String tableNumber;
    @SerializedName("customer")
    private Customer customer;

    public void setSpecialInstructions(String specialInstructions) {
        this.specialInstructions = specialInstructions;
    }

    public String getSpecialInstructions() {
        return specialInstructions;
    }

    public void setTickets(List<Ticket> tickets) {
        this.tickets = tickets;
    }

    public List<Ticket> getTickets() {
        return tickets;
    }

    public void setClientDevice(String clientDevice) {
        this.clientDevice = clientDevice;
    }

    public String getClientDevice() {
        return clientDevice;
    }

    public void setDisplayId(String displayId) {
        this.displayId = displayId;
    }

    public String getDisplayId() {
        return displayId;
    }

    public void setPickupAt(String pickupAt) {
        this.pickupAt = pickupAt;
    }

    public String getPickupAt() {
        return pickupAt;
    }

    public void setPayments(List<Payment> payments) {
        this.payments = payments;
    }

    public List<Payment> getPayments() {
        return payments;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    public String getExternalId() {
        return externalId;
    }

    public void setStore(Store store) {
        this.store = store;
    }

    public Store getStore() {
        return store;
    }

    public void setAccumulatedPoints(int accumulatedPoints) {
        this.accumulatedPoints = accumulatedPoints;
    }

    public int getAccumulatedPoints() {
        return accumulatedPoints;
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

    public void setKioskId(String kioskId) {
        this.kioskId = kioskId;
    }

    public String getKioskId() {
        return kioskId;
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

    public void setPreOrderProjectId(String preOrderProjectId) {
        this.preOrderProjectId = preOrderProjectId;
    }

    public String getPreOrderProjectId() {
        return preOrderProjectId;
    }

    public void setExchangPointsForCash(boolean exchangPointsForCash) {
        this.exchangPointsForCash = exchangPointsForCash;
    }

    public boolean isExchangPointsForCash() {
        return exchangPointsForCash;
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

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setCustomer(Customer customer) {
        this.customer = customer;
    }

    public Customer getCustomer() {
        return customer;
    }
}
