/*
 * Shows the launch screen, then opens MainActivity and finishes. On the first run, once the user
 * accepts the agreement dialog, it shows a three-page boot pager; on later runs it shows a splash
 * image with a skip countdown. onCreate either shows the agreement dialog or goes straight to
 * startBootFlow, and the dialog's confirm button calls startBootFlow only after it clears the
 * prompt flag. startBootFlow picks the boot pager or the splash ad from a stored preference, and
 * also starts a background token refresh, push topic registration and a new session id. Each route
 * to the main screen runs through openMainWithAction, which turns the ad's action into intent
 * extras; the countdown timer is shared state, cancelled on skip and on destroy.
 */
package com.xiaomi.bbs.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.bbs.BbsApp;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.adapter.SplashBootViewPagerAdapter;
import com.xiaomi.bbs.model.SplashInfo;
import com.xiaomi.bbs.request.HostManager;
import com.xiaomi.bbs.util.AgreementUtil;
import com.xiaomi.bbs.util.Coder;
import com.xiaomi.bbs.util.DensityUtil;
import com.xiaomi.bbs.util.Device;
import com.xiaomi.bbs.util.LogUtil;
import com.xiaomi.bbs.util.SplashUtil;
import com.xiaomi.bbs.util.TrackUtil;
import com.xiaomi.bbs.util.Utils;
import com.xiaomi.bbs.util.mistat.BBSMiStatInterface;
import com.astuetz.PagerSlidingTabStrip;
import com.xiaomi.bbs.widget.dialog.BbsAlertDialog;
import com.xiaomi.bbs.xmsf.account.LoginManager;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.passport.utils.AccountHelper;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SplashActivity extends MiThemeActivity {

    /**
     * Used both as the log tag and as the page name passed to the stats calls.
     */
    private static final String TAG = SplashActivity.class.getSimpleName();
    /**
     * Set only in showSplashAd, so it stays null on the boot-pager path, which trackSplashExposure
     * checks for.
     */
    ImageView splashImage;
    TextView skipText;
    private ImageView bottomImage;
    private ImageView ctaBackground;
    /**
     * Countdown length in milliseconds: 1000 unless the stored splash info gives a duration in
     * seconds, e.g. 3 becomes 3000.
     */
    private long splashDuration = 1000;
    private CountDownTimer countDownTimer;
    /**
     * Last millisUntilFinished value seen by onTick, read by onFinish for the final label.
     */
    private long remainingMillis;
    private static final int TICK_INTERVAL_MS = 1000;

    private static final String EULA_URL = "http://www.miui.com/res/doc/eula.html?lang=";
    private static final String PRIVACY_URL = "http://www.miui.com/res/doc/privacy.html?lang=";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the activity is not the root of its task, other activities of the app already sit
        // beneath it, so it closes without replaying the launch flow.
        if (!isTaskRoot()) {
            finish();
        } else {
            setContentView(R.layout.splash_activity);
            bottomImage = (ImageView) findViewById(R.id.ivBottom);
            skipText = (TextView) findViewById(R.id.skip);
            enableTranslucentStatusBar();
            // The agreement prompt comes before everything else; startBootFlow is deferred until
            // the dialog's confirm button runs.
            if (AgreementUtil.needCtaPrompt()) {
                showCtaDialog();
            } else {
                startBootFlow();
            }
        }
    }


    private void showCtaDialog() {
        ctaBackground = (ImageView) findViewById(R.id.ivCtaBg);
        adjustImageSize(ctaBackground);
        ctaBackground.setVisibility(View.VISIBLE);

        // The default locale string, such as en_US, is appended to both agreement URLs as the lang
        // query value.
        String localeStr = Locale.getDefault().toString();
        final String eulaUrl = EULA_URL + localeStr;
        final String privacyUrl = PRIVACY_URL + localeStr;

        final BbsAlertDialog dialog = new BbsAlertDialog(this);
        // The message is an HTML string resource with two format slots, filled with the EULA URL
        // and then the privacy URL.
        dialog.setTitle(getResources().getString(R.string.cta_dialog_title))
                .setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM)
                .setMessage(Html.fromHtml(String.format(getString(R.string.cta_agreement_message), eulaUrl, privacyUrl)))
                .setMovementMethod()
                .setCancelableOnTouchOutside(false)
                .setCancelMessage(getResources().getText(R.string.cancel))
                .setConfirmMessage(getResources().getText(R.string.cta_positive_btn))
                .setCancelListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancel declines the agreement: the activity closes and the prompt flag
                        // stays set, so the dialog appears again on the next launch.
                        dialog.dismiss();
                        finish();
                    }
                })
                .setConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ctaBackground.setVisibility(View.GONE);
                        // The flag is cleared before startBootFlow runs, and onResume and onPause
                        // only record stats once needCtaPrompt is false; the local broadcast
                        // notifies receivers registered for init_on_cta_agree.
                        AgreementUtil.setCtaPrompt(false);
                        LocalBroadcastManager.getInstance(BbsApp.getContext()).sendBroadcast(
                                new Intent("init_on_cta_agree"));
                        startBootFlow();
                        dialog.dismiss();
                    }
                })
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Back closes the activity; returning false leaves the key event
                        // unconsumed by this listener.
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            finish();
                        }
                        return false;
                    }
                });
        dialog.show();
    }

    private void startBootFlow() {
        // An empty boot_page_key means the boot pager has never been shown; showBootPages writes a
        // timestamp there, so later launches take the splash-ad branch.
        if (TextUtils.isEmpty(Utils.Preference.getDyStringPref(getApplication(), "boot_page_key", null))) {
            showBootPages();
        } else {
            showSplashAd();
        }

        // The token refresh runs on the io scheduler so it does not run on the main thread; its
        // result is ignored and errors are only printed.
        Observable.create(subscriber -> {
                    refreshExtendedToken();
                    subscriber.onCompleted();
                })
                .subscribeOn(Schedulers.io())
                .subscribe(o -> {
                }, throwable -> throwable.printStackTrace());

        registerPushTopics();
        // Each launch gets a new session id: the MD5 of the device UUID joined with the current
        // time in milliseconds.
        Utils.Preference.setStringPref(getApplicationContext(), "sessionId", Coder.encodeMD5(Device.UUID + System.currentTimeMillis()));
        TrackUtil.track2("s", "", "1");
    }

    private void trackSplashExposure() {
        SplashInfo splashInfo = SplashUtil.getSplashInfo();
        // An ad view is counted only when the ad has a click action and the image is visible; on
        // the boot-pager path splashImage is null and nothing is counted.
        if (splashInfo != null && splashInfo.action != null && splashImage != null && splashImage.getVisibility() == View.VISIBLE) {
            BBSMiStatInterface.recordCountEvent("splash_ad", "view");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // While the agreement is pending, page timing and ad exposure are not recorded; onPause
        // applies the same check to the page end.
        if (!AgreementUtil.needCtaPrompt()) {
            BBSMiStatInterface.recordPageStart(this, TAG);
            trackSplashExposure();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!AgreementUtil.needCtaPrompt()) {
            BBSMiStatInterface.recordPageEnd(this, TAG);
        }
    }

    @Override
    public void onBackPressed() {
        // The back key is ignored on the splash screen.
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null on the boot-pager path; cancelling stops a pending onFinish from starting
        // MainActivity after this activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    // Sizes the image to a fixed share of the screen width, keeping a 404:114 aspect ratio.
    private void adjustImageSize(ImageView imageView) {
        // E.g. with a 720 px display width: width = (int)(0.374074… × 720) = 269 and height =
        // (int)(269 × 114 / 404) = 75.
        int width = (int) (0.37407407407407406 * Device.DISPLAY_WIDTH);
        imageView.getLayoutParams().width = width;
        imageView.getLayoutParams().height = (int) (width * 114.0 / 404.0);
    }

    private void showSplashAd() {
        final SplashInfo splashInfo = SplashUtil.getSplashInfo();
        if (splashInfo != null) {
            // duration is in seconds: 3 gives a 3000 ms countdown, and 0 makes the timer go
            // straight to onFinish.
            splashDuration = splashInfo.duration * 1000;
            boolean isFullScreen = splashInfo.fullScreen;
        }
        splashImage = (ImageView) findViewById(R.id.bg);
        findViewById(R.id.container).setVisibility(View.VISIBLE);
        splashImage = (ImageView) findViewById(R.id.bg2);
        splashImage.setMaxWidth(Device.DISPLAY_WIDTH);
        splashImage.setMaxHeight(getResources().getDimensionPixelOffset(R.dimen.dimenPx1600));
        // The image height follows the display width rather than the bitmap; see getSplashHeight.
        splashImage.getLayoutParams().height = getSplashHeight();
        adjustImageSize(bottomImage);

        // The cached splash bitmap is loaded on the io scheduler and applied on the main thread.
        // The filter silently drops a null bitmap or missing splash info, so no image, click
        // handler or skip handler is set and only the countdown leads on. A thrown error instead
        // sets the default splash drawable as the background.
        Observable.just("")
                .subscribeOn(Schedulers.io())
                .map(s -> SplashUtil.getSplashImage())
                .filter(bitmap -> bitmap != null && splashInfo != null)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bitmap -> {
                    splashImage.setImageDrawable(new BitmapDrawable(bitmap));
                    // Only an ad with an action is clickable; a click opens the main screen
                    // carrying that action and records the click in both trackers.
                    if (splashInfo != null && splashInfo.action != null) {
                        splashImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openMainWithAction(splashInfo);
                                TrackUtil.track2("a", "", "1");
                                BBSMiStatInterface.recordCountEvent("splash_ad", "click");
                            }
                        });
                    }
                    skipText = (TextView) findViewById(R.id.skip);
                    skipText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            BBSMiStatInterface.recordCountEvent("splash_skip", "click");
                            openMainWithAction(null);
                            // Skip cancels the countdown so that onFinish does not open the main
                            // screen a second time.
                            if (countDownTimer != null) {
                                countDownTimer.cancel();
                            }
                        }
                    });
                }, throwable -> splashImage.setBackgroundResource(R.drawable.new_default_splash));

        // The countdown starts at once, alongside the image load, so a slow load shortens how long
        // the image is actually seen.
        startCountDown();
    }

    private void startCountDown() {
        skipText.setVisibility(View.VISIBLE);
        // The label is the skip text followed by whole seconds left, e.g. 3000 ms shows 3.
        skipText.setText(getString(R.string.skip) + (splashDuration / 1000));
        countDownTimer = new CountDownTimer(splashDuration, TICK_INTERVAL_MS) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Adding one tick before the integer division rounds the count up: with 1999 ms
                // left, (1999 + 1000) / 1000 = 2 rather than 1.
                skipText.setText(getString(R.string.skip) + ((millisUntilFinished + TICK_INTERVAL_MS) / 1000));
                remainingMillis = millisUntilFinished;
            }

            @Override
            public void onFinish() {
                // remainingMillis holds the last tick's value; e.g. after a last tick at 999 ms
                // the label shows 999 / 1000 = 0.
                skipText.setText(getString(R.string.skip) + remainingMillis / 1000);
                openMainWithAction(null);
            }
        };
        countDownTimer.start();
    }

    private int getSplashHeight() {
        // The height is a fixed multiple of the display width plus 4 px; e.g. a 700 px width gives
        // (int)(1.58333… × 700) + 4 = 1108 + 4 = 1112.
        return (int) (1.5833333333333333 * Device.DISPLAY_WIDTH) + 4;
    }

    private void showBootPages() {
        findViewById(R.id.boot_pager_container).setVisibility(View.VISIBLE);
        final ViewPager pager = (ViewPager) findViewById(R.id.boot_view_pager);
        final PagerSlidingTabStrip pagerStrip = (PagerSlidingTabStrip) findViewById(R.id.page_strip);
        final View goonView = findViewById(R.id.ivGoon);
        goonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMainWithAction(null);
            }
        });
        pagerStrip.setUnderlineHeight(0);
        pagerStrip.setDividerColor(Color.TRANSPARENT);
        pagerStrip.setTabPaddingLeftRight(DensityUtil.dip2px(2.0f));
        // The adapter receives three entries, 1 to 3, one per boot page, so getCount() - 1 below
        // refers to the third page.
        final SplashBootViewPagerAdapter adapter = new SplashBootViewPagerAdapter(this);
        Integer[] bootImages = {
                1, 2, 3
        };
        ArrayList<Integer> bootImageList = new ArrayList<>(Arrays.asList(bootImages));
        adapter.updateData(bootImageList);
        pager.setAdapter(adapter);
        pagerStrip.setViewPager(pager);
        // A non-zero navigation bar height is added to the strip's base top margin; the height,
        // zero included, is saved under navigationBarHeight.
        int navigationHeight = new SystemBarTintManager(this).getConfig().getNavigationBarHeight();
        if (navigationHeight > 0) {
            int topMargin = getResources().getDimensionPixelSize(R.dimen.dimenPx0) + navigationHeight;
            ((ViewGroup.MarginLayoutParams) pagerStrip.getLayoutParams()).setMargins(0, topMargin, 0, 0);
        }
        Utils.Preference.setLongPref(getApplication(), "navigationBarHeight", (long) navigationHeight);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // On the last page the continue button replaces the page indicator, and paging
                // back swaps them again.
                if (position == adapter.getCount() - 1) {
                    goonView.setVisibility(View.VISIBLE);
                    pagerStrip.setVisibility(View.INVISIBLE);
                } else {
                    goonView.setVisibility(View.INVISIBLE);
                    pagerStrip.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Marks the boot pages as shown so that startBootFlow takes the splash-ad branch on later
        // launches.
        Utils.Preference.setDyStringPref(getApplication(), "boot_page_key", "" + System.currentTimeMillis());
    }

    private void enableTranslucentStatusBar() {
        // The translucent status and navigation flags are only set from KitKat on; older versions
        // keep their default bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    private void registerPushTopics() {
        // A logged-in user's id is set as the push alias; an empty id is skipped.
        if (LoginManager.getInstance().hasLogin()) {
            String userId = LoginManager.getInstance().getUserId();
            LogUtil.d(TAG, "set push alias from splash:" + userId);
            if (!TextUtils.isEmpty(userId))
                MiPushClient.setAlias(BbsApp.getContext(), userId, null);
        }
        // The mibbs topic is always subscribed, and topics named after the device and model
        // strings are subscribed when those are non-empty.
        MiPushClient.subscribe(BbsApp.getContext(), "mibbs", null);
        if (!TextUtils.isEmpty(Device.DEVICE)) {
            MiPushClient.subscribe(BbsApp.getContext(), Device.DEVICE, null);
        }
        if (!TextUtils.isEmpty(Device.MODEL)) {
            MiPushClient.subscribe(BbsApp.getContext(), Device.MODEL, null);
        }
    }

    // Refreshes the service token when an account is logged in and the last refresh is at least 12 hours old.
    final void refreshExtendedToken() {
        // The default of 0 means no refresh has been stored yet, so the elapsed-time check passes
        // on the first run.
        final long lastRefreshTime = Utils.Preference.getLongPref(
                BbsApp.getContext(), "pref_last_refresh_serviceToken_time", 0L);
        LogUtil.d(TAG, "last refresh extended token time:" + lastRefreshTime);
        // Math.abs also counts a stored time in the future as elapsed distance. 43,200,000 ms is
        // 12 hours, so a refresh made 10 hours ago (36,000,000 ms) is not repeated.
        long ago = Math.abs(System.currentTimeMillis() - lastRefreshTime);
        LogUtil.d(TAG, "old extended token present:" + !TextUtils.isEmpty(Utils.Preference.getStringPref(
                BbsApp.getContext(), "pref_extended_token", null)));
        if (AccountHelper.getXiaomiAccount(this) != null && ago >= 43200000L && LoginManager.getInstance().hasLogin()) {
            LoginManager lm = LoginManager.getInstance();
            // The old token is invalidated before a new one is requested. Token and time are
            // stored only when the result is non-empty, so a failed attempt is retried on a later
            // launch; the login cookies are then rebuilt.
            lm.invalidateServiceToken();
            String token = lm.refreshServiceToken();
            if (!TextUtils.isEmpty(token)) {
                LogUtil.d(TAG, "new extended token refreshed");
                Utils.Preference.setStringPref(BbsApp.getContext(), "pref_extended_token", token);
                Utils.Preference.setLongPref(BbsApp.getContext(), "pref_last_refresh_serviceToken_time", System.currentTimeMillis());
                HostManager.setLoginCookies(BbsApp.getContext());
            }
        }
    }

    private void openMainWithAction(SplashInfo splashInfo) {
        SplashUtil.loadInfo();
        if (splashInfo != null) {
            LogUtil.d(TAG, splashInfo.toString());
        }
        // With no action, actionType 0, an unmatched type, or a type whose required field is
        // empty, MainActivity opens with a plain intent. Otherwise the intent gets the show-m-site
        // action, that type's fields as extras and an action_type extra.
        Intent intent = new Intent(this, MainActivity.class);
        if (splashInfo != null && splashInfo.action != null && splashInfo.action.actionType != 0) {
            if (splashInfo.action.actionType == 1 && !TextUtils.isEmpty(splashInfo.action.url)) {
                intent.setAction("com.xiaomi.bbs.action_show_m_site");
                intent.putExtra("url", splashInfo.action.url);
                intent.putExtra("action_type", 1);
            } else if (splashInfo.action.actionType == 2 && !TextUtils.isEmpty(splashInfo.action.tid)) {
                intent.setAction("com.xiaomi.bbs.action_show_m_site");
                intent.putExtra("tid", splashInfo.action.tid);
                intent.putExtra("board_name", splashInfo.action.boardName);
                intent.putExtra("author_id", splashInfo.action.authorId);
                intent.putExtra("action_type", 2);
            } else if ((splashInfo.action.actionType == 3 || splashInfo.action.actionType == 4)
                    && !TextUtils.isEmpty(splashInfo.action.pluginId)) {
                // Types 3 and 4 are both sent as action_type 3, so the receiver cannot tell them
                // apart.
                intent.setAction("com.xiaomi.bbs.action_show_m_site");
                intent.putExtra("plugin_id", splashInfo.action.pluginId);
                intent.putExtra("plugin_url", splashInfo.action.pluginUrl);
                intent.putExtra("plugin_header", splashInfo.action.pluginHeader);
                intent.putExtra("plugin_extra", splashInfo.action.pluginExtra);
                intent.putExtra("action_type", 3);
            } else if (splashInfo.action.actionType == 5 && !TextUtils.isEmpty(splashInfo.action.fid)) {
                intent.setAction("com.xiaomi.bbs.action_show_m_site");
                intent.putExtra("fid", splashInfo.action.fid);
                intent.putExtra("fname", splashInfo.action.fname);
                intent.putExtra("navimg", splashInfo.action.navimg);
                intent.putExtra("action_type", 5);
            } else if (splashInfo.action.actionType == 6 && !TextUtils.isEmpty(splashInfo.action.uri)) {
                intent.setAction("com.xiaomi.bbs.action_show_m_site");
                intent.putExtra("uri", splashInfo.action.uri);
                intent.putExtra("packagename", splashInfo.action.packagename);
                intent.putExtra("action_type", 6);
            } else if (splashInfo.action.actionType == 7) {
                // Types 7 to 10 pass their fields through with no emptiness check.
                intent.setAction("com.xiaomi.bbs.action_show_m_site");
                intent.putExtra("intent", splashInfo.action.intent);
                intent.putExtra("action_type", 7);
            } else if (splashInfo.action.actionType == 8) {
                intent.setAction("com.xiaomi.bbs.action_show_m_site");
                intent.putExtra("aid", splashInfo.action.aid);
                intent.putExtra("cover", splashInfo.action.cover);
                intent.putExtra("action_type", 8);
            } else if (splashInfo.action.actionType == 9) {
                intent.setAction("com.xiaomi.bbs.action_show_m_site");
                intent.putExtra("url", splashInfo.action.url);
                intent.putExtra("w", splashInfo.action.w);
                intent.putExtra("h", splashInfo.action.h);
                intent.putExtra("pid", splashInfo.action.pid);
                intent.putExtra("action_type", 9);
            } else if (splashInfo.action.actionType == 10) {
                intent.setAction("com.xiaomi.bbs.action_show_m_site");
                intent.putExtra("author_id", splashInfo.action.authorId);
                intent.putExtra("action_type", 10);
            } else if (splashInfo.action.actionType == 11
                    && !TextUtils.isEmpty(splashInfo.action.pluginId)) {
                intent.setAction("com.xiaomi.bbs.action_show_m_site");
                intent.putExtra("plugin_id", splashInfo.action.pluginId);
                intent.putExtra("plugin_url", splashInfo.action.pluginUrl);
                intent.putExtra("plugin_extra", splashInfo.action.pluginExtra);
                intent.putExtra("action_type", 11);
            }
        }
        // finish removes the splash screen from the back stack, so back from MainActivity does not
        // return here.
        startActivity(intent);
        finish();
    }

}
