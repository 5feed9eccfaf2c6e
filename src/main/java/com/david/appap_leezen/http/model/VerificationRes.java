/*
 * Gson model of a response whose verify_code value is read through getVerifyCode.
 */
package com.david.appap_leezen.http.model;

import com.google.gson.annotations.SerializedName;

public class VerificationRes {

    @SerializedName("verify_code")
    private String verifyCode;

    public String getVerifyCode() {
        return verifyCode;
    }
}
