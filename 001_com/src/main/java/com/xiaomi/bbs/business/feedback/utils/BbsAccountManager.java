/*
 * Lazily created singleton that answers login status, builds account cookies and looks up the
 * system account. It delegates to LoginManager and the passport account manager and keeps no state
 * of its own.
 */
package com.xiaomi.bbs.business.feedback.utils;

import android.accounts.Account;

import com.xiaomi.bbs.BbsApp;
import com.xiaomi.bbs.xmsf.account.LoginManager;
import com.xiaomi.passport.accountmanager.MiAccountManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Bbs 帐号管理相关
 * <p>
 * 统一接口让业务方便使用，与帐号组件交互
 */
public class BbsAccountManager {
    private static BbsAccountManager instance = null;

    private BbsAccountManager() {
    }

    public boolean isLogin() {
        return LoginManager.getInstance().hasLogin();
    }

    /**
     * The lazy creation is unsynchronized, but the class has no fields, so any instance behaves
     * the same.
     */
    public static BbsAccountManager getInstance() {
        if (instance == null) {
            instance = new BbsAccountManager();
        }
        return instance;
    }

    /**
     * Builds a new map with the keys cUserId and serviceToken in the shape BBSRequest.addCookie
     * accepts; values come unchanged from LoginManager.
     */
    public Map<String, String> getAccountCookie() {
        String serviceToken = LoginManager.getInstance().getServiceToken();
        String userId = LoginManager.getInstance().getEncryptedUserId();
        Map<String, String> ret = new HashMap<>();
        ret.put("cUserId", userId);
        ret.put("serviceToken", serviceToken);
        return ret;
    }

    public Account getXiaomiAccount() {
        return MiAccountManager.get(BbsApp.getContext()).getXiaomiAccount();
    }

}
