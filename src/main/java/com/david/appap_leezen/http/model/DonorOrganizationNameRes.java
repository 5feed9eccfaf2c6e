/*
 * Gson model of a response that carries a donor organization's name, read through getName.
 */
package com.david.appap_leezen.http.model;

import com.google.gson.annotations.SerializedName;

public class DonorOrganizationNameRes {

    @SerializedName("name")
    private String name;

    public String getName() {
        return name;
    }
}
