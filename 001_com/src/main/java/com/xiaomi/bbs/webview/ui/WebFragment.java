package com.xiaomi.bbs.webview.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.utils.L;
import com.xiaomi.bbs.BbsApp;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.AccountActivity;
import com.xiaomi.bbs.activity.BaseActivity;
import com.xiaomi.bbs.activity.BbsWebActivity;
import com.xiaomi.bbs.activity.UIHelper;
import com.xiaomi.bbs.plugin.PluginBackCallback;
import com.xiaomi.bbs.util.BbsUrlAnalyzer;
import com.xiaomi.bbs.util.Device;
import com.xiaomi.bbs.util.LogUtil;
import com.xiaomi.bbs.util.ToastUtil;
import com.xiaomi.bbs.util.Utils;
import com.xiaomi.bbs.xmsf.account.DefaultWebAccountLogin;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class WebFragment extends InterceptFragment implements PluginBackCallback {
    private final static String TAG = WebFragment.class.getSimpleName();

    /**
     * Together with PLUGIN_UA_FORMAT this builds the user-agent suffix. The %d in the plugin
     * format is the only format slot, so Device.BBS_VERSION must be an integer type.
     */
    private static final String BROWSER_UA = "Vendor/ForumBrowser/2.1.1";
    private static final String PLUGIN_UA_FORMAT = "Vendor/BbsWebView/Plugin/%d";

    protected ProgressBar mProgressBar;
    /**
     * Holds the single-Uri chooser callback until onActivityResult answers it with request code 1
     * and clears it.
     */
    public ValueCallback<Uri> mUploadMessage;
    protected WebView mWebView;
    private View coverContainer;

    private TextView errorInfo;

    protected String mRootUrl;
    private WebViewLoadingListener loadingListener;
    private DefaultWebAccountLogin accountLogin;
    /**
     * Holds the Uri-array chooser callback from onShowFileChooser; it is answered and cleared the
     * same way as mUploadMessage.
     */
    private ValueCallback<Uri[]> mFilePathCallback;
    private WebViewClientImpl mWebViewClient;
    /**
     * Volatile because the JavaScript bridge reads it on the WebView's background thread while the
     * UI thread writes it.
     */
    private volatile String mPageUrl;

    /**
     * Forwards the fragment's resume and pause to the WebView so the page's processing follows the
     * fragment's lifecycle.
     */
    @Override
    public void onResume() {
        super.onResume();
        mWebView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mWebView.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mWebView must be assigned before initWebViewSettings runs, since that method reads its
        // settings; mProgressBar is set afterwards, which is why the chrome client null-checks it.
        View rootView = inflater.inflate(R.layout.webview_fragment, container, false);

        mWebView = (WebView) rootView.findViewById(R.id.browser);
        coverContainer = rootView.findViewById(R.id.cover_container);
        errorInfo = (TextView) rootView.findViewById(R.id.error_info);
        int drawableResid = Utils.Resources.getDrawableId(getActivity(), "all_icon_vacancy_info");
        ((ImageView)rootView.findViewById(R.id.cover)).setImageDrawable(getResources().getDrawable(drawableResid));
        initWebViewSettings();

        mProgressBar = (ProgressBar) rootView.findViewById(R.id.browser_progress_bar);
        return rootView;
    }

    /**
     * Must run after mWebView is found. It enables JavaScript, disables file and file-URL access,
     * and installs the two clients and the bridge, so every callback below depends on it.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @SuppressWarnings("deprecation")
    protected void initWebViewSettings() {
        @SuppressWarnings("deprecation")
        WebSettings webSettings = mWebView.getSettings();
        // setMixedContentMode exists only from API 21, hence the version check; compatibility mode
        // lets some insecure subresources load on secure pages.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        webSettings.setJavaScriptEnabled(true);

        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowFileAccess(false);

        webSettings.setBuiltInZoomControls(true);// 设置显示缩放按钮
        webSettings.setDisplayZoomControls(false);
        webSettings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
        webSettings.setUseWideViewPort(true);
        // For example, if BBS_VERSION were 5, the suffix would be
        // "Vendor/ForumBrowser/2.1.1/Vendor/BbsWebView/Plugin/5", added after a space to the
        // default user agent.
        webSettings.setUserAgentString(webSettings.getUserAgentString() + " " + String.format(BROWSER_UA + "/" + PLUGIN_UA_FORMAT, Device.BBS_VERSION));
        mWebViewClient = new WebViewClientImpl();
        mWebView.setWebViewClient(mWebViewClient);
        mWebView.setWebChromeClient(new ChromeClientImpl());
        // Pages reach the JsBridge methods as members of a JavaScript object named webevent.
        mWebView.addJavascriptInterface(new JsBridge(), "webevent");
        mWebView.requestFocus();
    }

    /**
     * Neither this method nor configureDOMStorage is called here; each needs the fragment
     * attached, because getActivity supplies the context for the private cache or database
     * directory.
     */
    @SuppressWarnings("deprecation")
    protected void configureAppCache(WebSettings settings) {
        settings.setAppCacheEnabled(true);
        String path = getActivity().getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
        ensureDirectory(path);
        settings.setAppCachePath(path);
    }

    @SuppressWarnings("deprecation")
    protected void configureDOMStorage(WebSettings settings) {
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        String path = getActivity().getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        settings.setDatabasePath(path);
    }

    private void ensureDirectory(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    public void setWebViewLoadingListener(WebViewLoadingListener loadingListener) {
        this.loadingListener = loadingListener;
    }

    /**
     * Steps back in WebView history when possible and returns whether the press was used. Unlike
     * onBackPressed, it neither null-checks mWebView nor updates the title.
     */
    public boolean handleBackPressed() {
        boolean consumed = false;
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            consumed = true;
        }

        return consumed;
    }

    /**
     * The error cover is hidden first so a new load does not keep showing the last failure.
     * mPageUrl is set before loading so the bridge check sees the new URL at once; onPageStarted
     * later overwrites it with the URL actually started.
     */
    public void loadUrl(String url) {
        LogUtil.d(TAG, "loadUrl: " + url);

        coverContainer.setVisibility(View.GONE);
        mPageUrl = url;
        mWebView.loadUrl(url);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * The title is refreshed after goBack so the activity shows the title of the page now current.
     * The host activity must be a BaseActivity, or the cast fails.
     */
    @Override
    public boolean onBackPressed() {
        boolean consumed = false;
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            ((BaseActivity)getActivity()).setTitle(this.getCurrentTitle());
            consumed = true;
        }

        return consumed;
    }

    /**
     * Returns an empty string unless the history holds at least two entries. For example, a single
     * loaded page gives a size of 1 and so "", and a history item with no title returns whatever
     * getTitle gives.
     */
    public String getCurrentTitle() {
        String title = "";
        WebBackForwardList webBackForwardList = mWebView.copyBackForwardList();
        if (webBackForwardList != null && webBackForwardList.getSize() > 1) {
            WebHistoryItem webHistoryItem = webBackForwardList.getItemAtIndex(webBackForwardList.getCurrentIndex());
            if (webHistoryItem != null) {
                title = webHistoryItem.getTitle();
            }
        }

        return title;
    }

    /**
     * Returns false if no URL has been recorded, if the URL has no host, or if the client is not
     * yet created. Otherwise the page passes on the analyzer's list, the host suffix, or any regex
     * of the client's whiteList.
     */
    private boolean isTrustedPage() {
        String url = mPageUrl;
        String host = url == null ? null : Uri.parse(url).getHost();
        if (host == null || mWebViewClient == null) {
            return false;
        }
        // a page of the forum's own hosts or of the community site's (BuildConfig's authorities, the
        // medal page among them), or one on the white list
        if (BbsUrlAnalyzer.isInWhiteList(url) || host.endsWith(".community.example")) {
            return true;
        }
        // String.matches must cover the whole host. So a subdomain of a listed domain matches, but
        // the bare domain does not, because each pattern needs a dot before the suffix.
        for (String reg : mWebViewClient.whiteList) {
            if (host.matches(reg)) {
                return true;
            }
        }
        return false;
    }

    private class JsBridge {
        /**
         * A no-op that accepts the call and ignores its argument.
         */
        @JavascriptInterface
        public void setupMenu(String name) {
            return;
        }

        /**
         * Not gated by isTrustedPage, so any loaded page can show a toast; the log line records
         * which thread made the call.
         */
        @JavascriptInterface
        public void showMessage(String message) {
            LogUtil.d(TAG, "thread:" + Thread.currentThread().getName());
            ToastUtil.show(message);
        }

        /**
         * Returns null to the page when the check fails; otherwise the subclass's answer is passed
         * back as the JavaScript return value.
         */
        @JavascriptInterface
        public String provider(String methodName, String args) {
            if (!isTrustedPage()) {
                return null;
            }
            return handleProvider(methodName, args);
        }

        /**
         * Returns false to the page when the check fails, and otherwise whether the subclass
         * handled the event.
         */
        @JavascriptInterface
        public boolean trigger(String event, String data) {
            LogUtil.d(TAG, "get event '" + event + "', data:" + data);
            if (!isTrustedPage()) {
                return false;
            }
            return handleEvent(event, data);
        }

    }

    /**
     * Both are called from the bridge thread and only for pages that pass isTrustedPage.
     */
    public abstract String handleProvider(String methodName, String args);
    public abstract boolean handleEvent(String event, String data);

    private class ChromeClientImpl extends WebChromeClient {

        /**
         * The bar is hidden once progress reaches 100.
         */
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (mProgressBar != null) {
                mProgressBar.setProgress(newProgress);
                if (newProgress == 100) {
                    mProgressBar.setVisibility(View.GONE);
                }
            }
        }

        /**
         * The WebView's context must be a BaseActivity, since the received title is set on it by a
         * cast.
         */
        @Override
        public void onReceivedTitle(WebView webView, String s) {
            super.onReceivedTitle(webView, s);
            ((BaseActivity) webView.getContext()).setTitle(s);
        }

        @Override
        public Bitmap getDefaultVideoPoster() {
            return BitmapFactory.decodeResource(WebFragment.this.getResources(), R.drawable.webview_ic_media_video_poster);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            startActivityForResult(Intent.createChooser(i, "选择上传的图片"), 1);
        }

        public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            startActivityForResult(Intent.createChooser(i, "选择上传的图片"), 1);
        }

        /**
         * Returning true tells the WebView the app will answer filePathCallback itself.
         */
        @SuppressLint("NewApi")
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // A callback still waiting is answered with null before it is replaced, so each
            // request the page made gets exactly one answer.
            if (mFilePathCallback != null) {
                mFilePathCallback.onReceiveValue(null);
            }
            mFilePathCallback = filePathCallback;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            startActivityForResult(Intent.createChooser(i, "选择上传的图片"), 1);
            return true;
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            startActivityForResult(Intent.createChooser(i, "选择上传的图片"), 1);
        }
    }

    /**
     * Flows LOGIN_START, set in onReceivedLoginRequest, to LOGIN_INPROGRESS in onPageStarted, to
     * LOGIN_FINISHED in onPageFinished; the start value is only advanced by the next page start.
     */
    private enum LoginState {
        LOGIN_START, // before load login url, onPageFinished
        LOGIN_INPROGRESS, // after load login page, onPageFinished
        LOGIN_FINISHED,
    }

    private class WebViewClientImpl extends WebViewClient {

        /**
         * Called for every page start: it clears the error flag for the new load, records the real
         * URL, and moves a pending login into progress.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            errorOccurred = false;
            mPageUrl = url;
            if (loginState == LoginState.LOGIN_START) {
                loginState = LoginState.LOGIN_INPROGRESS;
            }
        }

        final static String INTENT_SCHEME = "intent://";
        private final static String BBS_THREAD_PREFIX = "http://bbs.forum.example/t-";
        private final static String BBS_THREAD_INDEX_PREFIX = "http://bbs.forum.example/thread/index/tid/";
        private final static String BBS_USER_PREFIX = "http://bbs.forum.example/u-detail-";
        private final static String BBS_USER_MIID_PREFIX = "http://bbs.forum.example/user/detail/miid/";
        private final static String BBS_PLUGIN_PREFIX = "http://bbs.forum.example/#plugin/";
        private final static String BBS_ACTIONVIEW_PREFIX = "http://bbs.forum.example/#actionview/";
        private final static String BBS_INTENT_PREFIX = "http://bbs.forum.example/#intent/";

        private static final int DEFINE_THREAD_ACTIVITY_ID = 77777;

        private List<String> whiteList = new ArrayList<String>();
        /**
         * Compared with the URL's scheme exactly; those schemes are opened by an outside app
         * through ACTION_VIEW.
         */
        private List<String> schemeWhiteList = new ArrayList<String>();
        private boolean errorOccurred;

        /**
         * Starts at LOGIN_FINISHED, so onPageStarted and onPageFinished leave the login flow alone
         * until a login request arrives.
         */
        private LoginState loginState = LoginState.LOGIN_FINISHED;

        //add white list
        public WebViewClientImpl() {
            whiteList.add(".*?\\.shop\\.example");
            whiteList.add(".*?\\.shop-cn\\.example");
            whiteList.add(".*?\\.company\\.example");
            whiteList.add(".*?\\.forum\\.example");
            whiteList.add(".*?\\.pay-service\\.example");

            schemeWhiteList.add("alipays");
            schemeWhiteList.add("mqqapi");
            schemeWhiteList.add("tel");
        }

        private boolean isIntentUrl(String url) {
            boolean isIntent = false;
            if (url != null && url.startsWith(INTENT_SCHEME)) {
                isIntent = true;
            }
            return isIntent;
        }

        private boolean isWhiteListScheme(String url) {
            String scheme = Uri.parse(url).getScheme();
            return schemeWhiteList.contains(scheme);
        }

        /**
         * String.replace removes every occurrence of the prefix, not just the leading one. For
         * example, the thread prefix followed by 123 yields "123". Any other URL yields "", which
         * the caller treats as no match.
         */
        private String parseThreadId(String url) {
            String tid = "";
            if (url.startsWith(BBS_THREAD_PREFIX)) {
                tid = url.replace(BBS_THREAD_PREFIX, "");
            } else if (url.startsWith(BBS_THREAD_INDEX_PREFIX)) {
                tid = url.replace(BBS_THREAD_INDEX_PREFIX, "");
            }

            return tid;
        }

        private String parseUserId(String url) {
            String userId = "";
            if (url.startsWith(BBS_USER_PREFIX)) {
                userId = url.replace(BBS_USER_PREFIX, "");
            } else if (url.startsWith(BBS_USER_MIID_PREFIX)) {
                userId = url.replace(BBS_USER_MIID_PREFIX, "");
            }
            return userId;
        }

        /**
         * Returns true for any URL with the plugin, actionview or intent prefix, even when the
         * analyzer cannot parse it. In that case the URL is opened in a new BbsWebActivity, and
         * the host activity must be an AccountActivity for the cast.
         */
        private boolean handleBbsPlugin(String url) {
            boolean intercepted = true;
            if (url.startsWith(BBS_PLUGIN_PREFIX) || url.startsWith(BBS_ACTIONVIEW_PREFIX) || url.startsWith(BBS_INTENT_PREFIX)) {
                LogUtil.d(TAG, "plugin intercept plugin:" + url);
                if (BbsUrlAnalyzer.parse((AccountActivity)WebFragment.this.getActivity(), url) == null && !TextUtils.isEmpty(url)) {
                    Intent it = new Intent(BbsApp.getContext(), BbsWebActivity.class);
                    it.putExtra("com.xiaomi.bbs.extra_bbs_url", url);
                    getActivity().startActivity(it);
                }
            } else {
                intercepted = false;
            }
            return intercepted;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtil.d(TAG, "webview plugin intercept url:" + url);
            boolean intercepted = false;
            if (isIntentUrl(url)) {
                try {
                    // A URL with no authority throws here; the outer catch logs it and the method
                    // returns false.
                    String authority = Uri.parse(url).getAuthority();
                    for (String reg : whiteList) {
                        if (authority.matches(reg)) {
                            try {
                                // If parsing fails, the inner catch logs it and the loop goes on
                                // to the next pattern; with no successful start, false is
                                // returned.
                                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                                // URI grant flags are removed so no data access is passed on.
                                intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                                        | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                                        | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
                                // Adding BROWSABLE and clearing the component and selector leave
                                // the intent to be resolved by ordinary implicit matching.
                                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                                intent.setComponent(null);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                                    intent.setSelector(null);
                                }
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                WebFragment.this.startActivity(intent);
                                // After the external activity starts, the current page is reloaded
                                // and true is returned at once, ending the loop.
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
            } else if (isWhiteListScheme(url)) {
                String pageUrl = mWebView.getUrl();
                if (pageUrl.matches(".*?\\.alipay\\.com")) {
                }

                LogUtil.d(TAG, "pageUrl:" + pageUrl);

                try {
                    Uri uri  = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    WebFragment.this.getActivity().startActivity(intent);
                    intercepted = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failed start shows a toast with the URL and leaves intercepted false.
                    ToastUtil.show("parse actionview error: " + url);
                }
            } else {
                String tid = parseThreadId(url);
                LogUtil.d(TAG, "webview plugin intercept tid:" + tid);
                if (!TextUtils.isEmpty(tid)) {
                    // DEFINE_THREAD_ACTIVITY_ID is passed as the request code for the thread view.
                    UIHelper.viewThread(WebFragment.this.getActivity(), tid, "", "", DEFINE_THREAD_ACTIVITY_ID);
                    intercepted = true;
                } else {
                    String userId = parseUserId(url);
                    LogUtil.d(TAG, "webview plugin intercept userId:" + userId);
                    // A non-empty user ID opens the plugin screen with that ID as AuthorId and an
                    // empty AuthorName.
                    if (!TextUtils.isEmpty(userId)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("AuthorId", userId);
                        bundle.putString("AuthorName", "");
                        UIHelper.PluginBuilder builder = new UIHelper.PluginBuilder("200001", 2);
                        builder.noHeader().withExtBundle(bundle).startActivity(getActivity());
                        intercepted = true;
                    } else {
                        intercepted = handleBbsPlugin(url);
                    }
                }
                // The base client's answer is used only when nothing above claimed the URL, so
                // unmatched URLs load in place.
                if (!intercepted) {
                    intercepted = super.shouldOverrideUrlLoading(view, url);
                }
            }
            return intercepted;
        }

        /**
         * The flag set here makes onPageFinished skip the loading listener for this load. The text
         * is built by concatenation, so a null description shows as "null".
         */
        @Override
        public void onReceivedError(WebView view, int errCode, String description, String failingUrl){
            super.onReceivedError(view, errCode, description, failingUrl);
            errorOccurred = true;
            coverContainer.setVisibility(View.VISIBLE);
            errorInfo.setText("" + description);
            LogUtil.w(TAG, "onReceivedError.");
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The listener fires only for loads that finished without an error, since
            // onPageStarted reset the flag at the start of the load.
            if(null != loadingListener && !errorOccurred) {
                loadingListener.onLoadFinished();
            }

            LogUtil.w(TAG, "onPageFinished:" + url);
            // accountLogin is told about the finished page only once, because the state moves to
            // LOGIN_FINISHED first.
            if (loginState == LoginState.LOGIN_INPROGRESS && accountLogin != null) {
                loginState = LoginState.LOGIN_FINISHED;
                accountLogin.onLoginPageFinished();
            }
        }

        /**
         * The login helper is created on the first request and reused afterwards.
         */
        @Override
        public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
            LogUtil.d(TAG, "realm:" + realm + ",account:" + account + ",args:" + args);
            if (accountLogin == null) {
                accountLogin = new DefaultWebAccountLogin(getActivity(), view);
            }
            // When forward history exists, no login is started: the view goes back one page, or
            // the activity finishes if there is nothing behind.
            if(view.canGoForward()) {
                if (view.canGoBack()) {
                    view.goBack();
                } else {
                    getActivity().finish();
                }
            } else {
                // The state is set before login runs so that the next onPageStarted advances it to
                // LOGIN_INPROGRESS.
                loginState = LoginState.LOGIN_START;
                // hide the page while the account login runs
                view.setVisibility(View.INVISIBLE);
                accountLogin.login(realm, account, args);
            }
        }
    }

    public interface WebViewLoadingListener {
        void onLoadFinished();
    }

    /**
     * Request code 1 is shared by every chooser above, so both callbacks are checked. A cancel, a
     * non-OK result or a missing intent becomes null.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // 根据上面发送过去的请求吗来区分
        switch (requestCode) {
            case 1:
                if (null != mUploadMessage) {
                    Uri result = intent == null || resultCode != Activity.RESULT_OK ? null
                            : intent.getData();
                    mUploadMessage.onReceiveValue(result);
                    // Each callback is cleared after its one answer so a later result cannot reach
                    // it again.
                    mUploadMessage = null;
                }
                if (null != mFilePathCallback) {
                    Uri result = intent == null || resultCode != Activity.RESULT_OK ? null
                            : intent.getData();
                    // The array callback gets null rather than an empty array when nothing was
                    // picked; a pick gives a one-element array.
                    mFilePathCallback.onReceiveValue(result == null ? null : new Uri[]{result});
                    mFilePathCallback = null;
                }
                break;
            default:
                break;
        }
    }

}
