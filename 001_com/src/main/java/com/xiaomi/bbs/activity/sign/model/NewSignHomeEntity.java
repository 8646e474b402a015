/*
 * Top-level Gson model of the sign-in home response: the task lists sit under "task", the sign-in
 * data under "sign" and a goods list under "goods". Each field stays null when its key is absent.
 */
package com.xiaomi.bbs.activity.sign.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.xiaomi.bbs.model.Goods;

import java.util.List;

public class NewSignHomeEntity {

    /**
     * Package-private, so classes in this package can set the fields without going through the
     * setters.
     */
    @SerializedName("task")
    @Expose
    TaskList task;
    @SerializedName("sign")
    @Expose
    NewSignData signData;
    @SerializedName("goods")
    @Expose
    List<Goods> goodsList;

    public TaskList getTask() {
        return task;
    }

    public void setTask(TaskList task) {
        this.task = task;
    }

    public NewSignData getSignData() {
        return signData;
    }

    public void setSignData(NewSignData signData) {
        this.signData = signData;
    }

    public List<Goods> getGoodsList() {
        return goodsList;
    }

    public void setGoodsList(List<Goods> goodsList) {
        this.goodsList = goodsList;
    }
}
