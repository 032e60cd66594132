package com.evvodex.numberschool;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.evvodex.numberschool";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "berryschool";
  public static final int VERSION_CODE = 22;
  public static final String VERSION_NAME = "2.5.2";
  public static final String BASE_PAGE_URL = "https://app.sample.example";
  public static final boolean LOG_SWITCH = false;
  public static final String BASE_URL = "https://app.sample.example";
}
