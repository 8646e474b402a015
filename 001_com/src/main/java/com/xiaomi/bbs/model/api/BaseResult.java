/*
 * Plain holder for a server reply: a status code, message and error text, plus a payload whose
 * type the caller picks; toString leaves out the error field.
 */
package com.xiaomi.bbs.model.api;

/**
 * 请求返回结果的通用结构
 *
 */

public class BaseResult<Data> {
    /**
     * 返回结果正常是200
     */
    public static final int SUCCESS_CODE = 200;

    /**
     * 返回结果正常是0
     */
    public static final int SUCCESS_CODE_FOR_GO = 0;

    // 数据请求出错
    public static final int SERVER_ERROR = 1001;

    /**
     * 返回请求的状态码
     */
    public int code;

    /**
     * 服务器返回错误时，错误提示文案。
     */
    public String msg;

    /**
     * 服务器返回错误时，错误内容。
     */
    public String error;

    /**
     * 返回请求的数据
     * 泛型, 允许此类发起各种类型请求, 如果没有定死返回格式则定义为泛型
     */
    public Data data;

    @Override
    public String toString() {
        return "BaseResult{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", data=" + data +
                '}';
    }

}
