/*
 * Describes one group of modifiers on an item, with a type, a pack_suit_id, a combo_taste flag and
 * two lists of Item objects, one for the selected items and one for the removed ones. Each of
 * those Items can hold further groups, so this class forms the inner level of the item tree.
 */
package com.david.appap_leezen.http.model.order;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ModifierGroup {
    private String id;
    private String title;
    @SerializedName("type")
    private String type;
    @SerializedName("pack_suit_id")
    private String packSuitId;
    @SerializedName("selected_items")
    private List<Item>  selectedItems;
    /**
     * Kept apart from selected_items; either list stays null when its key is absent.
     */
    @SerializedName("removed_items")
    private List<Item> removedItems;
    @SerializedName("combo_taste")
    private boolean comboTaste;


    public void setSelectedItems(List<Item> selectedItems) {
        this.selectedItems = selectedItems;
    }

    public List<Item> getSelectedItems() {
        return selectedItems;
    }

    public void setPackSuitId(String packSuitId) {
        this.packSuitId = packSuitId;
    }

    public String getPackSuitId() {
        return packSuitId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setRemovedItems(List<Item> removedItems) {
        this.removedItems = removedItems;
    }

    public List<Item> getRemovedItems() {
        return removedItems;
    }

    public void setComboTaste(boolean comboTaste) {
        this.comboTaste = comboTaste;
    }

    public boolean isComboTaste() {
        return comboTaste;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

}
