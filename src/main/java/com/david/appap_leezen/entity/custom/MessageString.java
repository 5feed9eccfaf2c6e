/*
 * Shared string keys for validation and status messages, plus one int code. Any class can read
 * them as compile-time constants.
 */
package com.david.appap_leezen.entity.custom;

public interface MessageString {
    String DATA_NOT_Integrity = "data_not_integrity";

    String WRONG_PHONE_NUMBER = "wrong_phone_number";
    String WRONG_PHONE_AREA_CODE = "wrong_area_code";
    String WRONG_CELL_PHONE_NUMBER = "wrong_cell_phone_number";
    String IS_NOT_PHONE_NUMBER = "is_not_phone_number";
    String IS_OK = "y";
    int SHOW_IMAGE = 3;
}
