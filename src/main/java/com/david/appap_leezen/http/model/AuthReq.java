/*
 * Carries an authkey and acckey pair as a request body, with JSON keys fixed by SerializedName so
 * that renaming a field keeps its key.
 */
package com.david.appap_leezen.http.model;

import com.google.gson.annotations.SerializedName;

public class AuthReq {

    @SerializedName("authkey")
    private String authkey;

    @SerializedName("acckey")
    private String acckey;

    /**
     * Gson omits null fields by default, so a null argument drops its key from the JSON.
     */
    public AuthReq(String authkey, String acckey) {
        this.authkey = authkey;
        this.acckey = acckey;
    }

    public String getAuthkey() {
        return authkey;
    }

    public void setAuthkey(String authkey) {
        this.authkey = authkey;
    }

    public String getAcckey() {
        return acckey;
    }

    public void setAcckey(String acckey) {
        this.acckey = acckey;
    }
}
