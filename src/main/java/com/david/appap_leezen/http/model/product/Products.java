/*
 * Gson model of a product list response whose products array becomes a list of Product.
 */
package com.david.appap_leezen.http.model.product;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Products {

    @SerializedName("products")
    private List<Product> products;

    public List<Product> getProducts() {
        return products;
    }
}
