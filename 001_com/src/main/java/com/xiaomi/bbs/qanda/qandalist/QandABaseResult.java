/*
 * Gson envelope for the list response; the list request treats only code SUCCESS_CODE_FOR_GO,
 * value 0, as success.
 */
package com.xiaomi.bbs.qanda.qandalist;

import com.xiaomi.bbs.base.BBSBaseResult;

public class QandABaseResult extends BBSBaseResult {

    public static final int SUCCESS_CODE = 200;
    public static final int SERVER_ERROR = 1001;  // 服务器错误

    public static final int SUCCESS_CODE_FOR_GO = 0;

    public int code;

    public QandAListResult data;

    public String error;
}
