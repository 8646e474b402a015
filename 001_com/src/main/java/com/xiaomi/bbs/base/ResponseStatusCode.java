/*
 * Holds the status codes a request can end with and maps each to a localized message from the
 * app's string resources. Zero means success. Codes 1 to 4 are argument, state, pointer and index
 * errors. Codes from 1001 up are authentication, access, not-found and red-package errors.
 * Negative codes cover other, parse and network failures.
 */
package com.xiaomi.bbs.base;

import android.content.res.Resources;

import com.xiaomi.bbs.BbsApp;
import com.xiaomi.bbs.R;

public class ResponseStatusCode {

    public static final int REQUEST_SUCCESS = 0;// 请求成功

    public static final int E_ILLEGAL_ARGUMENT = 1;// 错误参数

    public static final int E_ILLEGAL_STATE = 2;// 错误状态

    public static final int E_NULL_POINTER = 3;// 错误指针

    public static final int E_INDEX_OUT_OF_BOUNDS = 4;// 错误索引

    public static final int E_AUTHENTICATION = 1001;// 错误认证

    public static final int E_THREAD_ACCESS = 1002;// 错误的帖子访问

    public static final int E_FORUM_ACCESS = 1003;// 错误的forum访问

    public static final int E_OPEN_ACCESS = 1004;// 错误的访问

    public static final int E_EN_PROFILE_SYNC_ACCESS = 1005;

    public static final int E_POST_NOT_EXIST = 2001;// 帖子不存在

    public static final int E_THREAD_NOT_EXIST = 2002;// 评论不存在

    public static final int E_RED_PACKAGE = 3001;//抢红包错误

    /**
     * The negative codes are client-side; NetworkModel reports -2 for empty cached data and -3
     * when the device is offline.
     */
    public static final int E_OTHER_ERROR = -1;// 其他错误

    public static final int DATA_PARSED_ERROR = -2;

    public static final int NETWORK_ERROR = -3;
    /**
     * 是否是请求成功
     */
    public static boolean isSuccessfulRequest(int status) {

        // Only 0 counts as success; any other code, including the negative ones, is a failure.
        return status == REQUEST_SUCCESS;
    }

    /**
     * 获取错误code信息
     */
    public static String getDescByXErrorCode(int xiguaCode) {

        // Uses the application context from BbsApp, so callers need not pass a Context.
        Resources res = BbsApp.getContext().getResources();
        // A code with no case, such as E_OTHER_ERROR (-1), falls to default and returns this empty
        // string.
        String xiguaDesc = "";

        // Each known code selects one string resource; for example, -3 matches NETWORK_ERROR and
        // returns the net_work_error string.
        switch (xiguaCode) {
            case REQUEST_SUCCESS:

                xiguaDesc = res.getString(R.string.status_request_success);
                break;
            case E_ILLEGAL_ARGUMENT:

                xiguaDesc = res.getString(R.string.status_illegal_argument);
                break;
            case E_ILLEGAL_STATE:

                xiguaDesc = res.getString(R.string.status_illegal_status);
                break;
            case E_NULL_POINTER:

                xiguaDesc = res.getString(R.string.status_null_pointer);
                break;
            case E_INDEX_OUT_OF_BOUNDS:

                xiguaDesc = res.getString(R.string.status_index_out_of_bounds);
                break;
            case E_AUTHENTICATION:

                xiguaDesc = res.getString(R.string.status_authentication);
                break;
            case E_THREAD_ACCESS:

                xiguaDesc = res.getString(R.string.status_thread_access);
                break;
            case E_FORUM_ACCESS:

                xiguaDesc = res.getString(R.string.status_forum_access);
                break;
            case E_OPEN_ACCESS:

                xiguaDesc = res.getString(R.string.status_open_access);
                break;
            case E_EN_PROFILE_SYNC_ACCESS:

                xiguaDesc = res
                        .getString(R.string.status_en_profile_sync_access);
                break;
            case E_POST_NOT_EXIST:

                xiguaDesc = res.getString(R.string.status_post_not_exist);
                break;
            case E_THREAD_NOT_EXIST:

                xiguaDesc = res.getString(R.string.status_thread_not_exist);
                break;
            case NETWORK_ERROR:
                xiguaDesc = res.getString(R.string.net_work_error);
                break;
            case DATA_PARSED_ERROR:
                xiguaDesc = res.getString(R.string.error_data_parse_error);
                break;
            case E_RED_PACKAGE:
                xiguaDesc = res.getString(R.string.status_red_package);
                break;
            default:

                break;
        }

        return xiguaDesc;
    }

}
