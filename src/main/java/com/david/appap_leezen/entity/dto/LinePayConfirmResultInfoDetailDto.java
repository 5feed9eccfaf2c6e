/*
 * One payment entry of a confirm result. The amount is an int defaulting to zero, and the other
 * fields are text.
 */
package com.david.appap_leezen.entity.dto;

public class LinePayConfirmResultInfoDetailDto {
    public String method = "";
    public int amount = 0;
    public String creditCardNickname = "";
    public String creditCardBrand = "";
    public String regKey = "";
}
