package com.david.appap_leezen;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.lafresh.superqin";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "mwd";
  public static final int VERSION_CODE = 154;
  public static final String VERSION_NAME = "3.4.0";
}
