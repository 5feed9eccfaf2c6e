/*
 * Request envelope holding a timestamp, store id and callback around one order. The order starts
 * null.
 */
package com.david.appap_leezen.entity.dto;

public class EasyWalletDto {
    public String requestDateTime = "";
    public String store_id = "";
    public String callBackUrl = "";
    public EasyWalletOrderDto order;
}
