/*
 * Gson model that holds the daily task list under "dayTask" and the vip task list under "vipTask",
 * plus three int task-state codes.
 */
package com.xiaomi.bbs.activity.sign.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TaskList {

    /**
     * Plain int codes 1, 0 and -1 that callers compare against themselves; nothing in this class
     * assigns them.
     */
    public static final int TASK_COMPLETE = 1;
    public static final int TASK_UNDO = -1;
    public static final int TASK_DOING = 0;

    @Expose
    @SerializedName("dayTask")
    private List<Task> dayTask;
    @Expose
    @SerializedName("vipTask")
    private List<Task> vipTask;

    public List<Task> getDayTask() {
        return dayTask;
    }

    public void setDayTask(List<Task> dayTask) {
        this.dayTask = dayTask;
    }

    public List<Task> getVipTask() {
        return vipTask;
    }

    public void setVipTask(List<Task> vipTask) {
        this.vipTask = vipTask;
    }
}
