package com.eltefen.km;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.eltefen.km";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 841;
  public static final String VERSION_NAME = "8.4.1";
}
