/*
 * Converts an available-time response into a list of plain time strings.
 */
package com.david.appap_leezen.entity.dto;

import com.david.appap_leezen.http.model.AvailableTimeRes;

import java.util.ArrayList;

public class OrderTimeDto {
    public ArrayList<OrderTimeItemDto> available_times;

    /**
     * Builds a new list in the response's order, one item per entry, and an empty source gives an
     * empty list. A null response or a null time list throws NullPointerException in the for-each.
     */
    public OrderTimeDto(AvailableTimeRes availableTimeRes) {
        ArrayList<OrderTimeItemDto> availableTimes = new ArrayList<>();
        for (AvailableTimeRes.AvailableTime oneTime : availableTimeRes.getAvailableTimes()) {
            availableTimes.add(new OrderTimeItemDto(oneTime.getTime()));
        }
        this.available_times = availableTimes;
    }

    /**
     * A non-static inner class. It is built only inside the outer constructor, where this supplies
     * the enclosing instance.
     */
    public class OrderTimeItemDto {
        public String time = "";

        public OrderTimeItemDto(String time) {
            this.time = time;
        }
    }
}
