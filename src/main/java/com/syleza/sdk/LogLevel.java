package com.syleza.sdk;

/**
 * Log categories; Utility prints a message only when its category is enabled.
 */
public enum LogLevel {
    DEBUG,
    AIQP,
    DEVELOPER_ERRORS,
    SETTINGS
}
