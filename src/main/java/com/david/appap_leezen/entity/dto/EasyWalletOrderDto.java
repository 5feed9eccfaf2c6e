/*
 * Order part of a payment request: identifiers, currency, integer amounts and an item list.
 */
package com.david.appap_leezen.entity.dto;

import java.util.ArrayList;

public class EasyWalletOrderDto {
    public String merchantOrderNo = "";
    public String currency = "";
    public String tradeType = "";
    public int orderAmount = 0;
    public String eventCode = "";
    public int rebateNotApplicableAmount = 0;
    /**
     * The item list starts null, so it must be assigned before items are added or iterated.
     */
    public ArrayList<EasyWalletOrderItemDto> orderItems;
}
