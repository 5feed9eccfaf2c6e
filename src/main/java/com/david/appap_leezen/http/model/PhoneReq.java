/*
 * Request body that sends a single phone number under the phone_number key.
 */
package com.david.appap_leezen.http.model;

import com.google.gson.annotations.SerializedName;

public class PhoneReq {

    @SerializedName("phone_number")
    private String phoneNumber;

    public PhoneReq(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
