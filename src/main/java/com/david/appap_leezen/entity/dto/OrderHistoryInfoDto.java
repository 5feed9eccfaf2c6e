/*
 * Order history detail, with state and times kept as strings. The store, customer, charges,
 * payments, cart and receipt sub-objects all start null. Charges groups four price entries with
 * one point record. The inner classes are non-static, so building one outside this class needs an
 * enclosing OrderHistoryInfoDto instance.
 */
package com.david.appap_leezen.entity.dto;

import com.david.appap_leezen.helper.custom.OrderHelper;

import java.util.ArrayList;

public class OrderHistoryInfoDto {
    public String current_state = "";
    public String placed_at = "";
    public String pickup_at = "";
    public boolean paid = false;
    public String type = "";
    public String special_instructions = "";
    public OrderHistoryInfoStoreDto store;
    public OrderHistoryInfoCustomDto customer;
    public OrderHistoryInfoChargesDto charges;
    public ArrayList<OrderHistoryInfoPaymentsDto> payments;
    public OrderHelper.OrderCartItemDto cart;
    public OrderHistoryInfoReceiptDto receipt;

    /**
     * Every receipt field is text, including the begin_ym and end_ym range; nothing here parses
     * them.
     */
    public class OrderHistoryInfoReceiptDto {
        public String tax_ID_number = "";
        public String npoban = "";
        public String carrier_type = "";
        public String carrier = "";
        public String receipt_number = "";
        public String random_number = "";
        public String AESKey = "";
        public String title = "";
        public String begin_ym = "";
        public String end_ym = "";
    }

    public class OrderHistoryInfoChargesDto {
        public OrderHistoryInfoChargesPriceDto sub_total;
        public OrderHistoryInfoChargesPriceDto discount;
        public OrderHistoryInfoChargesPriceDto total_fee;
        public OrderHistoryInfoChargesPriceDto total;
        public OrderHistoryInfoPointDto points;
    }

    /**
     * amount is a boxed Double defaulting to 0.0. If it is set to null, unboxing it into a double
     * throws NullPointerException. formatted_amount sits beside it as a separate string.
     */
    public class OrderHistoryInfoChargesPriceDto {
        public Double amount = 0.0;
        public String currency_code = "";
        public String formatted_amount = "";
    }

    /**
     * Five int point counts, all zero by default. Nothing here ties them to one another.
     */
    public class OrderHistoryInfoPointDto {
        public int before_transaction = 0;
        public int exchange_amount = 0;
        public int use = 0;
        public int after_transaction = 0;
        public int add = 0;
    }

    public class OrderHistoryInfoStoreDto {
        public String id = "";
        public String name = "";
    }

    public class OrderHistoryInfoCustomDto {
        public String name = "";
        public String mobile = "";
        public String address = "";
    }

    /**
     * Each payment entry holds only a type and an int amount.
     */
    public class OrderHistoryInfoPaymentsDto {
        public String type = "";
        public int payment_amount = 0;
    }
}
