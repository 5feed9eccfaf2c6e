/*
 * Table-name constants, so queries can share one spelling of each name.
 */
package com.david.appap_leezen.entity.dto;

public interface DBConnect {
    String TABLE_MESSAGE = "message";
    String TABLE_APP_CITY = "custom_city";
    String TABLE_APP_MEMBER = "custom_member";
}
