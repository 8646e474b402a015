/*
 * Base response holder; a request succeeds only when code equals the string "0".
 */
package com.xiaomi.bbs.activity.main;

public class BaseBean {
    public String code;
    public String error;

    public boolean isRequestSuccess() {
        return "0".equals(this.code);
    }
}
