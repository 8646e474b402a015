/*
 * Holds a server reply's status code and message; isSuccess is true only when code equals
 * CODE_SUCCESS, 200.
 */
package com.xiaomi.bbs.business.feedback;

import com.xiaomi.bbs.base.asynctask.NoProguard;

public class BaseResult implements NoProguard{
    public int code;
    public String msg;

    public static int CODE_SUCCESS = 200;

    public boolean isSuccess(){
        return CODE_SUCCESS == code;
    }

    public String getMsg(){
        return msg;
    }

}
