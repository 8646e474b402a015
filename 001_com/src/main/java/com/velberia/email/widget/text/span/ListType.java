/*
 * Lists the kinds of list. Each kind has an integer code and the StyleType that
 * SpanBuilder.getStyle reports for a list item placeholder of that kind. MIXED, UNNUMBERED and
 * PICTURE share P_BULLET, so the style type alone cannot tell them apart, and NONE maps to
 * P_COMMON.
 */
package com.velberia.email.widget.text.span;

import com.velberia.email.widget.text.IStyleable;
import com.velberia.email.widget.text.IStyleable.StyleType;

/**
 * 列表类型
 */
public enum ListType {
    /**
     * 任意
     */
    MIXED(-2, IStyleable.StyleType.P_BULLET),
    /**
     * 无列表样式
     */
    NONE(0, IStyleable.StyleType.P_COMMON),
    /**
     * 无序列表
     */
    UNNUMBERED(1, IStyleable.StyleType.P_BULLET),
    /**
     * 有序列表
     */
    NUMBERED(2, IStyleable.StyleType.P_NUMBERING),
    /**
     * 图片列表
     */
    PICTURE(3, IStyleable.StyleType.P_BULLET);

    private int mValue;

    private StyleType mStyleType;

    private ListType(int value, StyleType styleType) {
        mValue = value;
        mStyleType = styleType;
    }

    public int getValue() {
        return mValue;
    }

    public StyleType getStyleType() {
        return mStyleType;
    }

}
