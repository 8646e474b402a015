/*
 * Stand-in for the passport SDK's LoginUIController (the vendor's SDK, which can't be had here):
 * a page's phone sign-in, registration and code requests through PhoneLoginController, which the
 * page cancels when it goes.
 */
package com.xiaomi.passport.v2.utils;

import android.app.Activity;

import com.xiaomi.accountsdk.account.data.PhoneTicketLoginParams;
import com.xiaomi.accountsdk.account.data.PhoneTokenRegisterParams;
import com.xiaomi.accountsdk.account.data.SendPhoneTicketParams;
import com.xiaomi.passport.uicontroller.PhoneLoginController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

public class LoginUIController {
    private final List<Future<?>> mTasks = new ArrayList<Future<?>>();

    public LoginUIController(Activity activity) {
    }

    public void sendPhoneLoginTicket(SendPhoneTicketParams params, PhoneLoginController.SendPhoneTicketCallback callback) {
        mTasks.add(PhoneLoginController.sendPhoneLoginTicket(params, callback));
    }

    public void loginByPhone(PhoneTicketLoginParams params, PhoneLoginController.TicketLoginCallback callback) {
        mTasks.add(PhoneLoginController.loginByPhone(params, callback));
    }

    public void registerByPhone(PhoneTokenRegisterParams params, PhoneLoginController.PhoneRegisterCallback callback) {
        mTasks.add(PhoneLoginController.registerByPhone(params, callback));
    }

    public void cancel() {
        for (Future<?> task : mTasks) {
            task.cancel(true);
        }
        mTasks.clear();
    }
}
