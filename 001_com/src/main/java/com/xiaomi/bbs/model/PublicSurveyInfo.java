/*
 * Parses one page of a public survey listing from an org.json response, looking for a data object
 * with page_count, total_count and a list array. Each array element that is a JSON object becomes
 * a SurveyInfo. SurveyInfo's constructor copies the scalar fields and wraps the action object in a
 * DispatchActionEntity. Missing keys never cause an exception: absent numbers become 0, and absent
 * strings come back empty from optString.
 */
package com.xiaomi.bbs.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PublicSurveyInfo {
    public int page_count;
    public int total_count;
    public List<SurveyInfo> list;

    /**
     * json itself must be non-null, because optJSONObject is called on it before any check; only
     * the nested data object is null-checked.
     */
    public PublicSurveyInfo(JSONObject json) {
        JSONObject data = json.optJSONObject("data");
        if (data != null ) {
            page_count = data.optInt("page_count");
            total_count = data.optInt("total_count");
            JSONArray jaList = data.optJSONArray("list");
            if (jaList != null) {
                // list is created only when the array exists, so a missing list key leaves it
                // null, while an empty array gives an empty list.
                list = new ArrayList<SurveyInfo>();
                for (int i = 0; i < jaList.length(); i++) {
                    JSONObject joItem  = jaList.optJSONObject(i);
                    // Elements that are not objects are skipped. For [{...}, 5, {...}] the list
                    // ends with two entries, so its size can be less than the array length.
                    if (joItem != null) {
                        SurveyInfo info = new SurveyInfo(joItem);
                        list.add(info);
                    }
                }
            }
        }
    }

    public static class SurveyInfo {
        public int id;
        public String title;
        public String desc;
        public int type; //1免费试用 2新品公测 3低价销售
        public int status;// 1即将开始 2立即参与 3已参与 4人数已满 5已结束
        public long start_time;
        public long end_time;
        public String img_url;
        public int app_icon;
        public int total_num;
        public int total_amount;
        public int total_member;
        public int tryout_num;
        public int max_num; //代表需要多少人
        public int progressbar; //代表当前多少人参与了
        public String price; //价位
        public DispatchActionEntity mDispatchActionEntity;

        public SurveyInfo(JSONObject json) {
            // A null json leaves every field at its default, including a null
            // mDispatchActionEntity.
            if (json != null) {
                id = json.optInt("id");
                title = json.optString("title");
                desc = json.optString("desc");
                type = json.optInt("type");
                status = json.optInt("status");
                start_time = json.optLong("start_time");
                end_time = json.optLong("end_time");
                img_url = json.optString("img_url");
                app_icon = json.optInt("app_icon");
                tryout_num = json.optInt("tryout_num");
                total_amount = json.optInt("total_amount");
                total_member = json.optInt("total_member");
                total_num = json.optInt("total_num");
                max_num = json.optInt("max_num");
                progressbar = json.optInt("progressbar");
                price = json.optString("price");
                // The DispatchActionEntity is built even when action is absent or not an object,
                // and in that case it receives null.
                JSONObject action = json.optJSONObject("action");
                mDispatchActionEntity = new DispatchActionEntity(action);
            }
        }

        @Override
        public String toString() {
            return "SurveyInfo{" +
                    "id=" + id +
                    ", title='" + title + '\'' +
                    ", desc='" + desc + '\'' +
                    ", type=" + type +
                    ", status=" + status +
                    ", start_time=" + start_time +
                    ", end_time=" + end_time +
                    ", img_url='" + img_url + '\'' +
                    ", app_icon=" + app_icon +
                    ", total_amount=" + total_amount +
                    ", total_member=" + total_member +
                    ", total_num=" + total_num +
                    ", tryout_num=" + tryout_num +
                    ", max_num=" + max_num +
                    ", progressbar=" + progressbar +
                    ", price=" + price +
                    ", mDispatchActionEntity=" + mDispatchActionEntity +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "PublicSurveyInfo{" +
                "page_count=" + page_count +
                ", total_count=" + total_count +
                ", list=" + list +
                '}';
    }
}
