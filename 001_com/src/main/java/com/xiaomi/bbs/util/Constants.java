package com.xiaomi.bbs.util;

/**
 * Fixed values shared by the app's account code.
 */
public class Constants {

    /**
     * Grouped so callers write Constants.Account.DEFAULT_SERVICE_ID.
     */
    public static final class Account {
        /** The service id under which the forum asks the account system for its service token. */
        public static final String DEFAULT_SERVICE_ID = "bbs";
    }
}
