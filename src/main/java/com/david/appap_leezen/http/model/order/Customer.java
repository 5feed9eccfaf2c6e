/*
 * Gson model of an order's customer, with name, mobile and address keys in private fields that
 * have no accessors.
 */
package com.david.appap_leezen.http.model.order;

import com.google.gson.annotations.SerializedName;

public class Customer {

    @SerializedName("name")
    private String name;

    @SerializedName("mobile")
    private String mobile;

    @SerializedName("address")
    private String address;
}
