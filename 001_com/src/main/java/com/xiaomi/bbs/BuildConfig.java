package com.xiaomi.bbs;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.xiaomi.bbs";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "xiaomimarket";
  public static final int VERSION_CODE = 20180809;
  public static final String VERSION_NAME = "3.5.0";
  // Fields from build type: release
  public static final boolean DEBUG_MODE = false;
  // Fields from product flavor: xiaomimarket
  public static final String AUTHORITY_API = "api.forum.example";
  public static final String AUTHORITY_TEST_API = "app-api.test.shop.example";
  public static final String AUTHORITY_BBS_HOME = "bbs.forum.example";
  public static final String AUTHORITY_MIUI_API = "api.bbs.community.example";
  public static final String AUTHORITY_MIUI = "www.community.example";
  public static final String DOMAIN = "forum.example";
  public static final String CHANNEL = "mi_market";
  public static final String XIAOMIBBS_APPKEY = "YOUR_APP_KEY";
  public static final String XIAOMIBBS_APPID = "YOUR_APP_ID";
}
