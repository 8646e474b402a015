package com.xiaomi.bbs.hybrid;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nostra13.universalimageloader.utils.L;
import com.xiaomi.bbs.BbsApp;
import com.xiaomi.bbs.activity.AccountActivity;
import com.xiaomi.bbs.activity.BbsWebActivity;
import com.xiaomi.bbs.activity.UIHelper;
import com.xiaomi.bbs.util.BbsUrlAnalyzer;
import com.xiaomi.bbs.util.LogUtil;
import com.xiaomi.bbs.util.RightsManager;

import java.util.ArrayList;
import java.util.List;

public class DefaultWebViewClient extends WebViewClient {

    private static final String TAG = DefaultWebViewClient.class.getSimpleName();

    private static final String TID_URL_PREFIX = "http://bbs.xiaomi.cn/t-";
    private static final String THREAD_URL_PREFIX = "http://bbs.xiaomi.cn/thread/index/tid/";

    private static final String USER_MIID_URL_PREFIX = "http://bbs.xiaomi.cn/user/detail/miid/";
    private static final String USER_DETAIL_URL_PREFIX = "http://bbs.xiaomi.cn/u-detail-";

    private static final String PLUGIN_URL_PREFIX = "http://bbs.xiaomi.cn/#plugin/";
    private static final String ACTION_VIEW_URL_PREFIX = "http://bbs.xiaomi.cn/#actionview/";
    private static final String INTENT_URL_PREFIX = "http://bbs.xiaomi.cn/#intent/";
    static final String INTENT_PREFIX = "intent://";

    /**
     * Regular expressions tested with String.matches against an intent URL's authority. matches
     * needs the whole authority to fit, so "m.mi.com" passes the first pattern while a bare
     * "mi.com" fails, since each pattern needs a dot before the domain.
     */
    private List<String> hostPatterns;
    private AccountActivity mActivity;

    /**
     * 构造函数
     *
     * @param activity 容器Activity
     */
    public DefaultWebViewClient(AccountActivity activity) {
        mActivity = activity;
        hostPatterns = new ArrayList<>();
        hostPatterns.add(".*?\\.mi\\.com");
        hostPatterns.add(".*?\\.mi\\.cn");
        hostPatterns.add(".*?\\.xiaomi\\.com");
        hostPatterns.add(".*?\\.xiaomi\\.cn");
        hostPatterns.add(".*?\\.mipay\\.com");
    }

    private boolean isIntentUrl(String url) {
        return url != null && url.startsWith(INTENT_PREFIX);
    }

    private String extractTid(String url) {
        String tid = "";
        if (url.startsWith(TID_URL_PREFIX)) {
            tid = url.replace(TID_URL_PREFIX, "");
        } else if (url.startsWith(THREAD_URL_PREFIX)) {
            tid = url.replace(THREAD_URL_PREFIX, "");
        }
        return tid;
    }

    /**
     * Works like extractTid for the two user-profile prefixes. The text after the prefix is the
     * user id, and an empty string means no match.
     */
    private String extractUserId(String url) {
        String userId = "";
        if (url.startsWith(USER_DETAIL_URL_PREFIX)) {
            userId = url.replace(USER_DETAIL_URL_PREFIX, "");
        } else if (url.startsWith(USER_MIID_URL_PREFIX)) {
            userId = url.replace(USER_MIID_URL_PREFIX, "");
        }
        return userId;
    }

    /**
     * Claims every URL with one of the three fragment prefixes and returns true even when
     * BbsUrlAnalyzer.parse handles it. Only when parse returns null is the URL opened in
     * BbsWebActivity.
     */
    private boolean interceptPluginUrl(String url) {
        boolean hijacked = false;
        if (url.startsWith(PLUGIN_URL_PREFIX) || url.startsWith(ACTION_VIEW_URL_PREFIX) || url.startsWith(INTENT_URL_PREFIX)) {
            LogUtil.d(TAG, "plugin intercept plugin:" + url);
            if (BbsUrlAnalyzer.parse(mActivity, url) == null && !TextUtils.isEmpty(url)) {
                Intent intent = new Intent(BbsApp.getContext(), BbsWebActivity.class);
                intent.putExtra("com.xiaomi.bbs.extra_bbs_url", url);
                mActivity.startActivity(intent);
            }
            hijacked = true;
        }
        return hijacked;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        LogUtil.d(TAG, "plugin intercept url:" + url);

        // An intent link is either launched here or left to the WebView by returning false; it
        // never reaches the forum-link checks below.
        if (isIntentUrl(url)) {
            try {
                Uri uri = Uri.parse(url);
                // A URI without an authority gives null here. The matches call then throws, and
                // the outer catch ends in return false.
                String authority = uri.getAuthority();
                // The first matching pattern whose intent parses and starts returns true. A
                // non-matching pattern only logs, and an exception while parsing or starting lets
                // the loop go on to later patterns.
                for (String pattern : hostPatterns) {
                    if (authority.matches(pattern)) {
                        try {
                            Intent intent = Intent.parseUri(url, 0);
                            // The intent is limited to browsable targets, with component and
                            // selector cleared, so the page can only reach activities that resolve
                            // it by filter; URI grant flags are removed so no data access is passed on.
                            intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                                    | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                                    | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent.setComponent(null);
                            intent.setSelector(null);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mActivity.startActivity(intent);
                            view.reload();
                            return true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        L.w(TAG, "unSupport " + url);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        } else {
            // Thread links win over user links, which win over plugin links; each match returns
            // true, so the WebView does not load the URL.
            String tid = extractTid(url);
            LogUtil.d(TAG, "plugin intercept tid:" + tid);
            if (!TextUtils.isEmpty(tid)) {
                UIHelper.viewThread(mActivity, tid, "", "", 77777);
                return true;
            }
            String userId = extractUserId(url);
            LogUtil.d(TAG, "plugin intercept userId:" + userId);
            if (!TextUtils.isEmpty(userId)) {
                UIHelper.gotoUserInfoActivity(mActivity, userId, "");
                return true;
            }
            if (interceptPluginUrl(url)) {
                return true;
            }

            // A login-page URL on the forum's hosts, reached while not logged in, is replaced by
            // the activity's login flow. The path test uses a lowercase copy, but the host test is
            // case-sensitive.
            if (!RightsManager.justCheckLogin() && !TextUtils.isEmpty(url) &&
                    url.toLowerCase().contains("account.xiaomi.com/pass/servicelogin") &&
                    (url.contains("xiaomi.cn") || url.contains("mi.cn"))) {
                mActivity.checkLogin();
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }
    }
}
