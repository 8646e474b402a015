/*
 * Shows one forum section. It reads the forum id "fid" from the launching intent, builds a
 * forumdisplay URI from it, and hosts a SectionFragment for that URI in the content pane. A hidden
 * hint view sits in the container and is exposed through getBackTopHint. The activity also offers
 * login checks: checkLogin first needs LoginManager to report a login, then needs loaded forum
 * user info, and returns false after starting the matching step when either is missing. Sign-in
 * either offers the device's system account through a dialog or opens the account-adding flow, and
 * the result goes to LoginManager.
 */
package com.xiaomi.bbs.business.feedback.feedbacklist;

import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.xiaomi.bbs.BbsApp;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.business.feedback.AppCompatBaseActivity;
import com.xiaomi.bbs.business.feedback.detail.CustomActionBar;
import com.xiaomi.bbs.util.StringUtils;
import com.xiaomi.bbs.business.feedback.utils.UriUtil;
import com.xiaomi.bbs.util.AccountHelper;
import com.xiaomi.bbs.util.Constants;
import com.xiaomi.bbs.util.ThreadUtils;
import com.xiaomi.bbs.util.ToastUtil;
import com.xiaomi.bbs.util.Utils;
import com.xiaomi.bbs.widget.BaseAlertDialog;
import com.xiaomi.bbs.xmsf.account.LoginManager;
import com.xiaomi.passport.accountmanager.MiAccountManager;

import java.util.HashMap;

/**
 * 圈子页面
 *
 */

public class ForumViewActivity extends AppCompatBaseActivity {
    private static final String TAG = "ForumViewActivity";
    public static final String SHOW_TOPIC_LIST = "show_topic_list";
    private String fid;

    private FrameLayout container;
    private View backTopHint;
    private CustomActionBar actionBar;

    /**
     * fid may be null; the section URI is then built without it.
     */
    public static void startActivity(Context context, String fid) {
        Intent intent = new Intent(context, ForumViewActivity.class);
        intent.putExtra("fid", fid);
        context.startActivity(intent);
    }

    /**
     * Query parameters for the section URI; the map holds only fid, and only when one was given.
     */
    private HashMap<String, String> params = new HashMap<>();

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters. fid must be read before loadSectionFragment, and initHintLayout sets the
        // content view that the fragment transaction and the actionBar lookup rely on.
        initRootLayout();
        initHintLayout();
        loadSectionFragment();
        actionBar = (CustomActionBar) findViewById(R.id.actionBar);



    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initRootLayout() {
        Intent intent = getIntent();
        if (intent != null) {
            fid = intent.getStringExtra("fid");
        }
    }

    private void initHintLayout() {
        setContentView(R.layout.activity_section_content_pane);
        container = (FrameLayout) findViewById(R.id.container);
        backTopHint = getLayoutInflater().inflate(R.layout.toast_layout, null);
        container.addView(backTopHint);
        backTopHint.setVisibility(View.GONE);
    }

    private void loadSectionFragment() {
        // Without a non-empty fid the map stays empty and the URI carries no fid.
        if (StringUtils.notEmpty(fid)) {
            params.clear();
            params.put("fid", fid);
        }
        Uri uri = UriUtil.buildUri("/app2/forum/forumdisplay", params);
        // The fragment is added only if the layout has a content_pane. commitAllowingStateLoss
        // lets the commit go ahead even after state has been saved.
        if (findViewById(R.id.content_pane) != null) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.content_pane, SectionFragment.newInstance(uri))
                    .commitAllowingStateLoss();
        }
    }

    public View getBackTopHint() {
        return backTopHint;
    }

    public CustomActionBar getCustomActionBar() {
        return actionBar;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed(true);
    }

    public boolean checkLogin() {
        // Returns true only when both checks pass. loginBbs is not called when the first check
        // fails, so at most one sign-in step starts per call.
        return loginPassport() ? loginBbs() : false;
    }

    public boolean loginPassport() {
        boolean result = true;
        if (!LoginManager.getInstance().hasLogin()) {
            gotoAccount();
            result = false;
        }
        return result;
    }

    public boolean loginBbs() {
        boolean result = true;
        // Missing forum user info starts a load from the server and returns false, so the caller
        // has to check again later.
        if (LoginManager.getInstance().mBbsUserInfo == null) {
            AccountHelper.loadUserInfoFromServer(this);
            result = false;
        }
        return result;
    }

    public void gotoAccount() {
        LoginManager loginManager = LoginManager.getInstance();
        MiAccountManager accountManager = loginManager.getMiAccountManager();
        accountManager.setUseSystem();
        // The dialog appears only when a system account exists and the stored
        // pref_miui_account_available flag is true; otherwise the account-adding flow opens.
        if (loginManager.hasSystemAccount() && Utils.Preference.getBooleanPref(BbsApp.getContext(), "pref_miui_account_available", false)) {
            showAutoLoginDialog();
        } else {
            gotoLogin();
        }
    }

    private void showAutoLoginDialog() {
        BaseAlertDialog autoLoginDialog = new BaseAlertDialog(this);
        autoLoginDialog.setTitle(R.string.autologin_title);
        autoLoginDialog.setMessage(getResources().getString(R.string.autologin_summary,
                LoginManager.getInstance().getSystemAccountId()));
        autoLoginDialog.setPositiveButton(R.string.autologin_ask_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The token is fetched on the background queue. The result is handled back on the
                // UI thread, either logging in with it or showing a failure toast when it is
                // empty.
                ThreadUtils.sStageQueue.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        final String authToken = LoginManager.getInstance().getSystemAccountAuthToken(
                                Constants.Account.DEFAULT_SERVICE_ID);
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!TextUtils.isEmpty(authToken)) {
                                    LoginManager.getInstance().loginSystem(authToken);
                                } else {
                                    ToastUtil.show(ForumViewActivity.this, R.string.login_system_failed);
                                }
                            }
                        });
                    }
                });
            }
        });
        autoLoginDialog.setNegativeButton(R.string.autologin_ask_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining turns system login off and moves to the local account flow.
                LoginManager.getInstance().setSystemLogin(false);
                gotoLogin();
            }
        });
        autoLoginDialog.show();
    }

    public void gotoLogin() {
        MiAccountManager accountManager = LoginManager.getInstance().getMiAccountManager();
        accountManager.setUseLocal();
        addSystemAccount(accountManager);
    }

    private void addSystemAccount(MiAccountManager miAccountManager) {
        // Asks the account manager to add an account of this type for the default service, using
        // this activity for any screens it shows. The callback reads the outcome.
        miAccountManager.addAccount("com.xiaomi", Constants.Account.DEFAULT_SERVICE_ID, null,
                new Bundle(), this, new AccountManagerCallback<Bundle>() {
                    @Override
                    public void run(AccountManagerFuture<Bundle> future) {
                        boolean failed = false;
                        try {
                            Bundle bundle = future.getResult();
                            // On success the local login runs on the background queue.
                            if (bundle.getBoolean(AccountManager.KEY_BOOLEAN_RESULT)) {
                                Log.d(TAG, "Add account succeed!");
                                ThreadUtils.sStageQueue.postRunnable(new Runnable() {
                                    @Override
                                    public void run() {
                                        LoginManager.getInstance().loginLocal();
                                    }
                                });
                            } else {
                                Log.d(TAG, "Add account failed or not finished!");
                                failed = true;
                            }
                        } catch (OperationCanceledException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                            failed = true;
                        }
                        if (failed) {
                            LoginManager.getInstance().logout();
                            ToastUtil.show("请重试");
                        }
                    }
                }, null);
    }
}
