package com.xiaomi.bbs.util;

public class ValidateUtil {

  public static int checkUserName(String userName){
    int len;
    if (null == userName || userName.length() <= 0) {
      return -1;
    }
    len = userName.getBytes().length;
    if (len<=2 || len>=16) {
      return -2;
    }
    if(!speCharactersCheck(userName)){
      return -3;
    }
    return 1;
  }

  public static boolean speCharactersCheck(String str) {
    String regex = "[\u4e00-\u9fa5]*[a-z]*[A-Z]*\\d*-*_*\\s*";
    int mid = str.replaceAll(regex, "").length();
    return (mid == 0);
  }
}
