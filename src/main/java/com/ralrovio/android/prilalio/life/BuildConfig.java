package com.ralrovio.android.prilalio.life;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ralrovio.android.prilalio.life";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "Mumayi";
  public static final int VERSION_CODE = 21;
  public static final String VERSION_NAME = "3.9.3";
  public static final boolean LOG_DEBUG = false;
}
