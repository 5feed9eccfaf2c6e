/*
 * Request body in which every amount is a string, so callers format numbers as text before setting
 * them. The flags default to "N" and InstallPeriod defaults to "0". The Item list starts null.
 */
package com.david.appap_leezen.entity.dto;

import java.util.ArrayList;

public class EcBodyDto {
    public String MerchantTradeNo = "";
    public String TradeAmount = "";
    public String NonRedeemAmt = "";
    public String NonRedeemdescCode = "";
    public String CardToken = "";
    public String Remark1 = "";
    public String Remark2 = "";
    public String Remark3 = "";
    public String InvoiceMark = "N";
    public String InstallPeriod = "0";
    public String UseRedeem = "N";
    public String MealTime = "";
    public ArrayList<EcBodyItemDto> Item;

    /**
     * One item line. Amount is set on its own, and nothing here multiplies Quantity by Price. Both
     * NonPoint and NonRedeem default to "N".
     */
    public static class EcBodyItemDto {
        public String Quantity = "";
        public String Price = "";
        public String Amount = "";
        public String Name = "";
        public String NonPoint = "N";
        public String NonRedeem = "N";
    }
}
