/*
 * Home feed item that embeds a web page. The constructor keeps the AccountActivity context, and
 * onFinishInflate finds the WebView and configures it once. bind loads the first config entry's
 * img_url as the page address. The settings turn on JavaScript, app cache, DOM storage and a
 * database under app-private directories, and fit the page to the view width.
 */
package com.xiaomi.bbs.activity.main.tabfragment.home.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.AccountActivity;
import com.xiaomi.bbs.activity.main.tabfragment.home.HomeBean;
import com.xiaomi.bbs.hybrid.DefaultWebViewClient;
import com.xiaomi.bbs.util.Device;

import java.io.File;
import java.util.ArrayList;

public class HomeWebViewItemView extends BaseHomeItem {

    private WebView webView;

    private AccountActivity activity;

    public HomeWebViewItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stored before inflation finishes because initWebViewSettings, both directory lookups and
        // DefaultWebViewClient read it; a context that is not an AccountActivity throws
        // ClassCastException here.
        activity = (AccountActivity) context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        webView = (WebView) findViewById(R.id.cms_webview);
        initWebViewSettings();
    }

    @Override
    public void bind(HomeBean.DataBodyItemBean model) {
        ArrayList<HomeBean.ConfigItem> configs = model.config;
        // With no configs, an empty list or a null first entry, the WebView keeps showing its
        // previous page.
        if (configs != null && !(configs.size() == 0) && configs.get(0) != null) {
            HomeBean.ConfigItem configItem = configs.get(0);
            if (configItem != null) {
                webView.loadUrl(configItem.img_url);
            }
        }
    }

    protected void initWebViewSettings() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        configureAppCache(settings);
        configureDOMStorage(settings);
        settings.setBuiltInZoomControls(true);
        // Pinch zoom stays enabled while the on-screen zoom buttons are hidden.
        settings.setDisplayZoomControls(false);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        // Appends a fixed browser tag and the app version to the default user agent; %d requires
        // Device.BBS_VERSION to be an integer type.
        settings.setUserAgentString(settings.getUserAgentString() + " " + String.format("XiaoMi/MiuiBrowser/2.1.1/XiaoMi/BbsWebView/%d", Device.BBS_VERSION));
        webView.setWebViewClient(new DefaultWebViewClient(this.activity));
        webView.setOnLongClickListener(
                new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Returning true consumes every long press, so the WebView's own
                        // long-press handling never starts.
                        return true;
                    }
                });
    }

    protected void configureAppCache(WebSettings settings) {
        settings.setAppCacheEnabled(true);
        String appCachePath = activity.getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
        ensureDirectory(appCachePath);
        settings.setAppCachePath(appCachePath);
    }

    protected void configureDOMStorage(WebSettings settings) {
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setDatabasePath(activity.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath());
    }

    private void ensureDirectory(String path) {
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

}
