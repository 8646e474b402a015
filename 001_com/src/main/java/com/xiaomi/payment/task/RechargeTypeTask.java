/*
 * Sends every parameter it is given to the recharge-types endpoint, then walks the "rechargeTypes"
 * array in order. It builds a RechargeType for each entry and a RechargeMethod for each of its
 * methods, using the parser of the Recharge that RechargeManager holds for the method's channel.
 * Kept types stay in the server's order. "showAll" and "directPayDiscount" are read only after the
 * loop finishes.
 */
package com.xiaomi.payment.task;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.payment.base.BasePaymentTask;
import com.xiaomi.payment.data.Connection;
import com.xiaomi.payment.data.ConnectionFactory;
import com.xiaomi.payment.data.PaymentUtils;
import com.xiaomi.payment.data.Session;
import com.xiaomi.payment.data.SortedParameter;
import com.xiaomi.payment.exception.PaymentException;
import com.xiaomi.payment.exception.ResultException;
import com.xiaomi.payment.recharge.Recharge;
import com.xiaomi.payment.recharge.RechargeManager;
import com.xiaomi.payment.recharge.RechargeMethod;
import com.xiaomi.payment.recharge.RechargeType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Asks the server which ways to pay it offers for the channels sent ("channels") and the fee, and
 * parses each type's methods with its channel's parser. A method of a channel this client lacks
 * is skipped, and a type left without methods is dropped. The type last used ("lastChargeType")
 * and the direct-pay discount text come with it.
 */
public class RechargeTypeTask extends BasePaymentTask<Void, RechargeTypeTask.Result> {

    public static class Result extends BasePaymentTask.Result {
        /**
         * Holds only types with at least one method this client could parse, in the order the
         * server sent them.
         */
        public ArrayList<RechargeType> mRechargeTypes = new ArrayList<RechargeType>();
        public boolean mShowAll;
        /**
         * Stays null when "lastChargeType" is absent, or when it names a type that was dropped or
         * not listed.
         */
        public RechargeType mLastChargeType;
        public String mDirectPayDiscount;
    }

    public RechargeTypeTask(Context context, Session session) {
        super(context, session, Result.class);
    }

    @Override
    protected Connection getConnection(SortedParameter params) {
        Connection conn = ConnectionFactory.createAccountConnection(PaymentUtils.URL_RECHARGE_TYPES, mSession);
        Connection.Parameter p = conn.getParameter();
        // Each parameter is forwarded unchanged, so the caller decides what is sent, such as
        // "channels" and the fee.
        for (java.util.Map.Entry<String, Object> e : params.getParams().entrySet()) {
            p.add(e.getKey(), e.getValue());
        }
        return conn;
    }

    @Override
    protected void parseResultInSuccess(JSONObject json, Result result) throws PaymentException {
        try {
            JSONArray types = json.getJSONArray("rechargeTypes");
            // Read before the loop so each kept type can be matched as it is built. An absent
            // value gives null, which matches no type, because every mType comes from getString.
            String last = json.optString("lastChargeType", null);
            for (int i = 0; i < types.length(); i++) {
                JSONObject jsonType = types.getJSONObject(i);
                RechargeType type = new RechargeType();
                // "type" and "methods" are required: a type missing either one fails the whole
                // answer with ResultException. A missing title falls back to null and a missing
                // icon to "".
                type.mType = jsonType.getString("type");
                type.mTitle = jsonType.optString("title", null);
                type.mIcon = jsonType.optString("icon", "");
                type.mFavorite = jsonType.optBoolean("favorite");
                type.mCurrencyUnit = jsonType.optString("currencyUnit", null);
                JSONArray methods = jsonType.getJSONArray("methods");
                for (int j = 0; j < methods.length(); j++) {
                    JSONObject jsonMethod = methods.getJSONObject(j);
                    String channel = jsonMethod.getString("channel");
                    // A null here means this client has no Recharge registered for the channel, so
                    // the method is skipped.
                    Recharge recharge = RechargeManager.get().getRecharge(channel);
                    if (recharge == null) {
                        continue;
                    }
                    RechargeMethod method = recharge.getParser().parse(channel, jsonMethod);
                    type.mRechargeMethods.add(method);
                }
                if (type.mRechargeMethods.isEmpty()) {
                    continue;
                }
                // An absent or empty title takes the title of the first method kept, so a type
                // whose only parsable method is titled "Card" is shown as "Card".
                if (TextUtils.isEmpty(type.mTitle)) {
                    type.mTitle = type.mRechargeMethods.get(0).mTitle;
                }
                // If two kept types carry the same name, the later one becomes the last-used type.
                if (TextUtils.equals(type.mType, last)) {
                    result.mLastChargeType = type;
                }
                result.mRechargeTypes.add(type);
            }
            // These are set only if every type parsed; an earlier ResultException leaves them
            // unread.
            result.mShowAll = json.optBoolean("showAll");
            // An absent discount gives "", so the field is never null after a successful parse.
            result.mDirectPayDiscount = json.optString("directPayDiscount", "");
        } catch (JSONException e) {
            throw new ResultException(e);
        }
    }
}
