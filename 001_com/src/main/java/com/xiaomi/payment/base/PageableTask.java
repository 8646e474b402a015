/*
 * Base task for paged queries that adds the current page number and a fixed page size of 20 to
 * each request's parameters.
 */
package com.xiaomi.payment.base;

import android.content.Context;

import com.xiaomi.payment.data.Session;
import com.xiaomi.payment.data.SortedParameter;

/**
 * 处理分页类的基类
 */
public abstract class PageableTask<TaskResult extends BasePaymentTask.Result> extends
        BasePaymentTask<Void, TaskResult> {

    private final int FIRST_PAGE = 1;
    private final int PAGE_SIZE = 20;

    /**
     * Starts at 0 until setFirstPage sets it to 1; setFirstPage followed by two nextPage calls
     * sends pageNo 3.
     */
    private int mPage;

    public PageableTask(Context context, Session session, Class<TaskResult> resultClazz) {
        super(context, session, resultClazz);
    }

    @Override
    protected void onHandleParameters(SortedParameter params) {
        params.add("pageNo", mPage);
        params.add("pageSize", PAGE_SIZE);
    }

    public boolean isFirstPage() {
        return mPage == FIRST_PAGE;
    }

    public void setFirstPage() {
        mPage = FIRST_PAGE;
    }

    public void nextPage() {
        mPage++;
    }
}
