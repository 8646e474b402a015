/*
 * Fetches the business entries for the current account session and turns each into a BusinessType.
 * getConnection builds a GET request to the business URL carrying client descriptors: OS, package,
 * platform, the MIUI version fields and a pad flag. parseResultInSuccess reads the "totalData"
 * array and appends one BusinessType per element to Result.mBusinessTypeList. A missing required
 * field in any element ends the parse with a ResultException.
 */
package com.xiaomi.payment.task;

import android.content.Context;

import com.xiaomi.payment.base.BasePaymentTask;
import com.xiaomi.payment.data.Client;
import com.xiaomi.payment.data.Connection;
import com.xiaomi.payment.data.ConnectionFactory;
import com.xiaomi.payment.data.PaymentUtils;
import com.xiaomi.payment.data.Session;
import com.xiaomi.payment.data.SortedParameter;
import com.xiaomi.payment.exception.PaymentException;
import com.xiaomi.payment.exception.ResultException;
import com.xiaomi.payment.model.BusinessType;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusinessTask extends BasePaymentTask<Void, BusinessTask.Result> {

    public BusinessTask(Context context, Session session) {
        super(context, session, Result.class);
    }

    @Override
    protected Connection getConnection(SortedParameter sortedParams) {
        Connection conn = ConnectionFactory.createAccountConnection(
                PaymentUtils.URL_BUSINESS, mSession);

        Connection.Parameter params = conn.getParameter();
        params.add("os", Client.OS);
        params.add("package", Client.PACKAGE);
        params.add("platform", Client.PLATFORM);
        params.add("miuiVersion", Client.MIUI_VERSION);
        params.add("miuiUiVersion", Client.MIUI_UI_VERSION);
        params.add("miuiUiVersionCode",
                Client.MIUI_UI_VERSION_CODE);
        params.add("isPad", PaymentUtils.isPad());

        // Sends the request as GET, so the client parameters added above go out with it.
        conn.setUseGet(true);
        return conn;
    }

    @Override
    protected void parseResultInSuccess(JSONObject json, Result baseResult)
            throws PaymentException {
        try {
            JSONArray totalData = json.getJSONArray("totalData");
            // An empty totalData array leaves the list empty without error, but a missing or
            // non-array totalData throws and becomes a ResultException.
            for (int i = 0; i < totalData.length(); i++) {
                JSONObject cur = totalData.getJSONObject(i);

                BusinessType bType = new BusinessType();
                // intentUri and packageName are optional and stay null when absent, while the four
                // fields below use getString, so a missing one throws JSONException.
                bType.mIntentUri = cur.optString("intentUri", null);
                bType.mPackageName = cur.optString("packageName", null);
                bType.mMarketName = cur.getString("marketName");
                bType.mMarketType = cur.getString("marketType");
                bType.mActivityTime = cur.getString("activityTime");
                bType.mIconUrl = cur.getString("iconUrl");
                // Entries added before a failing element remain in the list, since the exception
                // leaves the loop part way through.
                baseResult.mBusinessTypeList.add(bType);
            }
        } catch (JSONException e) {
            throw new ResultException(e);
        }
    }

    public static class Result extends BasePaymentTask.Result {
        public ArrayList<BusinessType> mBusinessTypeList = new ArrayList<BusinessType>();
    }
}
