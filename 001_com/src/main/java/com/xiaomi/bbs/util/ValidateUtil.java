/*
 * Static checks for form input: user names and real names return 1 or a negative error code, while
 * email and phone checks return booleans.
 */
package com.xiaomi.bbs.util;

public class ValidateUtil {

  public static int checkUserName(String userName){
    int len;
    if (null == userName || userName.length() <= 0) {
      return -1;
    }
    // Counts bytes in the platform charset, not characters, so multibyte characters count more.
    // Only 3 to 15 bytes pass; for example, "ab" (2 bytes) returns -2.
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
    // Every part can match empty and replaceAll keeps matching along the string, so allowed
    // characters in any order are removed. For example, "Ba" is removed as "B" and then "a".
    String regex = "[\u4e00-\u9fa5]*[a-z]*[A-Z]*\\d*-*_*\\s*";
    int mid = str.replaceAll(regex, "").length();
    return (mid == 0);
  }

  /** A real name: 1 valid, -1 empty, -2 not 2 to 20 characters, -3 other than Chinese, letters, '·' or spaces. */
  public static int checkRealName(String realName) {
    if (null == realName || realName.trim().length() <= 0) {
      return -1;
    }
    int len = realName.trim().length();
    if (len < 2 || len > 20) {
      return -2;
    }
    if (!realName.matches("[\u4e00-\u9fa5a-zA-Z\u00b7\\s]+")) {
      return -3;
    }
    return 1;
  }

  public static boolean isEmail(String email) {
    return email != null && email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
  }

  /** An 11-digit mainland mobile number, starting with 1. */
  public static boolean isPhoneNumber(String phone) {
    return phone != null && phone.matches("1\\d{10}");
  }
}
