/*
 * Gson reads the code and message keys of an app version response into private fields.
 */
package com.david.appap_leezen.http.model;

import com.google.gson.annotations.SerializedName;

public class AppVersionRes {

    @SerializedName("code")
    private String code;

    @SerializedName("message")
    private String message;
}
