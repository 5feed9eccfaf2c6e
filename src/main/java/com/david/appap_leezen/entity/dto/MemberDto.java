/*
 * Member profile in which every text field defaults to empty. The phone number is split into
 * area_code, tel and extension_number.
 */
package com.david.appap_leezen.entity.dto;

public class MemberDto {
    public String name = "";
    public String email = "";
    public String birthday = "";
    public String sex = "";
    public String area_code = "";
    public String tel = "";
    public String extension_number = "";
    public String city = "";
    public String district = "";
    public String address = "";
    public String phone_carrier = "";
    /**
     * The only non-string field; it defaults to false.
     */
    public boolean edm_subscription_enabled = false;
}
