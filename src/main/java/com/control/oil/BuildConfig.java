package com.control.oil;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.control.oil";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "guanwang";
  public static final int VERSION_CODE = 20;
  public static final String VERSION_NAME = "2.0";
  public static final boolean TEST_MODE = false;
}
