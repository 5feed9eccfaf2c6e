/*
 * Describes one line of an order: quantity, price, notes, a hidden flag, redeem points, a ticket
 * number and a serial number. Its selected_modifier_groups list holds ModifierGroup objects whose
 * own selected and removed lists hold Items again, so Gson reads and writes a tree of items nested
 * to any depth.
 */
package com.david.appap_leezen.http.model.order;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Item {
    private String id;
    private String title;
    @SerializedName("quantity")
    private int quantity;
    @SerializedName("price")
    private ItemPrice price;
    @SerializedName("special_instructions")
    private String specialInstructions;
    /**
     * The nesting must stay a tree: an Item reachable from its own modifier groups would make Gson
     * recurse without end while writing.
     */
    @SerializedName("selected_modifier_groups")
    private List<ModifierGroup> selectedModifierGroups;
    /**
     * The accessors isHidden and setHidden drop the field's is prefix, but Gson uses the field and
     * its is_hidden key, not the accessors.
     */
    @SerializedName("is_hidden")
    private boolean isHidden;
    @SerializedName("redeem_point")
    private  int  redeemPoint;
    @SerializedName("ticket_no")
    private String ticketNo;
    @SerializedName("serial_number")
    private int serialNumber;

    public int getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(int serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getTicketNo() {
        return ticketNo;
    }

    public void setTicketNo(String ticketNo) {
        this.ticketNo = ticketNo;
    }

    public int getRedeemPoint() {
        return redeemPoint;
    }

    public void setRedeemPoint(int redeemPoint) {
        this.redeemPoint = redeemPoint;
    }

    public boolean isHidden() {
        return isHidden;
    }

    public void setHidden(boolean hidden) {
        isHidden = hidden;
    }

    public void setSpecialInstructions(String specialInstructions) {
        this.specialInstructions = specialInstructions;
    }

    public String getSpecialInstructions() {
        return specialInstructions;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setPrice(ItemPrice price) {
        this.price = price;
    }

    public ItemPrice getPrice() {
        return price;
    }

    public void setSelectedModifierGroups(List<ModifierGroup> selectedModifierGroups) {
        this.selectedModifierGroups = selectedModifierGroups;
    }

    public List<ModifierGroup> getSelectedModifierGroups() {
        return selectedModifierGroups;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

}
