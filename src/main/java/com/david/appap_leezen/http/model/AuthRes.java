/*
 * Gson model of a response whose token key is read through getToken.
 */
package com.david.appap_leezen.http.model;

import com.google.gson.annotations.SerializedName;

public class AuthRes {

    @SerializedName("token")
    private String token;

    public String getToken() {
        return token;
    }
}
