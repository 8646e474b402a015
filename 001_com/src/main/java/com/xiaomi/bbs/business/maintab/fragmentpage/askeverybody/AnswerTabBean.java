/*
 * Result payload that carries two tab descriptions, normal and small, on top of the base result
 * fields.
 */
package com.xiaomi.bbs.business.maintab.fragmentpage.askeverybody;

import com.xiaomi.bbs.base.BBSBaseResult;
import com.xiaomi.bbs.qanda.newtablayout.TabBean;

public class AnswerTabBean extends BBSBaseResult {
    public TabBean normal;
    public  TabBean small;

}
