/*
 * Ticket list, which starts null until assigned.
 */
package com.david.appap_leezen.entity.dto;

import java.util.ArrayList;

public class TicketsDto {
    public ArrayList<TicketsItemDto> tickets;

    /**
     * A non-static inner class. Dates stay as text, points and price are ints defaulting to zero,
     * and can_transfer defaults to false.
     */
    public class TicketsItemDto {
        public String name = "";
        public String begin_date = "";
        public String end_date = "";
        public String ticket_type = "";
        public int points = 0;
        public boolean can_transfer = false;
        public String img = "";
        public String product_name = "";
        public int price = 0;
        public String ticket_kind = "";
        public String description = "";
        public String id = "";
    }
}
