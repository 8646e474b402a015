/*
 * Serializable bean for one activity entry that Gson fills from the activity list in
 * ActivityApiManager. The field names must match the JSON keys, and Special nests the data for the
 * winners page.
 */
package com.xiaomi.bbs.model;

import java.io.Serializable;

public class ActivityInfo implements Serializable {
    public long countdown_time;   // 该活动的倒计时
    public long start_time;      // 该活动的开始时间，Unix时间戳
    public long end_time;        // 该活动的结束时间，Unix时间戳
    public int is_special;        //是否是中奖名单
    public String marquee;             // 倒计时中奖名单
    public Special special;             //中奖名单页面

    @Override
    public String toString() {
        return "ActivityInfo{" +
                "countdown_time=" + countdown_time +
                ", start_time=" + start_time +
                ", end_time=" + end_time +
                ", is_special=" + is_special +
                ", marquee='" + marquee + '\'' +
                ", special=" + special +
                '}';
    }

    /**
     * Special is also Serializable, so an ActivityInfo that holds one can be serialized as a
     * whole.
     */
    public static class Special implements Serializable{
        public String image;         // 已中奖界面的底图
        public String mitv_text;     // 中小米TV时显示的文案
        public String unwin_text;    // 未中奖时显示的文案
        public String url;     // 跳转到论坛中签名单的地址

        @Override
        public String toString() {
            return "Special{" +
                    "image='" + image + '\'' +
                    ", mitv_text='" + mitv_text + '\'' +
                    ", unwin_text='" + unwin_text + '\'' +
                    ", url='" + url + '\'' +
                    '}';
        }
    }
}
