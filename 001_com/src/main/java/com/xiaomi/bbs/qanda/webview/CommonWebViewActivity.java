/*
 * Shows one web page, taken from the launching intent's data URI, inside a RefreshWebView, with an
 * action-bar menu to open it in a browser, copy its address or reload it. initCustomActionBar
 * derives the page address and decides whether it is a forum page; bbsCreate then builds the web
 * view and either loads the page at once or, for forum pages, first loads cookies or asks for a
 * login. Login results arrive through LoginManager callbacks, where a pending flag tells onLogin
 * to set cookies and load the saved address. LoginWebViewClient answers in-page login requests
 * with account-manager tokens and keeps the page title in the action bar.
 */
package com.xiaomi.bbs.qanda.webview;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupMenu;
import android.widget.ProgressBar;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.base.activity.BBSBaseActivity;
import com.xiaomi.bbs.base.widget.ActionMenu;
import com.xiaomi.bbs.base.widget.RefreshWebView;
import com.xiaomi.bbs.qanda.util.ActionUtil;
import com.xiaomi.bbs.qanda.util.Build;
import com.xiaomi.bbs.qanda.util.CompatUtils;
import com.xiaomi.bbs.util.StringUtils;
import com.xiaomi.bbs.qanda.utility.Constants;
import com.xiaomi.bbs.qanda.utility.LoadCookieAsyncTask;
import com.xiaomi.bbs.qanda.utility.Util;
import com.xiaomi.bbs.request.HostManager;
import com.xiaomi.bbs.util.PermissionUtil;
import com.xiaomi.bbs.xmsf.account.LoginManager;
import com.xiaomi.passport.accountmanager.MiAccountManager;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommonWebViewActivity extends BBSBaseActivity implements View.OnClickListener,
        LoginManager.AccountListener {
    /**
     * Request code handled in onActivityResult; a successful result asks for login again and marks
     * the load as pending.
     */
    public static final int REQUEST_CODE_NEED_REFRESH = 0;
    /**
     * First path segment that marks forum pages to be rewritten to https on the api host.
     */
    public static final String HD = "hd";
    private ViewGroup contentPane;
    private RefreshWebView refreshWebView;
    private String pageTitle;
    private boolean pageFinished;
    private boolean showCloseIcon;
    private View emptyView;
    private ProgressBar progressBar;
    public static final String TAG = "CommonWebViewActivity";
    /**
     * True when the derived address's host is the forum web host; it selects cookie-first loading
     * in bbsCreate and in-page back navigation in onBackPressed.
     */
    private boolean miuiUrl;
    /**
     * Set on every back press and read by onReceivedLoginRequest, so a login prompt reached by
     * going back steps further back instead of signing in; cleared when a page finishes.
     */
    private boolean backPressed = false;
    private boolean serviceBound;
    private LoginWebViewClient webViewClient;
    /**
     * Set when a login was requested while the page still needs loading; onLogin consumes it once.
     */
    private boolean loginPending;
    /**
     * Cookies returned by LoadCookieAsyncTask, exposed through getCookie and reset to null on
     * logout.
     */
    private Map<String, String> cookieMap;
    /**
     * Page address derived by setupYellowBar; a local variable of the same name in
     * initCustomActionBar shadows it there.
     */
    private String url;
    /**
     * Builds the action menu from a menu resource and acts on the address the web view currently
     * shows, not the launch address.
     */
    private ActionMenu.PopupMenuCallBack popupMenuCallback = new ActionMenu.PopupMenuCallBack() {
        @Override
        public void onCreatePopupMenu(PopupMenu popupMenu) {
            MenuInflater inflater = popupMenu.getMenuInflater();
            inflater.inflate(R.menu.webview_action_menu, popupMenu.getMenu());
        }

        @Override
        public void onPreparePopupMenu(PopupMenu popupMenu) {
        }

        @Override
        public boolean onPopupItemSelected(MenuItem item) {
            String currentUrl = refreshWebView.getRefreshableView().getUrl();

            switch (item.getItemId()) {
                case R.id.open_browser:
                    // Skips opening a browser when the web view has no current address.
                    if (StringUtils.notEmpty(currentUrl)) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(currentUrl));
                        CommonWebViewActivity.this.startActivity(intent);
                    }
                    break;
                case R.id.copy_url:
                    ActionUtil.copyToClipboard(getApplicationContext(), currentUrl);
                    break;
                case R.id.refresh:
                    refreshWebView.reload();
                    break;

            }
            return false;
        }
    };

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    protected boolean beforeContentView() {
        super.beforeContentView();
        setupWindowStyle();
        Intent intent = getIntent();
        if (intent.getData() == null) {
            finish();
            return true;
        }
        return false;
    }

    @Override
    protected View createView(ViewGroup parent, Bundle savedInstanceState) {
        View root = LayoutInflater.from(this).inflate(R.layout.activity_common_webview, parent, false);
        emptyView = root.findViewById(R.id.list_empty);
        emptyView.setOnClickListener(this);
        contentPane = (ViewGroup) root.findViewById(R.id.content_pane);
        progressBar = (ProgressBar) root.findViewById(R.id.webview_progress_bar);
        return root;
    }

    @Override
    protected void bbsCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent.getData() == null) {
            finish();
        } else {
            setupActionBar();
            LoginManager.getInstance().addLoginListener(this);
            cookieMap = new HashMap<>();
            if (miuiUrl) {
                if (LoginManager.getInstance().hasLogin()) {
                    LoadCookieAsyncTask task = new LoadCookieAsyncTask() {
                        @Override
                        protected void onPostExecute(Object o) {
                            // The task can finish after the activity is gone, so its result is
                            // dropped unless the activity is still usable.
                            if (Util.isActivityAvailable(CommonWebViewActivity.this)) {
                                cookieMap = (Map<String, String>) o;
                                if (cookieMap != null) {
                                    Util.setCookie(CommonWebViewActivity.this, url, cookieMap);
                                }
                                // The page is loaded even when no cookie map came back.
                                refreshWebView.loadUrl(url);
                            }
                        }
                    };
                    task.execute(new Activity[]{this});
                } else {
                    checkLogin();
                    loginPending = true;
                }
            } else {
                refreshWebView.loadUrl(url);
            }
        }
    }

    @Override
    public void onLogin(String userId, String serviceToken, String security) {
        super.onLogin(userId, serviceToken, security);
        if (loginPending) {
            HostManager.setLoginCookies(this, url);
            refreshWebView.loadUrl(url);
            loginPending = false;
        }
    }

    @Override
    public void onInvalidAuthonToken() {
        super.onInvalidAuthonToken();
    }

    @Override
    public void onLogout() {
        super.onLogout();
        // After logout getCookie returns null.
        cookieMap = null;

    }

    private void setupWindowStyle() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!PermissionUtil.checkAndRequestPermission(this,
                    "android.permission.WRITE_EXTERNAL_STORAGE", 3)) {
            }
        }
    }

    @Override
    protected void onClickEmptyLayout() {
        refreshWebView.reload();
    }

    @Override
    protected void initCustomActionBar() {
        setupYellowBar();

        boolean showAction = true;
        Uri uri = Uri.parse(url);
        miuiUrl = "www.forum.example".equals(uri.getHost());
        showCloseIcon = !miuiUrl;
        showCloseIcon = false;
        customActionBar.setLeftIcon(showCloseIcon ? R.drawable.action_bar_close_black : R.drawable.left_array_normal);

        Uri.Builder builder = uri.buildUpon().clearQuery();
        String url = builder.toString();
        if (Constants.NO_DISPLAY_ACTION_MENU.contains(url)) {
            showAction = false;
        }
        if (showAction) {
            customActionBar.setRightIcon(R.drawable.action_bar_menu_bg_black);
            customActionBar.setRightOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap shows the menu and then invalidates it.
                    customActionBar.showActionMenu();
                    customActionBar.invalidateActionMenu();
                }
            });
            customActionBar.initActionMenu(popupMenuCallback);
        }
    }

    /**
     * Adds the web view as the last child of the content pane, filling it, and wires the client,
     * empty view and progress bar with pull-to-refresh off; it must run before any loadUrl in
     * bbsCreate.
     */
    private void setupActionBar() {
        refreshWebView = new RefreshWebView(this);
        contentPane.addView(refreshWebView, contentPane.getChildCount(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        webViewClient = new LoginWebViewClient();
        refreshWebView.setWebViewClient(webViewClient);
        refreshWebView.setRefreshable(false);
        refreshWebView.setEmptyView(emptyView);
        refreshWebView.setProgressBar(progressBar);
    }

    private void setupYellowBar() {
        Intent intent = getIntent();
        Uri uri = intent.getData();
        // Pages under the "hd" path are loaded over https from the api host
        if ("www.forum.example".equals(uri.getAuthority())) {
            List<String> paths = uri.getPathSegments();
            String maybeHd = null;
            if (paths != null && paths.size() > 0) {
                maybeHd = paths.get(0);
            }
            if (HD.equals(maybeHd)) {
                uri = uri.buildUpon().scheme("https").authority("api.forum.example").build();
            }
        }
        url = uri.toString();
    }

    @Override
    protected void bbsStart() {
        super.bbsStart();
    }

    @Override
    protected void bbsStop() {
        super.bbsStop();
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }

    }

    @Override
    public void bbsDestroy() {
        super.bbsDestroy();
        if (refreshWebView != null) {
            contentPane.removeView(refreshWebView);
            refreshWebView.destroy();
            refreshWebView = null;
        }
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            serviceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_NEED_REFRESH:
                if (resultCode == Activity.RESULT_OK) {
                    checkLogin();
                    loginPending = true;
                }
                break;
        }
    }

    @Override
    public void bbsResume() {
        super.bbsResume();
        refreshWebView.getRefreshableView().onResume();
    }

    @Override
    public void bbsPause() {
        super.bbsPause();
        refreshWebView.getRefreshableView().onPause();
    }

    @Override
    public void onBackPressed() {
        backPressed = true;
        if (!miuiUrl) {
            super.onBackPressed();
        } else if (refreshWebView.canGoBack()) {
            refreshWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.list_empty:
                refreshWebView.reload();
                break;
        }
    }

    private class LoginWebViewClient extends WebViewClient implements AccountManagerCallback<Bundle> {

        /**
         * Held softly so waiting for the token does not keep the web view alive; run skips loading
         * if it was collected.
         */
        private SoftReference<WebView> pendingWebView;

        @Override
        public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
            if (backPressed) {
                if (view.canGoBack()) {
                    view.goBack();
                } else {
                    CompatUtils.getActivity(view).finish();
                }
                backPressed = false;
            } else if (isForumPage(view.getUrl())) {
                MiAccountManager mgr = MiAccountManager.get(view.getContext());
                Account[] accounts = mgr.getAccountsByType(realm);
                Account selectedAccount = selectAccount(accounts, account);
                if (selectedAccount != null) {
                    pendingWebView = new SoftReference<>(view);
                    // The token arrives asynchronously in run, with this client as the callback.
                    mgr.getAuthToken(selectedAccount,
                            "weblogin:" + args, null, null,
                            this, null);
                }
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (view != null && !StringUtils.isEmpty(url)) {
                if ("english".equals("mi_market")) {
                    view.loadUrl(url);
                } else {
                    if (view.getHitTestResult() != null
                            && view.getHitTestResult().getType() == WebView.HitTestResult.UNKNOWN_TYPE
                            && view.copyBackForwardList() != null
                            && view.copyBackForwardList().getSize() == 0) {
                    }
                    if (LoginManager.getInstance().hasLogin()) {
                        HostManager.setLoginCookies(CommonWebViewActivity.this, url);
                    } else if (isForumPage(url) && isForumPage(CommonWebViewActivity.this.url)) {
                        checkLogin();
                        loginPending = true;
                    }
                }
            }
            return false;
        }

        /**
         * An empty address counts as non-forum; both the web host and the api host count as forum.
         */
        private boolean isForumPage(String pageUrl) {
            if (StringUtils.isEmpty(pageUrl)) {
                return false;
            }
            String host = Uri.parse(pageUrl).getHost();
            return "www.forum.example".equals(host) || "api.forum.example".equals(host);
        }

        /**
         * An exact name match wins, otherwise the first account is used; a null or empty array
         * gives null, so no token is requested.
         */
        private Account selectAccount(Account[] accounts, String account) {
            if (accounts != null && accounts.length > 0) {
                for (Account acc : accounts) {
                    if (acc.name.equals(account)) {
                        return acc;
                    }
                }
                return accounts[0];
            } else {
                return null;
            }
        }

        @Override
        public void run(AccountManagerFuture<Bundle> future) {
            try {
                Bundle result = future.getResult();
                String authtoken = result.getString(AccountManager.KEY_AUTHTOKEN);
                WebView webView = pendingWebView != null ? pendingWebView.get() : null;
                if (authtoken != null && webView != null) {
                    webView.loadUrl(authtoken);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            pageTitle = view.getTitle();
            customActionBar.setLeftTitle(pageTitle);
            pageFinished = true;
            backPressed = false;
        }
    }

    public Map<String, String> getCookie() {
        return cookieMap;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LoginManager.getInstance().removeLoginListener(this);
    }
}
