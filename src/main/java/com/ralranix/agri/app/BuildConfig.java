package com.ralranix.agri.app;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.ralranix.agri.app";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "product";
  public static final long BUILD = 674L;
  public static final long BUILD_TIME = 1595377128L;
  public static final int VERSION_CODE = 674;
  public static final String VERSION_NAME = "1.3.7 release";
  public static final boolean FEATURE_MAPPING_LAND_RECOGNITION = false;
}
