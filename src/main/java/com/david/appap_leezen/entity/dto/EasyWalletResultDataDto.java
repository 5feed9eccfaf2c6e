/*
 * Payload of a payment result, holding the merchant order number beside separate order and payment
 * numbers. Amounts and points are ints defaulting to zero. Text fields default to empty strings,
 * so they read as null only if explicitly set to null.
 */
package com.david.appap_leezen.entity.dto;

public class EasyWalletResultDataDto {
    public String sellerMemberUid = "";
    public String merchantOrderNo = "";
    public String orderNo = "";
    public String paymentNo = "";
    public String orderStatus = "";
    public String orderCreateDateTime = "";
    public String paymentMethod = "";
    public String currency = "";
    public int orderAmount = 0;
    public int point = 0;
    public int paymentAmount = 0;
    public String eventCode = "";
    public int rebateNotApplicableAmount = 0;
    public String cobrandedCode = "";
    public String redirectPaymentUrl = "";
}
