/*
 * Common base of Gson-parsed results; NetworkCall sets isFromCache to false on every successful
 * network result.
 */
package com.xiaomi.bbs.base;

import com.xiaomi.bbs.base.asynctask.NoProguard;

public class BBSBaseResult implements NoProguard {

  public static String ID = "id";
  public static String AD_TYPE = "adType";
  public static String RECOMMEND_TYPE = "recommendType";
  public String adType;
  public String id;
  public String rid;
  public String recommendType;
  public boolean isFromCache = false;
  public boolean hideBottomLine = false;
}
