/*
 * Base for fragments that belong to a payment process named by a "process_id" argument. Every
 * fragment it starts for a result receives the same id, so the whole chain shares one process. It
 * can finish the process and show expired or cancel dialogs, whose OK button sets
 * RESULT_PROCESS_EXPIRED and finishes with the process id. It also keeps one reusable progress
 * dialog.
 */
package com.xiaomi.payment.ui.fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.xiaomi.payment.R;
import com.xiaomi.payment.base.BaseFragment;
import com.xiaomi.payment.base.StepActivity;
import com.xiaomi.payment.base.StepFragment;
import com.xiaomi.payment.component.SimpleDialogFragment;

public abstract class BaseProcessFragment extends BaseFragment {
    public static final int RESULT_PROCESS_EXPIRED = 10000;

    protected String mProcessId;


    private ProgressDialog mProgressDialog;

    @Override
    protected boolean handleArguments(Bundle bundle) {
        mProcessId = bundle.getString("process_id");
        return super.handleArguments(bundle);
    }

    @Override
    protected void startFragmentForResult(Class<? extends StepFragment> fragmentClazz, Bundle bundle, int requestCode,
            String tag, Class<? extends StepActivity> activityClazz) {
        // A null bundle is replaced so the id is always sent; any "process_id" the caller put in
        // the bundle is overwritten.
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putString("process_id", mProcessId);
        super.startFragmentForResult(fragmentClazz, bundle, requestCode, tag, activityClazz);
    }

    public void finishCurrentProcess() {
        finishCurrentProcess(true);
    }

    public void finishCurrentProcess(boolean setResult) {
        finish(mProcessId, setResult);
    }

    protected void showProcessErrorDialog() {
        // Nothing is shown while paused, because showing a dialog fragment commits a transaction,
        // and a commit after state has been saved throws.
        if (!isPaused()) {
            SimpleDialogFragment.SimpleDialogFragmentBuilder dialogBuilder = 
                    new SimpleDialogFragment.SimpleDialogFragmentBuilder(1);
            SimpleDialogFragment dialog = dialogBuilder.setMessage(getString(R.string.mibi_process_expired))
                    .setCancelable(false).create();
            // The OK button in both dialogs uses the same listener, so confirming a cancel also
            // reports the process as expired.
            dialog.setPositiveButton(android.R.string.ok, mOnClickListener);
            dialog.show(getFragmentManager(), "process error");
        }
    }

    protected void showProcessCancelDialog(String message) {
        if (!isPaused()) {
            SimpleDialogFragment.SimpleDialogFragmentBuilder dialogBuilder = 
                    new SimpleDialogFragment.SimpleDialogFragmentBuilder(1);
            SimpleDialogFragment dialog = dialogBuilder.setMessage(message)
                    .setCancelable(true).create();
            dialog.setPositiveButton(android.R.string.ok, mOnClickListener);
            dialog.setNegativeButton(android.R.string.cancel, null);
            dialog.show(getFragmentManager(), "process error");
        }
    }

    protected void showProgressDialog(String message, boolean cancelable) {
        // The dialog is reused while it is shown. Dismissing it clears the field, so the next call
        // builds a new one.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(getActivity());
        }
        mProgressDialog.setMessage(message);
        mProgressDialog.setCancelable(cancelable);
        mProgressDialog.show();
    }

    protected void dismissProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    private DialogInterface.OnClickListener mOnClickListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The result is set before finishing, so it is in place for whatever receives this
            // process's result.
            setResult(RESULT_PROCESS_EXPIRED);
            finish(mProcessId);
        }
    };


}
