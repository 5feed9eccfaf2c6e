/*
 * Gson model of a category list response: the category array is read as a list of Category.
 */
package com.david.appap_leezen.http.model.product;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Categories {

    @SerializedName("category")
    private List<Category> category;

    public List<Category> getCategory() {
        return category;
    }
}
