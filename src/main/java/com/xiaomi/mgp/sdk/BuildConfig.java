package com.xiaomi.mgp.sdk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.xiaomi.mgp.sdk";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "oversea";
  public static final int VERSION_CODE = 102050;
  public static final String VERSION_NAME = "1.2.5";
  public static final String Git_Branch = "staging_1225_1.2.0_beta";
  public static final String Git_Commit_Number = "422";
  public static final String Build_Time = "102050_202008012248";
}
