package com.xiaomi.bbs;

public final class Manifest {
    /**
     * Custom permission name declared for push message delivery.
     */
    public static final class permission {
        /** &lt;p&gt;This permission can only be used by push service
         */
        public static final String MIPUSH_RECEIVE="com.xiaomi.bbs.permission.MIPUSH_RECEIVE";
    }
}
