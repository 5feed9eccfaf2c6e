/*
 * Declares one int request-code constant, set to zero.
 */
package com.david.appap_leezen.entity.custom;

public interface RequestPermissions {
    int REQUEST_LOCATION = 0;
}
