/*
 * Looks up a SIM card's phone number in a local database keyed by the card's ICCID, and on a miss
 * asks an obtain handler for it and saves the answer. The constructor gives the handler a
 * two-parser chain that shares one HTTP factory. Setup reports success at once. Verification
 * always yields a NOT_SUPPORT result, and token invalidation always returns false.
 */
package com.xiaomi.phonenum;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.phonenum.bean.Error;
import com.xiaomi.phonenum.bean.PhoneNum;
import com.xiaomi.phonenum.bean.Sim;
import com.xiaomi.phonenum.db.PhoneNumDBHelper;
import com.xiaomi.phonenum.obtain.DataProxyParser;
import com.xiaomi.phonenum.obtain.EncryptHttpClient;
import com.xiaomi.phonenum.obtain.HttpProxyParser;
import com.xiaomi.phonenum.obtain.ObtainHandler;
import com.xiaomi.phonenum.utils.Logger;
import com.xiaomi.phonenum.utils.LoggerManager;

import java.io.IOException;

/**
 * Implementation of <code>PhoneNumKeeper</code> backed by a local database and an obtain handler
 */
public class PhoneNumKeeperImpl extends PhoneNumKeeper {

    public static final String TAG = "PhoneNumKeeperImpl";

    private Logger logger = LoggerManager.getLogger();

    private Context context;
    private ObtainHandler obtainHandler;

    public PhoneNumKeeperImpl(Context context, String appKey) {
        super(context);
        this.context = context;
        // One factory instance is shared by the obtain handler and both parsers.
        EncryptHttpClient.HttpFactory httpFactory = new EncryptHttpClient.HttpFactory(this.context);

        obtainHandler = new ObtainHandler(this.context, appKey, phoneUtil, httpFactory);

        DataProxyParser dataProxyParser = new DataProxyParser(httpFactory);
        // HttpProxyParser is linked as the next parser after DataProxyParser, and only the head of
        // the chain is handed to the handler.
        dataProxyParser.setNext(new HttpProxyParser(httpFactory));
        obtainHandler.setParser(dataProxyParser);
    }

    protected ObtainHandler getObtainHandler() {
        return obtainHandler;
    }

    @Override
    public void setUp(SetupFinishedListener listener) {
        // The listener is called synchronously on the caller's thread, so the keeper is usable as
        // soon as setUp returns.
        listener.onSetupFinished(Error.NONE);
    }

    @Override
    public void dispose() {

    }

    public PhoneNum peekPhoneNum(Sim simCard) {
        if (simCard == null) {
            return null;
        }
        // The key is the ICCID, so a saved number follows the card and not the slot.
        PhoneNum phoneNum = PhoneNumDBHelper.getInstance(context).queryPhoneNum(simCard.iccid);
        return phoneNum;
    }

    public boolean invalidatePhoneNum(PhoneNum phoneNum) {
        // With no ICCID there is no database key to delete by, so the call reports false.
        if (phoneNum == null || TextUtils.isEmpty(phoneNum.iccid)) {
            return false;
        }
        return PhoneNumDBHelper.getInstance(context).deletePhoneNum(phoneNum.iccid);
    }

    public boolean invalidateVerifiedToken(int slotId, PhoneNum phoneNum) {
        return false;
    }


    public PhoneNum blockObtainPhoneNum(int slotId) throws IOException {
        PhoneNum phoneNum = null;
        // Failures here come back as error-valued PhoneNum objects rather than exceptions.
        if (!phoneUtil.checkPermission("android.permission.READ_PHONE_STATE")) {
            phoneNum = Error.NO_READ_PHONE_STATE_PERMISSION.result();
            return phoneNum;
        }

        int subId = phoneUtil.getSubIdForSlotId(slotId);
        Sim sim = phoneUtil.getSimForSubId(subId);

        logger.d(TAG, "slotId:" + slotId + " subId:" + subId + " sim:" + sim);

        if (sim == null) {
            phoneNum = Error.SIM_NOT_READY.result();
            return phoneNum;
        }

        phoneNum = peekPhoneNum(sim);
        // The handler is consulted only on a database miss. A null result is neither saved nor
        // replaced, so the caller gets null.
        if (phoneNum == null) {
            phoneNum = obtainHandler.obtainPhoneNumber(subId);
            if (phoneNum != null) {
                // save to PhoneNumDB
                PhoneNumDBHelper.getInstance(context).updatePhoneNum(phoneNum);
            }
        }
        return phoneNum;
    }

    public PhoneNum blockVerifyPhoneNum(int slotId, PhoneNum phoneNum) throws IOException {
        PhoneNum verifiedPhoneNum;
        verifiedPhoneNum = Error.NOT_SUPPORT.result();
        return verifiedPhoneNum;
    }


}
