/*
 * Stand-in for the vendor's shop SDK entry point (not served anywhere): a plain stand-in that lets
 * the app's code run. It keeps the account adapter the app hands it and the WeChat API object that
 * the app's WeChat pay callback asks for; it runs no shop.
 */
package com.xiaomi.mishopsdk;

import android.content.Context;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.xiaomi.mishopsdk.account.adapter.AppAccountManager;

public class ShopApp {
    private static final ShopApp INSTANCE = new ShopApp();

    private Context context;
    private AppAccountManager accountManager;
    private IWXAPI wxApi;

    public static ShopApp getInstance() {
        return INSTANCE;
    }

    public void onInitAsync(Context context, boolean debug, AppAccountManager accountManager) {
        this.context = context.getApplicationContext();
        this.accountManager = accountManager;
    }

    public IWXAPI getInstanceWXAPI() {
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(context, null);
        }
        return wxApi;
    }
}
