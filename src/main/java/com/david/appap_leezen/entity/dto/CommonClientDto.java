/*
 * Per-client settings: a name plus three base addresses. All four default to empty strings.
 */
package com.david.appap_leezen.entity.dto;

public class CommonClientDto {
    public String name = "";
    public String apiBaseUrl = "";
    public String linePayBaseUrl = "";
    public String piPayUrl = "";
}
