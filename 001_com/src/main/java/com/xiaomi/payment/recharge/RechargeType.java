package com.xiaomi.payment.recharge;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A way to pay that the recharge grid shows as one cell: its title and icon, whether it is among
 * the favourites, the currency of its amounts, and the channels' methods behind it.
 */
public class RechargeType implements Serializable {
    /**
     * This is the server's type code. RechargeTypeTask compares it with "lastChargeType".
     */
    public String mType;
    public String mTitle;
    /** The icon's address on the server; empty for a cell with a local icon. */
    public String mIcon;
    /** A local icon (a drawable id), or -1 for none. */
    public int mLocalIconRes = -1;
    public boolean mFavorite;
    public String mCurrencyUnit;
    /**
     * This list is never null. It starts empty, and each parsed method is added to it.
     */
    public ArrayList<RechargeMethod> mRechargeMethods = new ArrayList<RechargeMethod>();
}
