package com.xiaomi.bbs.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.xiaomi.bbs.qanda.qandalist.QAndAInfoResult;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a user's questions, as the question thread list returns it.
 */
public class UserQandAList {
    @Expose
    @SerializedName("forum_data")
    private ArrayList<QAndAInfoResult> qandaDataList = new ArrayList<>();
    @Expose
    @SerializedName("page_count")
    private int pageCount;

    public List<QAndAInfoResult> getQandADataList() {
        return qandaDataList;
    }

    public int getPageCount() {
        return pageCount;
    }
}
