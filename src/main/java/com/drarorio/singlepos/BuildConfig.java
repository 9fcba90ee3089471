package com.drarorio.singlepos;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.slant.billbook";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.0.10.13";
  public static final int VERSION_CODE = 19;
}
