/*
 * Request body holding a single id key, set once in the constructor.
 */
package com.david.appap_leezen.http.model;

import com.google.gson.annotations.SerializedName;

public class UpdateDefaultStoreReq {

    @SerializedName("id")
    private String id;

    public UpdateDefaultStoreReq(String id) {
        this.id = id;
    }
}
