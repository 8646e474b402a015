/*
 * Embeds a web page in a CMS list row, sized from the entity's web view info. On inflation the
 * WebView is configured once. JavaScript is on, with default caching, app cache and DOM/database
 * storage in private app directories, pinch zoom without on-screen controls, a wide viewport, a
 * user agent suffixed with the app version, a client tied to the hosting activity, and long
 * presses consumed. bind computes a size and uniform margin from the info and loads its URL.
 * Nothing happens when the view entity or its web view info is missing.
 */
package com.xiaomi.bbs.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.AccountActivity;
import com.xiaomi.bbs.hybrid.DefaultWebViewClient;
import com.xiaomi.bbs.model.CmsMainEntity;
import com.xiaomi.bbs.model.DispatchViewEntity;
import com.xiaomi.bbs.util.Coder;
import com.xiaomi.bbs.util.Device;

import java.io.File;

public class CmsWebView extends BaseListItem<CmsMainEntity> {

    private WebView webView;
    private AccountActivity activity;

    public CmsWebView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The cast fails if the row is inflated outside an AccountActivity, and the activity is
        // later needed for the client and storage directories.
        this.activity = (AccountActivity)context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        webView = (WebView) findViewById(R.id.cms_webview);

        // Settings are applied here, once, so they are in place before any bind calls loadUrl.
        initWebViewSettings();
    }

    @Override
    public void bind(CmsMainEntity cmsEntity) {
        DispatchViewEntity viewEntity = cmsEntity.getViewEntity();
        if (viewEntity != null) {
            DispatchViewEntity.WebViewInfo webViewInfo = viewEntity.webViewInfo;
            if (webViewInfo != null) {
                // This is the default, full width with wrapped height, used when the source
                // dimensions are unknown.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // The margin is a third of wb_margin, taken as dp and converted to pixels. For
                // example, wb_margin 30 gives 10dp, which is 30px at density 3.
                int margin = Coder.dip2px(webViewInfo.wb_margin / 3);
                // Both dimensions must be nonzero, since wb_width is the divisor below.
                if (webViewInfo.wb_height != 0 && webViewInfo.wb_width != 0) {
                    // Height scales the full display width by the source ratio, then subtracts
                    // both margins. For example, a 1080px display with a 750x300 source and a 30px
                    // margin gives width 1080-60=1020 and height 1080*300/750-60=372. Multiplying
                    // before dividing keeps integer precision.
                    layoutParams = new RelativeLayout.LayoutParams(Device.DISPLAY_WIDTH - margin * 2,
                            Device.DISPLAY_WIDTH * webViewInfo.wb_height / webViewInfo.wb_width - margin * 2);
                }
                layoutParams.setMargins(margin, margin, margin, margin);
                webView.setLayoutParams(layoutParams);

                // The URL is loaded on every bind, so rebinding the same row reloads the page.
                webView.loadUrl(webViewInfo.wb_url);
            }
        }
    }

    protected void initWebViewSettings() {
        WebSettings webSettings = webView.getSettings();

        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        configureAppCache(webSettings);
        configureDOMStorage(webSettings);

        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);

        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);

        // The app version is formatted with %d, so Device.BBS_VERSION must be an integral value.
        String ua = webSettings.getUserAgentString() + " " + String.format("XiaoMi/MiuiBrowser/2.1.1/XiaoMi/BbsWebView/%d", Device.BBS_VERSION);
        webSettings.setUserAgentString(ua);

        webView.setWebViewClient(new DefaultWebViewClient(activity));

        // Returning true consumes the long press, so the WebView's default long-press handling
        // never runs.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
    }

    /**
     * getDir creates the private "cache" directory if it is absent, and createDirectory then only
     * acts if it still does not exist.
     */
    protected void configureAppCache(WebSettings webSettings) {
		// enable appcache
		webSettings.setAppCacheEnabled(true);

		String appCachePath = activity.getApplicationContext()
                .getDir("cache", Context.MODE_PRIVATE).getPath();
        createDirectory(appCachePath);
		webSettings.setAppCachePath(appCachePath);
	}

    /**
     * The database path comes from getDir in the same way, under a private "database" directory.
     */
    protected void configureDOMStorage(WebSettings webSettings) {
		// enable DOM storage
        webSettings.setDomStorageEnabled(true);

        webSettings.setDatabaseEnabled(true);
        String databasePath = activity.getApplicationContext()
                .getDir("database", Context.MODE_PRIVATE).getPath();
        webSettings.setDatabasePath(databasePath);
    }

    /**
     * mkdirs also creates any missing parents, and nothing is done when the path already exists.
     */
    private void createDirectory(String path) {
        File directory = new File(path);
        if (!directory.exists()) {
            directory.mkdirs();
        }
    }
}
