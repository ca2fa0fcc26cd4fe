package com.ralranix.agri.operation;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.ralranix.agri.operation";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.2.0";
  public static final boolean SUPPORT_FACTORY = false;
  public static final boolean SUPPORT_NETWORK_APN = false;
  public static final boolean SUPPORT_LABS = true;
  public static final boolean SUPPORT_EMULATOR = false;
  public static final boolean DEV_JIANGXI = false;
  public static final boolean SUPPORT_JAPAN = false;
  public static final boolean ENABLED_SHOW_FC_INFO = false;
  public static final String FLAVOR = "product";
  public static final long BUILD_TIME = 1595377129L;
}
