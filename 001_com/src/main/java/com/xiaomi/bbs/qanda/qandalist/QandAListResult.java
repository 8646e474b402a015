/*
 * One page of question items with its page number and page count.
 */
package com.xiaomi.bbs.qanda.qandalist;

import java.util.List;

public class QandAListResult {

    public int page_count;

    public int page;

    public List<QAndAInfoResult> data;
}
