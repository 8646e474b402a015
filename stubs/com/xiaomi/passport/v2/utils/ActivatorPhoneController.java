/*
 * Stand-in for the passport SDK's ActivatorPhoneController (the vendor's SDK, which can't be had
 * here): the verified number of the SIM in a slot, from the app's phone-number keeper, and
 * dropping the number it keeps.
 */
package com.xiaomi.passport.v2.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.accountsdk.account.data.ActivatorPhoneInfo;
import com.xiaomi.passport.uicontroller.SimpleFutureTask;
import com.xiaomi.passport.utils.XiaomiPassportExecutor;
import com.xiaomi.phonenum.PhoneNumKeeper;
import com.xiaomi.phonenum.PhoneNumKeeperImpl;
import com.xiaomi.phonenum.bean.Error;
import com.xiaomi.phonenum.bean.PhoneNum;

import java.util.concurrent.Callable;

public class ActivatorPhoneController {
    private static final String APP_KEY = "passport";

    public interface VerifyPhoneCallback {
        void onSuccess(ActivatorPhoneInfo verifiedActivatorPhoneInfo);

        void onFailed();
    }

    private final PhoneNumKeeper mPhoneNumKeeper;
    private SimpleFutureTask<PhoneNum> mTask;

    public ActivatorPhoneController(Context context) {
        mPhoneNumKeeper = new PhoneNumKeeperImpl(context.getApplicationContext(), APP_KEY);
    }

    public void obtainAndVerifyPhoneNum(Activity activity, final int slotId, final VerifyPhoneCallback callback) {
        mTask = new SimpleFutureTask<PhoneNum>(new Callable<PhoneNum>() {
            @Override
            public PhoneNum call() throws Exception {
                return mPhoneNumKeeper.obtainAndVerifyPhoneNum(slotId).get();
            }
        }, new SimpleFutureTask.Callback<PhoneNum>() {
            @Override
            public void call(SimpleFutureTask<PhoneNum> task) {
                PhoneNum phoneNum = null;
                try {
                    phoneNum = task.get();
                } catch (Exception e) {
                    // no number: failed below
                }
                if (phoneNum != null && phoneNum.error == Error.NONE && !TextUtils.isEmpty(phoneNum.number)) {
                    callback.onSuccess(new ActivatorPhoneInfo(phoneNum.number, slotId));
                } else {
                    callback.onFailed();
                }
            }
        });
        XiaomiPassportExecutor.getSingleton().execute(mTask);
    }

    /** Drops the number kept for the slot, so that it is asked again. */
    public void invalidateCathePhoneNum(int slotId) {
        mPhoneNumKeeper.invalidatePhoneNum(slotId);
    }

    public void cancel() {
        if (mTask != null) {
            mTask.cancel(true);
        }
    }
}
