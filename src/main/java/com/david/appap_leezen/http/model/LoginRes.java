/*
 * Reads the acckey string from a login response; it stays null when that key is absent.
 */
package com.david.appap_leezen.http.model;

import com.google.gson.annotations.SerializedName;

public class LoginRes {

    @SerializedName("acckey")
    private String acckey;

    public void setAcckey(String acckey) {
        this.acckey = acckey;
    }

    public String getAcckey() {
        return acckey;
    }
}
