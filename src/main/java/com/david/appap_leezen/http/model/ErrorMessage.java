package com.david.appap_leezen.http.model;

import com.google.gson.annotations.SerializedName;

/**
 * The error body {"message": "..."} of a non-2xx response.
 */
public class ErrorMessage {

    @SerializedName("message")
    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
