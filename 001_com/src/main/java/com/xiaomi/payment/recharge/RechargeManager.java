package com.xiaomi.payment.recharge;

import android.content.Context;
import android.text.TextUtils;

/**
 * The payment channels this client has: each channel's code, found by that code, and the list of
 * the channels usable on this phone that the server is asked to offer methods for.
 */
public class RechargeManager {

    /** Every channel of the client, each with its Recharge. */
    public enum CHANNELS {
        /**
         * The declaration order matters: getChannels lists the codes in this order, and
         * getRecharge returns the first constant whose code matches. Each constant keeps one
         * Recharge for the life of the process.
         */
        ALIPAY(new AlipayRecharge()),
        TENPAY(new TenpayRecharge()),
        PAYPAL(new PaypalRecharge()),
        UMQUICKBANKPAY(new NorlatixRecharge()),
        SZFCARDPAY(new SzfCardPayRecharge()),
        SFTCARDPAY(new SftCardPayRecharge()),
        GYCARDPAY(new GYCardPayRecharge()),
        HEECARDPAY(new HeeCardPayRecharge()),
        MOBILEMSGPAY(new MobileMsgPayRecharge()),
        WOUNICOMMSGPAY(new WoUnicomMsgPayRecharge()),
        GAMEUNICOMMSGPAY(new GameUnicomMsgPayRecharge()),
        TELCOMMSGPAY(new TelcomMsgPayRecharge()),
        APITELCOMMSGPAY(new ApiTelcomMsgPayRecharge()),
        VOUCHER(new VoucherPayRecharge());

        private final Recharge mRecharge;

        CHANNELS(Recharge recharge) {
            mRecharge = recharge;
        }

        public String getChannel() {
            return mRecharge.getChannel();
        }

        public Recharge getRecharge() {
            return mRecharge;
        }
    }

    private static final RechargeManager sInstance = new RechargeManager();

    public static RechargeManager get() {
        return sInstance;
    }

    /** The channel's Recharge, or null for a channel this client doesn't have. */
    public Recharge getRecharge(String channel) {
        // This is a linear scan over every channel. If two Recharges gave the same code, the one
        // declared first would win.
        for (CHANNELS c : CHANNELS.values()) {
            if (TextUtils.equals(c.getChannel(), channel)) {
                return c.getRecharge();
            }
        }
        return null;
    }

    /** The codes of the channels available here, comma separated ("ALIPAY,TENPAY,..."). */
    public static String getChannels(Context context) {
        StringBuilder channels = new StringBuilder();
        for (CHANNELS c : CHANNELS.values()) {
            if (c.getRecharge().available(context)) {
                // A comma goes only between codes, so there is no leading or trailing comma. The
                // result is "" when no channel is available.
                if (channels.length() > 0) {
                    channels.append(',');
                }
                channels.append(c.getChannel());
            }
        }
        return channels.toString();
    }
}
