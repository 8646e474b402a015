/*
 * Answers permission questions for the current user from the forum user info that LoginManager
 * holds. Each check first requires a login and non-null user info, so no rights field is read
 * while logged out.
 */
package com.xiaomi.bbs.util;

import com.xiaomi.bbs.xmsf.account.LoginManager;

public class RightsManager {

    public static boolean justCheckLogin() {
        return LoginManager.getInstance().hasLogin() && LoginManager.getInstance().mBbsUserInfo != null;
    }

    public static boolean superAdmin() {
        return justCheckLogin() && LoginManager.getInstance().mBbsUserInfo.rights.issuper;
    }

    /**
     * Returns true for super users, and for users flagged isadmin whose groupId is 2 or 3. Any
     * other group, or no login, gives false.
     */
    public static boolean moderatorAdmin() {
        if (!justCheckLogin()) {
            return false;
        }
        if (LoginManager.getInstance().mBbsUserInfo.rights.issuper) {
            return true;
        }

        if (LoginManager.getInstance().mBbsUserInfo.isadmin && (LoginManager.getInstance().mBbsUserInfo.groupId == 2 || LoginManager.getInstance().mBbsUserInfo.groupId == 3)) {
            return true;
        }
        return false;
    }
    /**
     * This method and digestAndStickyRight read the same adminrights flag, so they always return
     * the same answer.
     */
    public static boolean deleteContentRight(){
        return justCheckLogin() && LoginManager.getInstance().mBbsUserInfo.rights.adminrights;
    }
    public static boolean digestAndStickyRight() {
        return justCheckLogin() && LoginManager.getInstance().mBbsUserInfo.rights.adminrights;
    }
}
