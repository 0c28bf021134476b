package com.fenvabex.libbyunicorn;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final long BUILD_TIME = 1541665367908L;
  public static final String APPLICATION_ID = "com.fenvabex.libbyunicorn.huawei";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "huaweicnNone";
  public static final String APP_SCREEN_ORIENTATION = "landscape";
  public static final int VERSION_CODE = 2;
  public static final String VERSION_NAME = "1.1";
  // Fields from product flavor: huaweicn
  public static final String FLAVOR_base_version = "huaweicn";
  // Fields from product flavor: none
  public static final String FLAVOR_objective_store = "none";
}
