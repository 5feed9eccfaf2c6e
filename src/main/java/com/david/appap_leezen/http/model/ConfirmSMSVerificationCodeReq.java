/*
 * Request body pairing a phone number with the verification code to confirm. Gson writes the two
 * values under the phone_number and verification_code keys.
 */
package com.david.appap_leezen.http.model;

import com.google.gson.annotations.SerializedName;

public class ConfirmSMSVerificationCodeReq {

    @SerializedName("phone_number")
    private String phoneNumber;

    @SerializedName("verification_code")
    private String verificationCode;

    public ConfirmSMSVerificationCodeReq(String phoneNumber, String verificationCode) {
        this.phoneNumber = phoneNumber;
        this.verificationCode = verificationCode;
    }
}
