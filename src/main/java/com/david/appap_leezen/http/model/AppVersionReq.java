/*
 * Holds the four string values of an app version request body; all are set by the constructor and
 * each can be changed later through its setter.
 */
package com.david.appap_leezen.http.model;

import com.google.gson.annotations.Expose;

public class AppVersionReq {

    /**
     * With no SerializedName, Gson writes each field under its Java name, so renaming a field
     * changes the JSON key; Expose only filters output when Gson excludes fields that lack it.
     */
    @Expose
    private String op;

    @Expose
    private String ver;

    @Expose
    private String authkey;

    @Expose
    private String ostype;

    public AppVersionReq(String op, String ver, String authkey, String ostype) {
        this.op = op;
        this.ver = ver;
        this.authkey = authkey;
        this.ostype = ostype;
    }

    public String getOp() {
        return op;
    }

    public void setOp(String op) {
        this.op = op;
    }

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public String getAuthkey() {
        return authkey;
    }

    public void setAuthkey(String authkey) {
        this.authkey = authkey;
    }

    public String getOstype() {
        return ostype;
    }

    public void setOstype(String ostype) {
        this.ostype = ostype;
    }
}
