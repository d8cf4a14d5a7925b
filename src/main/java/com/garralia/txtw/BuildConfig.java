package com.garralia.txtw;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.garralia.txtw";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 3230;
  public static final String VERSION_NAME = "3.2.30";
  public static final String FLAVOR = "";
  public static final boolean FLASH_PLUGIN_ENABLE = false;
}
