/*
 * Hosts one home-screen tab as a web page. The root URL comes from the sub-tab argument, and
 * onCreateView sets up the WebView with JavaScript, caches, zoom and an extended user agent before
 * loading it. A ViewClient decides for each navigation whether a URL launches an external intent,
 * opens a native thread, user or plugin screen, or loads in place; it also drives the account
 * login steps through its loginState field. ChromeClient feeds the progress bar and page title and
 * sends file chooser requests to MainActivity, while JsBridge lets page scripts ask for the share
 * popup. Most methods use mWebView, so they assume onCreateView has run.
 */
package com.xiaomi.bbs.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.utils.L;
import com.xiaomi.bbs.BbsApp;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.AccountActivity;
import com.xiaomi.bbs.activity.BbsWebActivity;
import com.xiaomi.bbs.activity.MainActivity;
import com.xiaomi.bbs.activity.UIHelper;
import com.xiaomi.bbs.entity.MainTabConfigItemInfo;
import com.xiaomi.bbs.util.BbsUrlAnalyzer;
import com.xiaomi.bbs.util.Device;
import com.xiaomi.bbs.util.LogUtil;
import com.xiaomi.bbs.util.ToastUtil;
import com.xiaomi.bbs.widget.BaseWebView;
import com.xiaomi.bbs.widget.SharePopupWindow;
import com.xiaomi.bbs.xmsf.account.DefaultWebAccountLogin;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HomeTabWebFragment extends Fragment {

    public static final String LIVE_TIMESTEMP = "live_time_stemp";

    /**
     * Set from the arguments in onCreate; its root URL is the first page loaded each time the view
     * is created.
     */
    private MainTabConfigItemInfo.HomeSubTab subTab = null;

    private static final String TAG = "HomeTabWebFragment";
    protected BaseWebView mWebView;
    protected ProgressBar mProgressBar;
    private String rootUrl;
    private SharePopupWindow sharePopup = null;


    private MainActivity activity;

    /**
     * This is told about a finished load only when that load reported no error.
     */
    private WebViewLoadingListener loadingListener;
    /**
     * Created on the first login request and reused for later ones.
     */
    private DefaultWebAccountLogin accountLogin;

    @Override
    public void onResume() {
        super.onResume();
        // The fragment's pause and resume are forwarded so the WebView pauses and resumes its own
        // work; both rely on the view made in onCreateView.
        mWebView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mWebView.onPause();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (null != bundle) {
            // Arguments are expected to hold the sub-tab under this key; without arguments,
            // rootUrl stays null.
            subTab = (MainTabConfigItemInfo.HomeSubTab) bundle.getSerializable("action_argument");
            rootUrl = subTab.subTabAction.rootUrl;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.bbs_web_fragment, container, false);
        mWebView = (BaseWebView) v.findViewById(R.id.browser);
        sharePopup = new SharePopupWindow();
        // The host must be a MainActivity: the file chooser stores its upload callback there, and
        // the login code finishes it.
        activity = (MainActivity) getActivity();

        initWebViewSettings();
        mProgressBar = (ProgressBar) v.findViewById(R.id.browser_progress_bar);
        loadUrl(rootUrl);

        return v;
    }

    protected void initWebViewSettings() {
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        configureAppCache(settings);
        configureDOMStorage(settings);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);

        // A fixed token plus Device.BBS_VERSION, formatted as an integer, is appended to the
        // default agent rather than replacing it, so the platform part is kept.
        settings.setUserAgentString(settings.getUserAgentString() + " "
                + String.format("Vendor/VendorBrowser/2.1.1/Vendor/BbsWebView/%d", Device.BBS_VERSION));

        mWebView.setWebViewClient(new ViewClient());

        mWebView.setWebChromeClient(new ChromeClient());

        // Page scripts reach JsBridge as the global object webevent, for example
        // webevent.trigger(name, data).
        mWebView.addJavascriptInterface(new JsBridge(), "webevent");

        mWebView.requestFocus();
    }

    protected void configureAppCache(WebSettings settings) {
        settings.setAppCacheEnabled(true);
        // The app cache and the database files both live in private app directories obtained with
        // getDir.
        String cacheDirPath = getActivity().getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
        createDirectory(cacheDirPath);
        settings.setAppCachePath(cacheDirPath);

    }

    protected void configureDOMStorage(WebSettings settings) {
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setDatabasePath(getActivity().getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath());
    }

    private void createDirectory(String path) {

        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    public void setWebViewLoadingListener(WebViewLoadingListener listener) {
        loadingListener = listener;
    }

    /**
     * Returns true when the WebView used up the back press by going back in its history, and false
     * when the caller should handle it.
     */
    public boolean handleBackPressed() {
        boolean b = false;
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            b = true;
        }
        return b;
    }

    public void loadUrl(String url) {
        LogUtil.d(TAG, "loadUrl: " + url);
        mWebView.loadUrl(url);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The visibility hint can arrive before onCreateView, so the reload below first checks
        // that the WebView exists.
        LogUtil.d(TAG, "" + isVisibleToUser);
        // reload the page when the tab becomes hidden
        if (!isVisibleToUser && mWebView != null) {
            mWebView.reload();
        }
    }

    public interface WebViewLoadingListener {
        public void onLoadFinished();
    }

    private class ChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // The bar is hidden once progress reaches 100, and this class never makes it visible
            // again.
            if (mProgressBar != null) {
                mProgressBar.setProgress(newProgress);
                if (newProgress == 100) {
                    mProgressBar.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            ((MainActivity) view.getContext()).setTitle(title);

        }

        /**
         * These overloads are not overrides; they match the file-input callback signatures that
         * WebView looked up by name on older platform versions. Each stores the callback on
         * MainActivity and starts a chooser under request code 1, so the picked file comes back to
         * that activity.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            activity.mUploadMessage = uploadMsg;

            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            activity.startActivityForResult(Intent.createChooser(i, "选择上传的图片"),
                    1);
        }

        public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
            activity.mUploadMessage = uploadMsg;

            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            // Unlike the other two overloads, this one accepts any file type and ignores
            // acceptType.
            i.setType("*/*");
            activity.startActivityForResult(
                    Intent.createChooser(i, "选择上传的图片"), 1);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                    String acceptType, String capture) {
            activity.mUploadMessage = uploadMsg;

            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            activity.startActivityForResult(Intent.createChooser(i, "选择上传的图片"),
                    1);
        }
    }

    private class JsBridge {
        @JavascriptInterface
        public boolean trigger(String name, String data) {
            LogUtil.d(TAG, "get event '" + name + "', data:" + data);
            return handleShareEvent(name, data);
        }
    }

    private boolean handleShareEvent(String action, String data) {
        if (TextUtils.equals("share", action)) {
            // The popup is shown only when data is present and the popup isn't already added, so
            // repeated share events while it is open are ignored.
            if (sharePopup != null && !sharePopup.isAdded() && data != null) {
                sharePopup.show(getFragmentManager(), action, data);
            }
        }
        return false;
    }

    private class ViewClient extends WebViewClient {

        private static final String TOPIC_URL_PREFIX = "http://bbs.vendor-cn.example/t-";
        private static final String THREAD_URL_PREFIX = "http://bbs.vendor-cn.example/thread/index/tid/";

        private static final String USER_URL_PREFIX = "http://bbs.vendor-cn.example/u-detail-";
        private static final String USER_DETAIL_URL_PREFIX = "http://bbs.vendor-cn.example/user/detail/miid/";

        private static final String PLUGIN_URL_PREFIX = "http://bbs.vendor-cn.example/#plugin/";
        private static final String ACTION_VIEW_URL_PREFIX = "http://bbs.vendor-cn.example/#actionview/";
        private static final String INTENT_URL_PREFIX = "http://bbs.vendor-cn.example/#intent/";
        private static final String INTENT_SCHEME = "intent://";

        /**
         * Reset at each page start and set on any load error, so onPageFinished notifies the
         * listener only for loads that had no error.
         */
        private boolean hasError;
        /**
         * Moves to LOGIN_START on a login request, to LOGIN_INPROGRESS when the next page starts,
         * and to LOGIN_FINISHED when that page finishes; at that point accountLogin is told the
         * login page is done.
         */
        private LoginState loginState = LoginState.LOGIN_FINISHED;

        // hosts allowed to launch intent:// urls
        private List<String> allowedDomains = new ArrayList<>();
        /**
         * URLs with these schemes are opened directly with ACTION_VIEW instead of loading in the
         * WebView.
         */
        private List<String> customSchemes;

        public ViewClient() {
            // String.matches needs each pattern to match the whole host, and the leading part
            // demands at least one label before the listed domain. So a host with a subdomain in
            // front of a listed domain passes, while the bare listed domain does not.
            allowedDomains.add(".*?\\.brand\\.example");
            allowedDomains.add(".*?\\.brand-cn\\.example");
            allowedDomains.add(".*?\\.vendor\\.example");
            allowedDomains.add(".*?\\.vendor-cn\\.example");
            allowedDomains.add(".*?\\.brandpay\\.example");

            customSchemes = new ArrayList<>();
            customSchemes.add("alipays");
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            hasError = false;
            if (loginState == LoginState.LOGIN_START) {
                loginState = LoginState.LOGIN_INPROGRESS;
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            hasError = true;
            LogUtil.w(TAG, String.format("onReceivedError:errorCode[%d]description[%s]failingUrl[%s]",
                    errorCode,
                    description,
                    failingUrl));
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (loadingListener != null && !hasError) {
                loadingListener.onLoadFinished();
            }
            LogUtil.w(TAG, "onPageFinished:" + url);

            // Only the page load that follows a login request finishes the login step, and only
            // once accountLogin exists.
            if (loginState == LoginState.LOGIN_INPROGRESS) {
                if (accountLogin != null) {
                    loginState = LoginState.LOGIN_FINISHED;
                    accountLogin.onLoginPageFinished();
                }
            }

        }

        @Override
        public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
            LogUtil.d(TAG, "realm:" + realm + ",account:" + account + ",args:" + args);
            if (accountLogin == null) {
                accountLogin = new DefaultWebAccountLogin(activity, view);
            }
            // When forward history is present, the view steps back again, or finishes the activity
            // when nothing is behind, instead of starting a new login.
            if (view.canGoForward()) {
                if (view.canGoBack()) {
                    view.goBack();
                } else {
                    activity.finish();
                }
            } else {
                // The WebView is hidden while accountLogin performs the login; onPageStarted and
                // onPageFinished then move loginState forward.
                loginState = LoginState.LOGIN_START;
                view.setVisibility(View.INVISIBLE);
                accountLogin.login(realm, account, args);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtil.d(TAG, "url:" + url);
            boolean bRet = false;
            if (isIntentUrl(url)) {
                try {
                    Uri uri = Uri.parse(url);
                    // A URL without an authority leaves host null; the exception that follows is
                    // caught by the outer handler, and the method returns false.
                    String host = uri.getAuthority();
                    // Patterns are tried in order. The first host match launches the intent and
                    // leaves the loop. A failed parse or launch is logged, and the loop goes on
                    // with the remaining patterns.
                    for (String h : allowedDomains) {
                        if (host.matches(h)) {
                            try {
                                Intent intent = Intent.parseUri(url, 0);
                                // URI grant flags are removed so no data access is passed on.
                                intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                                        | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                                        | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
                                // With the component and selector cleared and the browsable
                                // category added, the intent resolves only by its action and data
                                // among activities that accept browsable intents, never to a class
                                // named in the URL.
                                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                                intent.setComponent(null);
                                intent.setSelector(null);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                // After the launch the current page reloads, and returning true
                                // keeps the WebView from loading the intent URL itself.
                                view.reload();
                                bRet = true;
                                break;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            bRet = false;
                            L.w(TAG, "unSupport " + url);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    bRet = false;
                }
                return bRet;
            } else if (isCustomScheme(url)) {
                String pageUrl = mWebView.getUrl();
                if(pageUrl.matches(".*?\\.alipay\\.com")){

                }
                LogUtil.d(TAG, "pageUrl:" + pageUrl);
                try {
                    Uri uri = Uri.parse(url);
                    bRet = true;
                    // The URL is handed as it is to whichever app handles its scheme; a launch
                    // failure shows a toast with the URL and returns false.
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivity().startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    bRet = false;
                    ToastUtil.show("parse actionview error: " + url);
                }
                return bRet;
            } else {
                // Thread links open the native thread screen first; failing that, user links open
                // the native profile; failing that, the plugin, action-view and intent prefixes go
                // to handlePluginUrl.
                String tid = extractThreadId(url);
                LogUtil.d(TAG, "webview plugin intercept tid:" + tid);
                if (!TextUtils.isEmpty(tid)) {
                    UIHelper.viewThread(getActivity(), tid, "", "", 77777);
                    return true;
                } else {
                    String userId = extractUserId(url);
                    LogUtil.d(TAG, "webview plugin intercept userId:" + userId);
                    if (!TextUtils.isEmpty(userId)) {
                        UIHelper.gotoUserInfoActivity(getActivity(), userId, "");
                        return true;
                    } else {
                        if (handlePluginUrl(url)) {
                            return true;
                        }
                    }
                }
                // Anything not caught gets the default answer, which lets the WebView load the URL
                // itself.
                boolean bHandleBy = super.shouldOverrideUrlLoading(view, url);
                return bHandleBy;
            }

        }

        private boolean isIntentUrl(String url) {
            return url != null && url.startsWith(INTENT_SCHEME);
        }

        private boolean isCustomScheme(String url) {
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            return customSchemes.contains(scheme);
        }

        /**
         * Returns the text after a matching prefix, so the topic prefix followed by 123 gives 123.
         * It returns an empty string when neither prefix matches, which tells the caller to try
         * the next kind of link.
         */
        private String extractThreadId(String url) {
            String tid = "";
            if (url.startsWith(TOPIC_URL_PREFIX)) {
                tid = url.replace(TOPIC_URL_PREFIX, "");
            } else if (url.startsWith(THREAD_URL_PREFIX)) {
                tid = url.replace(THREAD_URL_PREFIX, "");
            }

            return tid;
        }

        /**
         * Works like extractThreadId, but with the two user-profile prefixes.
         */
        private String extractUserId(String url) {
            String tid = "";
            if (url.startsWith(USER_URL_PREFIX)) {
                tid = url.replace(USER_URL_PREFIX, "");
            } else if (url.startsWith(USER_DETAIL_URL_PREFIX)) {
                tid = url.replace(USER_DETAIL_URL_PREFIX, "");
            }
            return tid;
        }

        /**
         * Returns true for any of the three prefixes, whether or not a screen opens, so the
         * WebView never loads those URLs itself. When BbsUrlAnalyzer.parse returns null, the URL
         * opens in BbsWebActivity instead. The cast means the host activity must be an
         * AccountActivity.
         */
        private boolean handlePluginUrl(String url) {
            if (url.startsWith(PLUGIN_URL_PREFIX) ||
                    url.startsWith(ACTION_VIEW_URL_PREFIX) ||
                    url.startsWith(INTENT_URL_PREFIX)) {
                LogUtil.d(TAG, "plugin intercept plugin:" + url);
                if (BbsUrlAnalyzer.parse((AccountActivity) getActivity(), url) == null && !TextUtils.isEmpty(url)) {
                    Intent intent = new Intent(BbsApp.getContext(), BbsWebActivity.class);
                    intent.putExtra("com.xiaomi.bbs.extra_bbs_url", url);
                    getActivity().startActivity(intent);
                }
                return true;
            }
            return false;
        }

    }

    private enum LoginState {
        LOGIN_START, LOGIN_INPROGRESS, LOGIN_FINISHED;
    }
}
