/*
 * Result with a success flag and a data object holding a URL, expiry and app link strings. The
 * data object is null until assigned.
 */
package com.david.appap_leezen.entity.dto;

public class PiPayResultDto {
    public boolean success;
    public PiPayResultDataDto data;

    public static class PiPayResultDataDto {
        public String url = "";
        public String expired_at = "";
        public String universal_link = "";
        public String android_scheme = "";
    }
}
