/*
 * Response model whose getAid yields the first data entry, or an empty string when there is none.
 */
package com.xiaomi.bbs.business.feedback.utils;

import com.xiaomi.bbs.business.feedback.BaseResult;

import java.util.List;

public class AttachmentResult extends BaseResult
{
    List<String> data;

    public String getAid()
    {
        return (data != null && data.size() >= 1) ? data.get(0) : "";
    }
}
