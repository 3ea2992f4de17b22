package com.peldadex.sdk;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.peldadex.sdk";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "osdk_oversea";
  public static final int VERSION_CODE = 102040;
  public static final String VERSION_NAME = "1.2.4";
}
