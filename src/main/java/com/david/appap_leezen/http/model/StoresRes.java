package com.david.appap_leezen.http.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A store. The screens turn it back into JSON and read its keys, so every key they read is a
 * field here.
 */
public class StoresRes {

    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;

    @SerializedName("phone")
    private String phone;

    @SerializedName("profile")
    private String profile;

    @SerializedName("location")
    private Location location;

    @SerializedName("purchase_type")
    private List<String> purchaseType;

    @SerializedName("can_use_receipt")
    private boolean canUseReceipt;

    public String getName() {
        return name;
    }

    public static class Location {
        @SerializedName("address")
        private String address;

        @SerializedName("latitude")
        private Double latitude;

        @SerializedName("longitude")
        private Double longitude;
    }
}
