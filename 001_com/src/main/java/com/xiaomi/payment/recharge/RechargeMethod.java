/*
 * Serializable holder for one recharge channel's display fields; every field starts null until a
 * parser fills it.
 */
package com.xiaomi.payment.recharge;

import java.io.Serializable;

public class RechargeMethod implements Serializable {
    public String mChannel = null;
    public String mName = null;
    public String mTitle = null;
    public String mContentHint = null;
    public String mContentHintUrl = null;
    public String mContentHintTitle = null;
}
