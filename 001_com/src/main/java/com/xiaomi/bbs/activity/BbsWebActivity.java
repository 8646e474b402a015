package com.xiaomi.bbs.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.AdapterView;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.model.BaseMenuEntity;
import com.xiaomi.bbs.ui.BaseWebFragment;
import com.xiaomi.bbs.util.ToastUtil;
import com.xiaomi.bbs.widget.SharePopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * 可以打开bbs页面
 */
public class BbsWebActivity extends BaseMenuActivity {

    private BaseWebFragment webFragment;
    private String url;
    public static final int FILECHOOSER_RESULTCODE = 1;
    /**
     * Pending file-upload callback. onActivityResult answers it once and then clears it, so a
     * later chooser result with no pending callback is ignored.
     */
    public ValueCallback<Uri> mUploadMessage;
    private SharePopupWindow sharePopupWindow;
    public static final String SHARE_DEFAULT_URL = "http://cdn.example/b2c-bbs-cms/2015/1106/20151106011508472.jpg";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCustomContentView(R.layout.bbs_web_activity);
        canSlideFinish(false);
        webFragment = ((BaseWebFragment) getSupportFragmentManager().findFragmentById(R.id.bbs_web_fragment));
        handleIntent(getIntent());
        showTitleMenu();
        sharePopupWindow = new SharePopupWindow();
        getPopupListView().setOnItemClickListener(popupItemClickListener);
    }

    @Override
    public void onNewIntent(Intent intent) {
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // Stored in the field because the share, copy and open-in-browser menu items read it
        // later, so they act on the last handled address.
        url = intent.getStringExtra("com.xiaomi.bbs.extra_bbs_url");
        if (!TextUtils.isEmpty(url)) {
            loadPage(url);
        } else {
            finish();
        }
    }

    private AdapterView.OnItemClickListener popupItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Positions follow the label order in getPopupStringArrayList: 0 shares, 1 copies the
            // link and 2 opens a browser. The popup is dismissed whichever position is tapped.
            switch (position) {
                case 0: {
                    if (getTitleText() != null) {
                        // The title is wrapped in corner brackets, so a page titled News becomes
                        // 『News』. The plain title text is passed as a separate argument.
                        String title = "『" + getTitleText() + "』";
                        sharePopupWindow.show(getSupportFragmentManager(), "share", title, getTitleText().toString(), url, null, null, SHARE_DEFAULT_URL);
                    }
                    break;
                }
                case 1: {
                    ToastUtil.show("已复制到剪切板");
                    ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setPrimaryClip(ClipData.newPlainText(url + "", url + ""));
                    break;
                }
                case 2: {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        // When a preferred browser is found, the intent is pinned to its package;
                        // otherwise the system resolves ACTION_VIEW for the address itself.
                        ComponentName comp = defaultBrowser();
                        if (comp != null) {
                            intent.setPackage(comp.getPackageName());
                        }
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {

                    }
                    break;
                }
            }
            dismissPopupWindow();
        }
    };

    /**
     * Fills the two lists of preferred activities, whose indices correspond, and returns the
     * component whose filter accepts VIEW with the BROWSABLE and DEFAULT categories and both the
     * http and https schemes. The first match wins, and null means no filter qualifies.
     */
    public ComponentName defaultBrowser() {
        PackageManager pm = getPackageManager();
        List<IntentFilter> filterList = new ArrayList<IntentFilter>();
        List<ComponentName> preferredActList = new ArrayList<ComponentName>();
        pm.getPreferredActivities(filterList, preferredActList, null);
        for (int i = 0; i < filterList.size(); i++) {
            IntentFilter filter = filterList.get(i);
            if (filter.hasAction(Intent.ACTION_VIEW)
                    && filter.hasCategory(Intent.CATEGORY_BROWSABLE)
                    && filter.hasCategory(Intent.CATEGORY_DEFAULT)
                    && filter.hasDataScheme("http")
                    && filter.hasDataScheme("https")
                    ) {
                return preferredActList.get(i);
            }
        }
        return null;
    }

    @Override
    protected ArrayList<BaseMenuEntity> getPopupStringArrayList() {
        String[] strings = {"分享", "复制网页链接", "在浏览器中打开"};
        ArrayList<BaseMenuEntity> arrayList = new ArrayList<BaseMenuEntity>(strings.length);
        for (String s : strings) {
            arrayList.add(new BaseMenuEntity(R.drawable.publish_enter_photo_btn_p, s));
        }
        return arrayList;
    }

    private void loadPage(String url) {
        // Local file addresses are refused with a toast and the screen closes, so only other
        // addresses reach the fragment.
        if (url.startsWith("file:///")) {
            ToastUtil.show("暂不支持的类型");
            finish();
        } else {
            webFragment.loadUrl(url);
        }

    }

    @Override
    public void onBackPressed() {
        //交给fragment处理返回事件,假如fragment没有处理,则由自己处理
        if (!webFragment.handleBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The returned data is used only when the result is OK and an intent came back. A cancel
        // still delivers null, so the waiting page callback completes.
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null == mUploadMessage) return;
            Uri result = (intent == null || resultCode != RESULT_OK) ? null : intent.getData();
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        }
    }
}
