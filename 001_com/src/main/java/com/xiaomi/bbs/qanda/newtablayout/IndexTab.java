/*
 * Result object holding two tab bar variants, normal and small, that IndexTabHandler chooses
 * between.
 */
package com.xiaomi.bbs.qanda.newtablayout;

import com.xiaomi.bbs.base.BBSBaseResult;

import org.json.JSONObject;

public class IndexTab extends BBSBaseResult {

    public TabBean normal;
    public TabBean small;

    public IndexTab(JSONObject json){
    }

}
