/*
 * Result wrapper: a return code and message, with data left null until assigned.
 */
package com.david.appap_leezen.entity.dto;

public class EasyWalletResultBodyDto {
    public String returnCode = "";
    public String returnMsg = "";
    public EasyWalletResultDataDto data;
}
