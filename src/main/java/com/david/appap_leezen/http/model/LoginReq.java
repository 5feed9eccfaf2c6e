/*
 * Login request body holding phone number, password, OS type and device token. The constructor
 * sets all four values once, and Gson writes them under snake_case keys.
 */
package com.david.appap_leezen.http.model;

import com.google.gson.annotations.SerializedName;

public class LoginReq {

    @SerializedName("phone_number")
    private String phoneNumber;

    @SerializedName("password")
    private String password;

    @SerializedName("os_type")
    private String osType;

    @SerializedName("device_token")
    private String deviceToken;

    public LoginReq(String phoneNumber, String password, String osType, String deviceToken) {
        this.phoneNumber = phoneNumber;
        this.password = password;
        this.osType = osType;
        this.deviceToken = deviceToken;
    }
}
