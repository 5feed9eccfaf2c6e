/*
 * Confirm result with a return code and message. Info stays null until assigned.
 */
package com.david.appap_leezen.entity.dto;

public class LinePayConfirmResultDto {
    public String returnCode = "";
    public String returnMessage = "";
    public LinePayConfirmResultInfoDto info;
}
