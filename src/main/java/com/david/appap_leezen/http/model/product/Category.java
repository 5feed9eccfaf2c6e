package com.david.appap_leezen.http.model.product;

import com.google.gson.annotations.SerializedName;

/**
 * A product category. The category list gives id and name, a product's categories id and title.
 */
public class Category {

    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;

    @SerializedName("title")
    private String title;
}
