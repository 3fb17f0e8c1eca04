package com.zenrenix;

public final class BuildConfig {
  public static final String APPLICATION_ID = "com.zenrenix";

  public static final String BUILD_TYPE = "debug";

  public static final boolean DEBUG = Boolean.parseBoolean("true");

  public static final int VERSION_CODE = 1;

  public static final String VERSION_NAME = "1.0.0";

  public static final String GETSONGBPM_API_KEY = "";
}
