/*
 * Two alternative addresses, web and app, both empty strings by default.
 */
package com.david.appap_leezen.entity.dto;

public class LineResultInfoPaymentUrlDto {
    public String web = "";
    public String app = "";
}
