/*
 * Confirm result details with order and transaction ids. The payInfo list is null until assigned.
 */
package com.david.appap_leezen.entity.dto;

import java.util.ArrayList;

public class LinePayConfirmResultInfoDto {
    public String orderId = "";
    public String transactionId = "";
    public String authorizationExinfo = "";
    public ArrayList<LinePayConfirmResultInfoDetailDto> payInfo;
}
