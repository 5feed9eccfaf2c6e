/*
 * Request body for resetting a password. It carries the phone number, a verification code and the
 * new password, all set in the constructor and written by Gson under snake_case keys.
 */
package com.david.appap_leezen.http.model;

import com.google.gson.annotations.SerializedName;

public class ForgetPasswordReq {

    @SerializedName("phone_number")
    private String phoneNumber;

    @SerializedName("verification_code")
    private String verificationCode;

    @SerializedName("new_password")
    private String newPassword;

    public ForgetPasswordReq(String phoneNumber, String verificationCode, String newPassword) {
        this.phoneNumber = phoneNumber;
        this.verificationCode = verificationCode;
        this.newPassword = newPassword;
    }
}
