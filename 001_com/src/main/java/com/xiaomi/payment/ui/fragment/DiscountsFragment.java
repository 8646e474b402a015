/*
 * Shows the discounts web page and gives page script a bridge named "Mibi". A default title and
 * URL are filled in before the base web setup runs. Through the bridge the page can check for or
 * launch installed apps, open recharge or the bill record, and share text. When recharge comes
 * back successful or uncertain, the page data reloads and the result is passed up.
 */
package com.xiaomi.payment.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.xiaomi.payment.R;
import com.xiaomi.payment.data.PaymentUtils;
import com.xiaomi.payment.entry.EntryManager;
import com.xiaomi.payment.ui.webview.LoginWebFragment;

public class DiscountsFragment extends LoginWebFragment {
    private static final int REQUEST_CODE_RECHARGE = 0;

    @Override
    public void doActivityCreated(Bundle savedInstanceState) {
        // Defaults apply only when the caller left the title or URL empty, and they must be set
        // before super.doActivityCreated uses them.
        if (TextUtils.isEmpty(mTitle)) {
            setTitle(R.string.mibi_title_discounts);
        }
        if (TextUtils.isEmpty(mUrl)) {
            mUrl = PaymentUtils.URL_WEB_DISCOUNT;
        }
        super.doActivityCreated(savedInstanceState);
        // Registered under the name "Mibi", which the page script sees as a global object.
        mWebView.addJavascriptInterface(new PaymentInterface(getActivity()), "Mibi");
    }

    protected class PaymentInterface {
        Activity mActivity;

        PaymentInterface(Activity a) {
            mActivity = a;
        }

        @JavascriptInterface
        public boolean isAppExists(String pkgName) {
            return PaymentUtils.isAppExists(mActivity, pkgName);
        }

        @JavascriptInterface
        public boolean launchApp(String pkgName) {
            return PaymentUtils.launchApp(mActivity, pkgName);
        }

        @JavascriptInterface
        public void gotoRecharge() {
            EntryManager entryManager = EntryManager.getInstance();
            // Uses REQUEST_CODE_RECHARGE, so the outcome reaches doActivityResult below.
            entryManager.enterForResult("mibi.recharge",
                    DiscountsFragment.this, null, REQUEST_CODE_RECHARGE);
        }

        @JavascriptInterface
        public void gotoRechargeRecord() {
            // Recharge records and pay records both open the same bill record entry.
            gotoBillRecord();
        }

        @JavascriptInterface
        public void gotoPayRecord() {
            gotoBillRecord();
        }

        private void gotoBillRecord() {
            EntryManager entryManager = EntryManager.getInstance();
            entryManager.enter("mibi.billRecord",
                    DiscountsFragment.this, null);
        }

        @JavascriptInterface
        public void share(String title, String text, String packageName) {
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("text/plain");
            // An empty package name leaves the intent open, so the chooser lists every app that
            // accepts plain text.
            if (!TextUtils.isEmpty(packageName)) {
                i.setPackage(packageName);
            }
            i.putExtra(Intent.EXTRA_TEXT, text);
            // FLAG_ACTIVITY_NEW_TASK is set on the inner send intent.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(Intent.createChooser(i, title));
        }
    }

    @Override
    public void doActivityResult(int requestCode, int resultCode, Intent data) {
        super.doActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_RECHARGE) {
            // Only success or uncertain triggers a reload and a result. Failures and cancels leave
            // the page and the result unchanged.
            if (resultCode == BaseRechargeFragment.RESULT_RECHARGE_SUCCESS
                    || resultCode == BaseRechargeFragment.RESULT_RECHARGE_UNCERTAIN) {
                loadDatas();
                setResult(resultCode);
            }
        }
    }
}
