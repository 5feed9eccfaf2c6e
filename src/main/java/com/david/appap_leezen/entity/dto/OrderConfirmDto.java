/*
 * Confirmation payload with an order id, a receipt flag and a list of payment entries. Each entry
 * has a type, a transaction id, an int amount and a detail object.
 */
package com.david.appap_leezen.entity.dto;

import java.util.ArrayList;

public class OrderConfirmDto {
    public String id = "";
    public boolean receipt = false;
    /**
     * The payments list starts null, so it must be assigned before entries are added.
     */
    public ArrayList<OrderConfirmPaymentsDto> payments;

    public static class OrderConfirmPaymentsDto {
        public String type = "";
        public String transaction_id = "";
        public int payment_amount;
        public OrderConfirmDetailDto detail;
    }

    public static class OrderConfirmDetailDto {
        public String resource_number = "";
        public String terminal_data = "";
        public String auth_code = "";
    }
}
