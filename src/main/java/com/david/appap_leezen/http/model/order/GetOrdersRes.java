/*
 * Models a JSON reply holding an orders array, with each element read into the nested Order class.
 * An Order carries its state, paid flag, id, store, timestamps, order type, device, takeno value
 * and payments. Gson builds the list and every Order by reflection through the @SerializedName
 * keys. Store and Payment are the same types used when creating an order.
 */
package com.david.appap_leezen.http.model.order;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetOrdersRes {

    /**
     * Stays null, not empty, when the orders key is absent or null, so callers must check before
     * iterating.
     */
    @SerializedName("orders")
    private List<Order> orders;

    public void setOrders(List<Order> orders) {
        this.orders = orders;
    }

    public List<Order> getOrders() {
        return orders;
    }

    /**
     * Carries no charges object, so totals are reachable only through each Payment's own Charges.
     */
    public static class Order {

        @SerializedName("current_state")
        private String currentState;
        /**
         * A primitive boolean, so an order whose JSON lacks paid reads as unpaid.
         */
        @SerializedName("paid")
        private boolean paid;
        @SerializedName("id")
        private String id;
        @SerializedName("store")
        private Store store;
        @SerializedName("create_at")
        private String createAt;
        @SerializedName("order_type")
        private String orderType;
        @SerializedName("pickup_at")
        private String pickupAt;
        @SerializedName("client_device")
        private String clientDevice;
        @SerializedName("takeno")
        private String takeno;
        /**
         * Each Payment here can include its own Charges breakdown, and its payment_amount must be
         * a whole number for Gson to read it.
         */
        @SerializedName("payments")
        private List<Payment> payments;
        public String getTakeno() {
            return takeno;
        }

        public void setTakeno(String takeno) {
            this.takeno = takeno;
        }

        public String getClientDevice() {
            return clientDevice;
        }

        public void setClientDevice(String clientDevice) {
            this.clientDevice = clientDevice;
        }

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

        public void setPaid(boolean paid) {
            this.paid = paid;
        }

        public boolean isPaid() {
            return paid;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }

        public void setStore(Store store) {
            this.store = store;
        }

        public Store getStore() {
            return store;
        }

        public void setCreateAt(String createAt) {
            this.createAt = createAt;
        }

        public String getCreateAt() {
            return createAt;
        }

        public void setOrderType(String orderType) {
            this.orderType = orderType;
        }

        public String getOrderType() {
            return orderType;
        }

        public void setPickupAt(String pickupAt) {
            this.pickupAt = pickupAt;
        }

        public String getPickupAt() {
            return pickupAt;
        }

    }
}
