/*
 * Stand-in for the shop SDK's own login state (vendor SDK, not served): it only records whether
 * the host told the shop that the user signed in or out.
 */
package com.xiaomi.mishopsdk.account.lib;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    private boolean loggedIn;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void login() {
        loggedIn = true;
    }

    public void logout() {
        loggedIn = false;
    }

    public boolean hasLogin() {
        return loggedIn;
    }
}
