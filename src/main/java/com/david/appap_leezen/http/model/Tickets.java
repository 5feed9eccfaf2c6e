/*
 * Wraps the tickets array of a response in a list of Ticket records, each holding dates, kind and
 * type labels, points, price, and flags for use, transfer and hiding the ticket number. Gson fills
 * both classes through their implicit no-argument constructors, and the setters allow edits after
 * parsing. The outer list stays null when the key is absent.
 */
package com.david.appap_leezen.http.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Tickets {

    @SerializedName("tickets")
    private List<Ticket> tickets;

    public void setTickets(List<Ticket> tickets) {
        this.tickets = tickets;
    }

    public List<Ticket> getTickets() {
        return tickets;
    }

    /**
     * Static nested, so Gson can create each Ticket without an enclosing Tickets instance.
     */
    public static class Ticket {
        /**
         * end_date and begin_date are kept as raw strings; this class neither parses them nor
         * checks their order.
         */
        @SerializedName("end_date")
        private String endDate;

        /**
         * The key is spelled desciption and must match the JSON exactly; a response keyed any
         * other way leaves this field null.
         */
        @SerializedName("desciption")
        private String desciption;

        @SerializedName("kind")
        private String kind;

        /**
         * Typed Object, so Gson chooses the Java type from the JSON value: a string gives String,
         * a number Double, an object a map, an array a list, and null stays null. Callers must
         * check the type before using it.
         */
        @SerializedName("image_url")
        private Object imageUrl;

        @SerializedName("begin_date")
        private String beginDate;

        @SerializedName("type")
        private String type;

        @SerializedName("product_name")
        private String productName;

        @SerializedName("points")
        private int points;

        /**
         * The getter and setter are named isIsHiddenTicketNo and setIsHiddenTicketNo, built from
         * the field name with its is prefix kept.
         */
        @SerializedName("is_hidden_ticket_no")
        private boolean isHiddenTicketNo;

        @SerializedName("can_use")
        private boolean canUse;

        /**
         * Stored as a double, so a price such as 0.1 holds the nearest binary fraction, and sums
         * of many prices can drift by tiny amounts.
         */
        @SerializedName("price")
        private double price;

        @SerializedName("name")
        private String name;

        @SerializedName("id")
        private String id;

        @SerializedName("can_transfer")
        private boolean canTransfer;

        public void setEndDate(String endDate) {
            this.endDate = endDate;
        }

        public String getEndDate() {
            return endDate;
        }

        public void setDesciption(String desciption) {
            this.desciption = desciption;
        }

        public String getDesciption() {
            return desciption;
        }

        public void setKind(String kind) {
            this.kind = kind;
        }

        public String getKind() {
            return kind;
        }

        public void setImageUrl(Object imageUrl) {
            this.imageUrl = imageUrl;
        }

        public Object getImageUrl() {
            return imageUrl;
        }

        public void setBeginDate(String beginDate) {
            this.beginDate = beginDate;
        }

        public String getBeginDate() {
            return beginDate;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }

        public void setProductName(String productName) {
            this.productName = productName;
        }

        public String getProductName() {
            return productName;
        }

        public void setPoints(int points) {
            this.points = points;
        }

        public int getPoints() {
            return points;
        }

        public void setIsHiddenTicketNo(boolean isHiddenTicketNo) {
            this.isHiddenTicketNo = isHiddenTicketNo;
        }

        public boolean isIsHiddenTicketNo() {
            return isHiddenTicketNo;
        }

        public void setCanUse(boolean canUse) {
            this.canUse = canUse;
        }

        public boolean isCanUse() {
            return canUse;
        }

        public void setPrice(double price) {
            this.price = price;
        }

        public double getPrice() {
            return price;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }

        public void setCanTransfer(boolean canTransfer) {
            this.canTransfer = canTransfer;
        }

        public boolean isCanTransfer() {
            return canTransfer;
        }
    }


}
