/*
 * Single stateless listener given to AppUpdater. It shows a toast only when the check reports that
 * no update tip applies, and does nothing otherwise.
 */
package com.xiaomi.bbs.business.setting.about;

import com.xiaomi.bbs.util.AppUpdater;
import com.xiaomi.bbs.util.ToastUtil;

final class UpdateResultListener implements AppUpdater.UpaterListener {

    private static final UpdateResultListener INSTANCE = new UpdateResultListener();

    public static AppUpdater.UpaterListener getInstance() {
        return INSTANCE;
    }

    private UpdateResultListener() {
    }

    @Override
    public void update(boolean updateTipEnable, String updateInfo) {
        if(!updateTipEnable) {
            ToastUtil.show("当前没有新版本");
        }
    }

}
