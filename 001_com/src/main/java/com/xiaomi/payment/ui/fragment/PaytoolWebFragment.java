/*
 * Loads a payment page in a WebView and watches each page start for a configured return path. When
 * that path appears, loading stops and the result screen is shown with the denomination taken from
 * the arguments. The action-bar spinner runs from page start to page finish. Leaving the screen
 * clears all WebView cookies, and pressing back cancels the session's notification.
 */
package com.xiaomi.payment.ui.fragment;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.xiaomi.payment.R;
import com.xiaomi.payment.data.PaymentUtils;

public class PaytoolWebFragment extends BaseRechargeMethodFragment {

    private WebView mWebView;

    private String mUrl;
    private String mReturnUrlPath;
    private long mDenominationMibi;
    private long mDenominationMoney;
    /**
     * Chooses between showDirectProgressResult and showProgressResult once the return path is
     * reached.
     */
    private boolean mIsFinishReturn;

    @Override
    public void doCreate(Bundle savedInstanceState) {
        super.doCreate(savedInstanceState);

        // Requested here so the page listeners can toggle the indeterminate spinner in the action
        // bar.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
    }

    @Override
    public View doInflateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mibi_paytool_web, null);

        mWebView = (WebView) view.findViewById(R.id.webview);

        return view;
    }

    @Override
    protected boolean handleArguments(Bundle arguments) {
        mUrl = arguments.getString("payment_url");
        mReturnUrlPath = arguments.getString("payment_return_url_path");
        mDenominationMibi = arguments.getLong("payment_denomination_mibi", 0l);
        mDenominationMoney = arguments.getLong("payment_denomination_money", 0l);
        mIsFinishReturn = arguments
                .getBoolean("payment_finish_return", false);
        return super.handleArguments(arguments);
    }

    @Override
    protected void handleOnActivityCreated(Bundle savedInstanceState) {
        super.handleOnActivityCreated(savedInstanceState);

        mWebView.getSettings().setJavaScriptEnabled(true);

        mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                getMiuiActionBar().setProgressBarIndeterminateVisibility(true);
                Uri uri = Uri.parse(url);
                if (uri != null && TextUtils.equals(uri.getPath(), mReturnUrlPath)) {
                    // Stops the return page itself from loading before the result screen takes
                    // over.
                    view.stopLoading();
                    if (mIsFinishReturn) {
                        showDirectProgressResult(mDenominationMibi, mDenominationMoney);
                    } else {
                        showProgressResult(mDenominationMibi, mDenominationMoney);
                    }
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                getMiuiActionBar().setProgressBarIndeterminateVisibility(false);
            }
        });

        // With no URL the WebView stays blank.
        if (!TextUtils.isEmpty(mUrl)) {
            mWebView.loadUrl(mUrl);
        }
    }

    @Override
    public void doDestroy() {
        getMiuiActionBar().setProgressBarIndeterminateVisibility(false);

        // Creates the CookieSyncManager instance first, as older Android versions require before
        // CookieManager is used. All cookies are then removed, so nothing from the web session
        // outlives this screen.
        CookieSyncManager.createInstance(getActivity());
        CookieManager.getInstance().removeAllCookie();

        super.doDestroy();
    }

    @Override
    public void doBackPressed() {
        // The notification is keyed by the session's UUID.
        PaymentUtils.cancelNotification(getActivity(), mSession.getUuid());

        super.doBackPressed();
    }

}
