package com.tallanex.zp.az;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.tallanex.zp.az";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 1009004;
  public static final String VERSION_NAME = "1.9.4";
}
