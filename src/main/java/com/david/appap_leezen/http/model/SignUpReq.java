/*
 * Sign-up request body, filled field by field through its setters and written by Gson under the
 * annotated keys. The setters return nothing, so they are called one per statement and can't be
 * chained.
 */
package com.david.appap_leezen.http.model;

import com.google.gson.annotations.SerializedName;

public class SignUpReq {

    @SerializedName("type")
    private String type;

    @SerializedName("id")
    private String id;

    @SerializedName("password")
    private String password;

    @SerializedName("name")
    private String name;

    @SerializedName("email")
    private String email;

    @SerializedName("birthday")
    private String birthday;

    @SerializedName("sex")
    private String sex;

    /**
     * The key starts with a capital I, as in the member JSON.
     */
    @SerializedName("Invitation_code")
    private String invitationCode;

    /**
     * Under Gson's default settings a field left null is omitted from the JSON, so any setter that
     * is never called drops its key from the request.
     */
    public void setType(String type) {
        this.type = type;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setInvitationCode(String invitationCode) {
        this.invitationCode = invitationCode;
    }
}
