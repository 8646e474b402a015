package com.xiaomi.payment.task;

import android.content.Context;

import com.xiaomi.payment.base.BaseErrorHandleTask;
import com.xiaomi.payment.data.Session;
import com.xiaomi.payment.data.SortedParameter;
import com.xiaomi.payment.exception.PaymentException;

/**
 * Finds the payment server for an order (or a QR order's url) before it is checked: the session
 * asks the domain service and points every endpoint at the answer.
 */
public class UpdateDomainTask extends BaseErrorHandleTask<Void, BaseErrorHandleTask.Result> {

    private final Context mContext;
    private final Session mSession;

    public UpdateDomainTask(Context context, Session session) {
        super(BaseErrorHandleTask.Result.class);
        mContext = context;
        mSession = session;
    }

    /**
     * The session does all of the work, with no connection made here. Any PaymentException it
     * throws fails the task.
     */
    @Override
    protected void run(SortedParameter sp, BaseErrorHandleTask.Result result) throws PaymentException {
        mSession.load();
        mSession.updateDomainByOrder(mContext, sp.getString("payment_pay_order"),
                sp.getString("payment_pay_order_qr_url"));
    }
}
