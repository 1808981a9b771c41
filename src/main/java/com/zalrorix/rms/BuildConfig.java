package com.zalrorix.rms;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.zalrorix.rms";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 97;
  public static final String VERSION_NAME = "1.1.6.9";
  public static final boolean IS_DEVELOPER_VERSION = false;
}
