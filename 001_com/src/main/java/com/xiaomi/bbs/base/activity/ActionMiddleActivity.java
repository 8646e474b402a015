/*
 * Receives deep-link Uris, may first show an agreement dialog, then opens the matching in-app page
 * and finishes itself. onCreate either shows that dialog or calls parseIntent directly, and
 * confirming the dialog calls parseIntent later. parseIntent stores the Intent data in intentUri,
 * which every later step reads. checkLoginAndRoute registers login and user-info listeners, then
 * sends Uris containing "/needLogin" through a login check and the need-login matcher, and all
 * others through the public matcher. If the user is not logged in yet, routing resumes from the
 * user-info listener after login, and every dispatch ends in closeActivity.
 */
package com.xiaomi.bbs.base.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.UriMatcher;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;

import com.xiaomi.bbs.BbsApp;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.AccountActivity;
import com.xiaomi.bbs.activity.UIHelper;
import com.xiaomi.bbs.activity.member.MemberCenterFragment;
import com.xiaomi.bbs.activity.member.MemberWelfareCenter;
import com.xiaomi.bbs.activity.product.ProductDetailFragment;
import com.xiaomi.bbs.activity.sign.NewSignHomeFragment;
import com.xiaomi.bbs.activity.usercenter.FavoriteListFragment;
import com.xiaomi.bbs.activity.usercenter.FollowerFragment;
import com.xiaomi.bbs.activity.usercenter.FollowingFragment;
import com.xiaomi.bbs.activity.usercenter.TaskFragment;
import com.xiaomi.bbs.model.BbsUserInfoDetail;
import com.xiaomi.bbs.model.DispatchActionEntity;
import com.xiaomi.bbs.qanda.qandalist.QAndAActivity;
import com.xiaomi.bbs.qanda.util.FormatUtil;
import com.xiaomi.bbs.qanda.util.UriUtil;
import com.xiaomi.bbs.util.AgreementUtil;
import com.xiaomi.bbs.util.StringUtils;
import com.xiaomi.bbs.util.Utils;
import com.xiaomi.bbs.widget.dialog.BbsAlertDialog;
import com.xiaomi.bbs.xmsf.account.LoginManager;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Router Activity 中转站。
 * <p>
 * 解析 Intent 中的 Uri，路径含 "/needLogin" 的先检查登录，
 * 再根据匹配结果跳转到对应页面，最后关闭自身。
 */
public class ActionMiddleActivity extends AccountActivity {

    private static final String TAG = ActionMiddleActivity.class.getSimpleName();

    /**
     * The current locale string is appended to these prefixes in showCtaDialog, so a default
     * locale of zh_CN gives the prefix followed by zh_CN.
     */
    private static final String EULA_URL_PREFIX = "http://www.os-vendor.example/res/doc/eula.html?lang=";
    private static final String PRIVACY_URL_PREFIX = "http://www.os-vendor.example/res/doc/privacy.html?lang=";

    /**
     * Every route that must require login has to sit under this prefix, because checkLoginAndRoute
     * picks the matcher only by looking for "/needLogin" in the Uri text. A path outside it would
     * go to PUBLIC_URI_MATCHER and open without a login check.
     */
    private static final String NEED_LOGIN_PATH = "open/app/needLogin";                             //需登录路由统一前缀
    /**
     * The need-login paths also start with this prefix, so the prefix alone does not mark a route
     * as public. The "/needLogin" text check makes that choice.
     */
    private static final String OPEN_APP_PATH = "open/app";                                         //公共路由统一前缀

    private static final String MY_INFO_PATH = NEED_LOGIN_PATH + "/myInfo";                         //我的详情（需登录）
    private static final String MY_FAVORITES_PATH = NEED_LOGIN_PATH + "/myFavorites";               //我的收藏（需登录）
    private static final String MY_FOLLOWING_PATH = NEED_LOGIN_PATH + "/myFollowing";               //我的关注（需登录）
    private static final String MY_FOLLOWER_PATH = NEED_LOGIN_PATH + "/myFollower";                 //我的粉丝（需登录）
    private static final String MEMBER_CENTER_PATH = NEED_LOGIN_PATH + "/memberCenter";             //会员中心（需登录）
    private static final String PRODUCT_DETAIL_PATH = NEED_LOGIN_PATH + "/productDetail";           //某个商品详情（需登录）
    private static final String WELFARE_CENTER_PATH = NEED_LOGIN_PATH + "/welfareCenter";           //福利中心（需登录）
    private static final String TASK_CENTER_PATH = NEED_LOGIN_PATH + "/taskCenter";                 //任务中心（需登录）
    private static final String SIGN_HOME_PATH = NEED_LOGIN_PATH + "/signHome";                     //我的签到（需登录）
    private static final String TASK_DETAIL_PATH = NEED_LOGIN_PATH + "/taskDetail";                 //任务详情（需登录）
    private static final String MEDAL_CENTER_PATH = NEED_LOGIN_PATH + "/medalCenter";               //勋章（需登录）
    private static final String NEED_LOGIN_WEBVIEW_PATH = NEED_LOGIN_PATH + "/webview";             //需登录的webview（需登录）

    private static final String QANDA_LIST_PATH = OPEN_APP_PATH + "/qAndAList";                     //问答广场（公共）
    private static final String WEBVIEW_PATH = OPEN_APP_PATH + "/webview";                          //webview（公共）

    //----------------------------------UriMatcher 路由 code----------------------------------
    private static final UriMatcher NEED_LOGIN_URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * Codes only mean something inside their own matcher: 0 and 1 are reused by
     * PUBLIC_URI_MATCHER. A miss returns UriMatcher.NO_MATCH (-1), which falls to the default
     * branch.
     */
    private static final int CODE_MY_INFO = 0;                                  //我的详情（需登录）
    private static final int CODE_MY_FAVORITES = 1;                             //我的收藏（需登录）
    private static final int CODE_MY_FOLLOWING = 2;                             //我的关注（需登录）
    private static final int CODE_MY_FOLLOWER = 3;                              //我的粉丝（需登录）
    private static final int CODE_MEMBER_CENTER = 4;                            //会员中心（需登录）
    private static final int CODE_PRODUCT_DETAIL = 5;                           //某个商品详情（需登录）
    private static final int CODE_WELFARE_CENTER = 6;                           //福利中心（需登录）
    private static final int CODE_TASK_CENTER = 7;                              //任务中心（需登录）
    private static final int CODE_SIGN_HOME = 8;                                //我的签到（需登录）
    private static final int CODE_TASK_DETAIL = 9;                              //任务详情（需登录）
    private static final int CODE_MEDAL_CENTER = 10;                            //勋章中心（需登录）
    private static final int CODE_NEED_LOGIN_WEBVIEW = 11;                      //需登录的webview（需登录）

    private static final UriMatcher PUBLIC_URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    private static final int CODE_QANDA_LIST = 0;                               //问答广场（公共）
    private static final int CODE_WEBVIEW = 1;                                  //webview

    //----------------------------------IntentUri----------------------------------

    private Uri intentUri;

    /**
     * Resumes a need-login route once user info has been updated after login. The isFinishing
     * guard stops a second dispatch once closeActivity has already run, for example after a public
     * route.
     */
    private IUserInfoUpdateListener userInfoUpdateListener = new IUserInfoUpdateListener() {
        @Override
        public void onUpdate(BbsUserInfoDetail mBbsUserInfoDetail) {
            if (!isFinishing()) {
                dispatchRouterCode();
            }
        }
    };

    static {
        // 需登录
        NEED_LOGIN_URI_MATCHER.addURI("bbs.vendor.example", MY_INFO_PATH, CODE_MY_INFO);
        // UriMatcher compares the authority exactly and the path segment by segment, ignoring
        // scheme and query. So a Uri with this host, path /open/app/needLogin/myFavorites and any
        // query string returns CODE_MY_FAVORITES (1).
        NEED_LOGIN_URI_MATCHER.addURI("bbs.vendor.example", MY_FAVORITES_PATH, CODE_MY_FAVORITES);
        NEED_LOGIN_URI_MATCHER.addURI("bbs.vendor.example", MY_FOLLOWING_PATH, CODE_MY_FOLLOWING);
        NEED_LOGIN_URI_MATCHER.addURI("bbs.vendor.example", MY_FOLLOWER_PATH, CODE_MY_FOLLOWER);
        NEED_LOGIN_URI_MATCHER.addURI("bbs.vendor.example", MEMBER_CENTER_PATH, CODE_MEMBER_CENTER);
        NEED_LOGIN_URI_MATCHER.addURI("bbs.vendor.example", PRODUCT_DETAIL_PATH, CODE_PRODUCT_DETAIL);
        NEED_LOGIN_URI_MATCHER.addURI("bbs.vendor.example", WELFARE_CENTER_PATH, CODE_WELFARE_CENTER);
        NEED_LOGIN_URI_MATCHER.addURI("bbs.vendor.example", TASK_CENTER_PATH, CODE_TASK_CENTER);
        NEED_LOGIN_URI_MATCHER.addURI("bbs.vendor.example", SIGN_HOME_PATH, CODE_SIGN_HOME);
        NEED_LOGIN_URI_MATCHER.addURI("bbs.vendor.example", TASK_DETAIL_PATH, CODE_TASK_DETAIL);
        NEED_LOGIN_URI_MATCHER.addURI("bbs.vendor.example", MEDAL_CENTER_PATH, CODE_MEDAL_CENTER);
        NEED_LOGIN_URI_MATCHER.addURI("bbs.vendor.example", NEED_LOGIN_WEBVIEW_PATH, CODE_NEED_LOGIN_WEBVIEW);

        // 公共
        PUBLIC_URI_MATCHER.addURI("bbs.vendor.example", QANDA_LIST_PATH, CODE_QANDA_LIST);
        // Only two public routes exist, and any other path under the host returns NO_MATCH.
        PUBLIC_URI_MATCHER.addURI("bbs.vendor.example", WEBVIEW_PATH, CODE_WEBVIEW);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // While the prompt is pending, routing is deferred until the user confirms. Cancel and
        // back both finish the activity without routing.
        if (AgreementUtil.needCtaPrompt()) {
            showCtaDialog();
        } else {
            parseIntent();
        }
    }

    private void showCtaDialog() {
        String language = Locale.getDefault().toString();
        String eulaUrl = EULA_URL_PREFIX + language;
        String privacyUrl = PRIVACY_URL_PREFIX + language;
        BbsAlertDialog dialog = new BbsAlertDialog(this);
        // Outside taps cannot dismiss the dialog, so it always ends through confirm, cancel or
        // back. The message is HTML built from both agreement addresses, and setMovementMethod is
        // chained in so its links respond to taps.
        dialog.setTitle(getResources().getString(R.string.cta_dialog_title)).setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL)
                .setMessage(
                        Html.fromHtml(String.format(getString(R.string.cta_agreement_message), eulaUrl, privacyUrl)))
                .setMovementMethod().setCancelableOnTouchOutside(false)
                .setCancelMessage(getResources().getText(R.string.cancel))
                .setConfirmMessage(getResources().getText(R.string.cta_positive_btn))
                .setCancelListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        closeActivity();
                    }
                }).setConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clearing the flag first means later launches skip the dialog. The local
                        // broadcast lets other receivers in the app run their deferred start-up
                        // work only after agreement.
                        AgreementUtil.setCtaPrompt(false);
                        LocalBroadcastManager.getInstance(BbsApp.getContext())
                                .sendBroadcast(new Intent("init_on_cta_agree"));
                        // Routing runs before dismiss, and dismissing is still safe because
                        // closeActivity only calls finish.
                        parseIntent();
                        dialog.dismiss();
                    }
                }).setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // onKey also sees back-key events that are not the initial press, so
                        // closeActivity may run more than once. Returning false leaves the key for
                        // the dialog's own handling as well.
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            closeActivity();
                        }
                        return false;
                    }
                });
        dialog.show();
    }

    private void parseIntent() {
        Intent intent = getIntent();
        // When there is no Intent or no data Uri, nothing is routed here and this method does not
        // finish the activity.
        if (intent != null) {
            intentUri = intent.getData();
        }
        if (intentUri != null) {
            checkLoginAndRoute();
        }
    }

    private void checkLoginAndRoute() {
        // This registration is what delivers onLogin, onLogout and onInvalidAuthonToken to this
        // activity. onDestroy removes it.
        LoginManager.getInstance().addLoginListener(this);
        // The hasAddListener check keeps the user-info listener from being registered twice, so
        // one update cannot trigger two dispatches.
        if (!this.hasAddListener(userInfoUpdateListener)) {
            addUserInfoUpdateListener(userInfoUpdateListener);
        }
        //if Uri has "/needLogin" in uri which means the action need login.
        if (intentUri.toString().contains("/needLogin")) {
            // The check is a plain substring test on the whole Uri string, so "/needLogin"
            // anywhere, even in the query, sends the Uri here. If the need-login matcher then
            // misses, the activity simply closes.
            dispatchNeedLogin();
        } else {
            dispatchPublicCode();
        }
    }

    @Override
    public void onLogin(String userId, String serviceToken, String security) {
        // Routing does not happen here directly. It continues when the user-info update reaches
        // userInfoUpdateListener.
        loginBbs();
        updateUserInfo();
    }

    @Override
    public void onInvalidAuthonToken() {
        // A rejected token or a logout abandons the pending route instead of leaving this
        // invisible activity open.
        closeActivity();
    }

    @Override
    public void onLogout() {
        closeActivity();
    }

    private void dispatchNeedLogin() {
        // When checkLogin returns false, nothing is dispatched yet. The activity stays open until
        // onLogin leads to a user-info update or a logout or invalid token closes it.
        if (checkLogin()) {
            dispatchRouterCode();
        }
    }

    private void dispatchRouterCode() {
        // The switch runs only after the login check has passed or user info has been updated, and
        // each branch reads its own parameters from intentUri.
        switch (NEED_LOGIN_URI_MATCHER.match(intentUri)) {
            case CODE_MY_INFO:
                openUserInfo();
                break;
            case CODE_MY_FAVORITES:
                openFavorites();
                break;
            case CODE_MY_FOLLOWING:
                openFollowing();
                break;
            case CODE_MY_FOLLOWER:
                openFollower();
                break;
            case CODE_MEMBER_CENTER:
                openMemberCenter();
                break;
            case CODE_PRODUCT_DETAIL:
                openProductDetail();
                break;
            case CODE_WELFARE_CENTER:
                openWelfareCenter();
                break;
            case CODE_TASK_CENTER:
                openTaskCenter();
                break;
            case CODE_SIGN_HOME:
                openSignHome();
                break;
            case CODE_TASK_DETAIL:
                openTaskDetail();
                break;
            case CODE_MEDAL_CENTER:
                openMedalCenter();
                break;
            case CODE_NEED_LOGIN_WEBVIEW:
                openWebView();
                break;
            default:
                break;

        }
        // Finishing after every branch, including a miss, means this activity never stays on the
        // back stack.
        closeActivity();
    }

    private void dispatchPublicCode() {
        // Unmatched public Uris open nothing and just close.
        switch (PUBLIC_URI_MATCHER.match(intentUri)) {
            case CODE_QANDA_LIST:
                openQandaList();
                break;
            // The case runs openWebView and then falls into default, which only breaks, so the
            // effect is the same as a break.
            case CODE_WEBVIEW:
                openWebView();
            default:
                break;
        }
        closeActivity();
    }

    private void openUserInfo() {
        // Both authorId and authorName come from the Uri query and are passed on as they are
        // parsed.
        UIHelper.gotoUserInfoActivity(this, UriUtil.parseValueFromUri(intentUri, "authorId"),
                UriUtil.parseValueFromUri(intentUri, "authorName"));
    }

    private void openFavorites() {
        DispatchActionEntity entity = new DispatchActionEntity();
        entity.action_type = "fragment";
        entity.title = "收藏";
        entity.fragment = FavoriteListFragment.class.getName();
        try {
            // The extra is a constant object with index -1. If parsing ever threw, entity.extra
            // would stay unset and the fragment would still be dispatched.
            entity.extra = new JSONObject("{\"index\":-1}");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Utils.DispatchAction.dispatch(entity, this);
    }

    private void openFollowing() {
        String miid = UriUtil.parseValueFromUri(intentUri, "miid");
        DispatchActionEntity entity = new DispatchActionEntity();
        entity.action_type = "fragment";
        entity.title = "我的关注";
        entity.fragment = FollowingFragment.class.getName();
        try {
            // The miid is attached only when present and non-empty. Otherwise extra stays unset
            // and FollowingFragment gets no miid.
            if (StringUtils.notEmpty(miid)) {
                entity.extra = new JSONObject().put("miid", miid);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Utils.DispatchAction.dispatch(entity, this);
    }

    private void openFollower() {
        String miid = UriUtil.parseValueFromUri(intentUri, "miid");
        DispatchActionEntity entity = new DispatchActionEntity();
        entity.action_type = "fragment";
        entity.title = "我的粉丝";
        entity.fragment = FollowerFragment.class.getName();
        try {
            if (StringUtils.notEmpty(miid)) {
                entity.extra = new JSONObject().put("miid", miid);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Utils.DispatchAction.dispatch(entity, this);
    }

    private void openMemberCenter() {
        DispatchActionEntity entity = new DispatchActionEntity();
        entity.action_type = "fragment";
        entity.title = "会员中心";
        entity.fragment = MemberCenterFragment.class.getName();
        Utils.DispatchAction.dispatch(entity, this);
    }

    private void openProductDetail() {
        String goodsId = UriUtil.parseValueFromUri(intentUri, "goodsId");
        Bundle bundle = new Bundle();
        // This route uses toFragment with a Bundle, not DispatchActionEntity, and the goodsId text
        // is converted to an int by FormatUtil.parseInt under GOODS_ID_KEY.
        bundle.putInt(ProductDetailFragment.GOODS_ID_KEY, FormatUtil.parseInt(goodsId));
        Utils.DispatchAction.toFragment(this, ProductDetailFragment.class.getName(), bundle);
    }

    private void openWelfareCenter() {
        // A null Bundle is passed, so the welfare center gets no arguments from the Uri.
        Utils.DispatchAction.toFragment(this, MemberWelfareCenter.class.getName(), null);
    }

    private void openTaskCenter() {
        DispatchActionEntity entity = new DispatchActionEntity();
        entity.action_type = "fragment";
        entity.title = "任务";
        entity.fragment = TaskFragment.class.getName();
        Utils.DispatchAction.dispatch(entity, this);
    }

    private void openSignHome() {
        DispatchActionEntity entity = new DispatchActionEntity();
        entity.action_type = "fragment";
        entity.title = "我的签到";
        entity.fragment = NewSignHomeFragment.class.getName();
        Utils.DispatchAction.dispatch(entity, this);
    }

    private void openTaskDetail() {
        // The taskId query value is substituted into the task-detail address through %s. A taskId
        // of 42 gives an address ending in taskid/42.
        UIHelper.openWebView(this,
                String.format("http://bbs.vendor.example/app/taskdetail/taskid/%s", UriUtil.parseValueFromUri(intentUri, "taskId")));
    }

    private void openMedalCenter() {
        // This opens a fixed address and reads nothing from the Uri.
        UIHelper.openWebView(this, "http://bbs.vendor.example/app/medal");
    }

    private void openQandaList() {
        Intent intent = new Intent(this, QAndAActivity.class);
        // The whole incoming Uri is forwarded as data, so QAndAActivity reads its own parameters
        // from it.
        intent.setData(intentUri);
        startActivity(intent);
    }

    private void openWebView() {
        // Both the need-login and the public webview routes share this method and load whatever
        // the url query parameter holds.
        UIHelper.openWebView(this, UriUtil.parseValueFromUri(intentUri, "url"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This undoes both registrations made in checkLoginAndRoute, so callbacks stop reaching a
        // destroyed activity.
        removeUserInfoUpdateListener(userInfoUpdateListener);
        LoginManager.getInstance().removeLoginListener(this);
    }

    private void closeActivity() {
        // This is the single exit point used by every route, the dialog and the logout callbacks.
        finish();
    }
}
