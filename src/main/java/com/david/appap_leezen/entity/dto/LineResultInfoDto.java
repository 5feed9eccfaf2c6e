/*
 * Transaction id and access token, plus a paymentUrl object that starts null.
 */
package com.david.appap_leezen.entity.dto;

public class LineResultInfoDto {
    public String transactionId = "";
    public String paymentAccessToken = "";
    public LineResultInfoPaymentUrlDto paymentUrl;
}
