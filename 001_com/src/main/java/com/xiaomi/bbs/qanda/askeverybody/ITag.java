package com.xiaomi.bbs.qanda.askeverybody;

/**
 * Tab“提问”页面的一些公共属性
 */
public interface ITag {

    /**
     * 获取TAG
     * @return TAG
     */
    String getTag();

}
