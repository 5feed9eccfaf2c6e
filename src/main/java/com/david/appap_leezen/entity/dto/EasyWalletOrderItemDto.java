/*
 * One order line with integer quantity, unit price and subtotal. Nothing here computes the
 * subtotal.
 */
package com.david.appap_leezen.entity.dto;

public class EasyWalletOrderItemDto {
    public String item = "";
    public int qty = 0;
    public int unitPrice = 0;
    public int subtotal = 0;
    public String itemDesc = "";
}
