/*
 * About screen. onCreate inflates the layout, and initViews binds six preference rows and a
 * version label, sending every row click through the single onClick switch. The rows open a web
 * page with the locale appended, the store listing for this package, a forum thread, the Weibo
 * account in its app or in a browser, or an update check through AppUpdater. The updater made by
 * checkUpdate is kept in a field so that onRequestPermissionsResult can resume its download once
 * storage permission is granted.
 */
package com.xiaomi.bbs.business.setting.about;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.BaseActivity;
import com.xiaomi.bbs.activity.UIHelper;
import com.xiaomi.bbs.util.AndroidUtils;
import com.xiaomi.bbs.util.AppUpdater;
import com.xiaomi.bbs.util.ToastUtil;
import com.xiaomi.bbs.util.VersionUtil;
import com.xiaomi.bbs.widget.BbsPreference;

import java.util.Locale;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Browser fallback that openWeibo uses when the Weibo app is not installed.
     */
    public static final String WEIBO_ACCOUNT_URL = "https://m.weibo.cn/u/1000000000";

    private BbsPreference communityPreference;
    private BbsPreference marketPreference;
    private BbsPreference weiboPreference;
    private BbsPreference checkUpdatePreference;
    private BbsPreference privacyPolicyPreference;
    private BbsPreference userAgreementPreference;

    private TextView versionText;

    /**
     * Set only by checkUpdate, so it stays null until the user taps the update row.
     */
    private AppUpdater appUpdater;

    public static void startActivity(Activity context) {
        Intent intent = new Intent(context, AboutActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCustomContentView(R.layout.activity_about);
        setTitle(R.string.about_bbs);

        initViews();
    }

    /**
     * Each id must exist in activity_about: a missing view leaves its field null, and the
     * setOnClickListener call below would then throw.
     */
    private void initViews() {
        versionText = (TextView) findViewById(R.id.tvVersion);
        marketPreference = (BbsPreference) findViewById(R.id.bpToMarket);
        checkUpdatePreference = (BbsPreference) findViewById(R.id.bpSettingsCheckUpdate);
        userAgreementPreference = (BbsPreference) findViewById(R.id.bpToUserAgreement);
        privacyPolicyPreference = (BbsPreference) findViewById(R.id.bpToPrivacyPolicy);
        communityPreference = (BbsPreference) findViewById(R.id.bpCommunitySystem);
        weiboPreference = (BbsPreference) findViewById(R.id.bpWeiboAccount);

        marketPreference.setOnClickListener(this);
        checkUpdatePreference.setOnClickListener(this);
        userAgreementPreference.setOnClickListener(this);
        privacyPolicyPreference.setOnClickListener(this);
        communityPreference.setOnClickListener(this);
        weiboPreference.setOnClickListener(this);

        versionText.setText(getResources().getString(R.string.bbs_version, VersionUtil.getVersionName()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bpToUserAgreement:
                viewUserAgreement();
                break;
            case R.id.bpToPrivacyPolicy:
                viewPrivacyPolicy();
                break;
            case R.id.bpToMarket:
                goToMarket();
                break;
            case R.id.bpSettingsCheckUpdate:
                checkUpdate();
                break;
            case R.id.bpCommunitySystem:
                viewCommunity();
                break;
            case R.id.bpWeiboAccount:
                openWeibo();
                break;
            default:
                break;
        }
    }

    private void viewUserAgreement() {
        // Locale.toString joins language and country with an underscore, e.g. zh_CN gives
        // lang=zh_CN.
        UIHelper.viewUrl(this, "http://www.osdocs.example/res/doc/eula.html?lang=" + Locale.getDefault().toString());
    }

    private void viewPrivacyPolicy() {
        UIHelper.viewUrl(this, "http://www.osdocs.example/res/doc/privacy.html?lang=" + Locale.getDefault().toString());
    }

    private void goToMarket() {
        // The market scheme is handled by whatever store app is installed. With none,
        // startActivity throws ActivityNotFoundException, which the catch turns into a toast
        // instead of a crash.
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent intent = new Intent("android.intent.action.VIEW", uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show("未找到应用市场程序");
        }
    }

    private void checkUpdate() {
        // Every tap makes a new updater that replaces the previous one, and the field keeps it for
        // the permission callback.
        appUpdater = new AppUpdater(this);
        appUpdater.checkUpdate(UpdateResultListener.getInstance());
    }

    private void viewCommunity() {
        UIHelper.viewThread(this, "3892751", "", "", 0);
    }

    private void openWeibo() {
        if (AndroidUtils.isWeiBoAppInstalled(this)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("sinaweibo://userinfo?uid=1000000000"));
            // createChooser shows the picker even when only one app handles the scheme.
            startActivity(Intent.createChooser(intent, "Weibo"));
        } else {
            UIHelper.viewUrl(this, WEIBO_ACCOUNT_URL);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 4 is handled here; any other code goes straight to super.
        if (requestCode == 4) {
            if (grantResults.length > 0 && grantResults[0] ==
                    PackageManager.PERMISSION_GRANTED) {
                // If a check is already under way, the existing updater goes on to its download
                // step. If the field is null, for example because the activity was recreated and
                // the field reset, a fresh check starts.
                if (appUpdater != null) {
                    appUpdater.checkReadWriteStoragePermissionBeforeDownload();
                } else {
                    checkUpdate();
                }
            } else {
                ToastUtil.show(getString(R.string.access_permission_failed));
            }
        }
        // super runs for every request code, after the handling above.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
