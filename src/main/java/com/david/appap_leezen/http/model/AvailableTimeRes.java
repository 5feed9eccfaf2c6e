/*
 * Receives an available_times list from JSON, each entry wrapping one time string that has a
 * getter but no setter.
 */
package com.david.appap_leezen.http.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AvailableTimeRes {

    /**
     * When Gson fills this from JSON that lacks the key, it stays null rather than empty, so check
     * it before iterating.
     */
    @SerializedName("available_times")
    private final List<AvailableTime> availableTimes;

    public AvailableTimeRes(List<AvailableTime> availableTimes) {
        this.availableTimes = availableTimes;
    }

    public List<AvailableTime> getAvailableTimes() {
        return availableTimes;
    }


    public static class AvailableTime {
        @SerializedName("time")
        private String time;

        public String getTime() {
            return time;
        }
    }


}
