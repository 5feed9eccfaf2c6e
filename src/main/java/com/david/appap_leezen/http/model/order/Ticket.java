package com.david.appap_leezen.http.model.order;

import com.google.gson.annotations.SerializedName;

/**
 * A ticket used by an order, given by its number. Not the member's ticket of Tickets.Ticket.
 */
public class Ticket {

    @SerializedName("number")
    private String number;
}
