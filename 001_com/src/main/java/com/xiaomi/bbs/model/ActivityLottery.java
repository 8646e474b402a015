/*
 * Holds a lottery outcome read from a JSON reply whose header gives code and msg and whose
 * body.data gives name and image. Anything missing keeps the defaults, which are code 10009 with
 * the not-won message and null name and image.
 */
package com.xiaomi.bbs.model;

import java.io.Serializable;

import org.json.JSONObject;

public class ActivityLottery implements Serializable{
    public static final int LUCK_CODE = 10000;
    private int code = 10009; //默认码 10009未中奖
    private String msg = "未中奖";
    private String name;
    private String image;

    public ActivityLottery(JSONObject jsonObject){
        if(jsonObject != null){
            JSONObject header = jsonObject.optJSONObject("header");
            if (header != null) {
                // Once a header exists, its code and msg replace the defaults even if those keys
                // are absent, which gives 0 and an empty string.
                this.code = header.optInt("code");
                this.msg = header.optString("msg");
            }
            JSONObject body = jsonObject.optJSONObject("body");
            if (body != null) {
                JSONObject data = body.optJSONObject("data");
                if (data != null) {
                    this.name = data.optString("name");
                    this.image = data.optString("image");
                }
            }
        }

    }

    /**
     * The no-argument form keeps the default code and msg and leaves name and image null.
     */
    public ActivityLottery(){

    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }



    @Override
    public String toString() {
        return "ActivityLottery{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", name='" + name + '\'' +
                ", image='" + image + '\'' +
                '}';
    }
}
