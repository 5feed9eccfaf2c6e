package com.david.appap_leezen.http.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The messages are stored as rows of the local message table, so a message has only keys that
 * are columns of that table.
 */
public class MessagesRes {

    @SerializedName("messages")
    private List<Message> messages;

    public List<Message> getMessages() {
        return messages;
    }

    public static class Message {
        @SerializedName("id")
        private String id;

        @SerializedName("subject")
        private String subject;

        @SerializedName("body")
        private String body;

        @SerializedName("type")
        private String type;

        @SerializedName("send_time")
        private String sendTime;

        @SerializedName("url")
        private String url;
    }
}
