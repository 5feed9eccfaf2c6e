/*
 * Wraps one search key string, null until assigned.
 */
package com.david.appap_leezen.entity.dto;

public class SearchHistoryKeyDto {
    public String key;
}
