/*
 * Shows the user's balance, gift-card value, frozen state, discount banners and a paged grid of
 * business entries, and sends the user on to recharge, records, settings and FAQ screens. Loading
 * runs in two stages: MiliCenterTaskAdapter fetches the account summary and, when
 * mBusinessNeedRefresh is set, hands off to BusinessTaskAdapter, which fills the ScreenView pages
 * and then reveals the content. The mNeedRefresh flag links the click handlers to doStart: a
 * handler that opens another screen clears it so the next start skips one reload, and doStart sets
 * it back. Results from launched screens come back through doActivityResult and doFragmentResult,
 * which restart the summary load only when the balance or gift-card value may have changed.
 */
package com.xiaomi.payment.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.xiaomi.payment.MiliCenterEntryActivity;
import com.xiaomi.payment.R;
import com.xiaomi.payment.base.BaseFragment;
import com.xiaomi.payment.base.BasePaymentTaskAdapter;
import com.xiaomi.payment.base.TaskManager;
import com.xiaomi.payment.component.AdaptiveBalanceRelativeLayout;
import com.xiaomi.payment.data.Image;
import com.xiaomi.payment.data.MibiLockPatternUtils;
import com.xiaomi.payment.data.PaymentUtils;
import com.xiaomi.payment.data.Session;
import com.xiaomi.payment.data.StorageDir;
import com.xiaomi.payment.entry.EntryManager;
import com.xiaomi.payment.model.BusinessType;
import com.xiaomi.payment.task.BusinessTask;
import com.xiaomi.payment.task.MiliCenterTask;
import com.xiaomi.payment.ui.CommonActivity;
import com.xiaomi.payment.ui.CommonDialogActivity;
import com.xiaomi.payment.ui.PadDialogActivity;
import com.xiaomi.payment.ui.SettingActivity;
import com.xiaomi.payment.ui.adapter.BusinessGridAdapter;
import com.xiaomi.payment.ui.adapter.CustomImmersionMenuAdapter;
import com.xiaomi.payment.ui.decorator.PatternableWithResult;
import com.xiaomi.payment.ui.item.MenuListItem;
import com.xiaomi.payment.ui.menu.ImmersionMenuPopupWindowWrapper;
import com.xiaomi.payment.ui.menu.MenuItemClickListener;
import com.xiaomi.payment.ui.webview.WebFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import braneto.widget.ScreenView;

/**
 * Implements PatternableWithResult so that onPatternChecked runs once the lock-pattern step has
 * passed; that callback is where the poster action from the arguments is carried out.
 */
public class MiliCenterFragment extends BaseFragment implements PatternableWithResult {

    private static final String TAG = "MiliCenterFragment";

    /**
     * Request codes let doActivityResult and doFragmentResult tell which launched screen is
     * reporting back, so the four values must stay distinct from each other.
     */
    private static final int REQUEST_CODE_RECHARGE = 0;

    private static final int REQUEST_CODE_GIFTCARD = 1;

    private static final int REQUEST_CODE_DISCOUNTS = 2;

    private static final int REQUEST_CODE_PROMPT = 3;

    /**
     * Four seconds, in milliseconds, between discount titles; the flipper only rotates when a
     * result holds two or more titles.
     */
    private static final int DISCOUNTS_TIME_INTERVAL = 4 * 1000;

    private AdaptiveBalanceRelativeLayout mBalanceValue;

    private TextView mFrozonText;

    private TextView mGiftcardValueText;

    private View mGiftcardWithArrow;

    private Button mRechargeButton;

    private Button mCallButton;

    private View mDiscounts;

    private ViewFlipper mDiscountsFlipper;

    private ImageView mDiscountsClose;

    private ScreenView mScreenView;

    private CustomImmersionMenuAdapter mMenuListAdapter;

    private ImmersionMenuPopupWindowWrapper mPopMenu;

    private View mHeader;

    private MiliCenterTaskAdapter mMiliCenterTaskAdapter;

    private BusinessTaskAdapter mBusinessTaskAdapter;

    private FrameLayout mFrameLayout;

    private View mProgressLayout;
    private View mHeaderProgressLayout;

    private View mErrorLayout;
    private TextView mErrorText;
    private Button mRetryButton;

    /**
     * When true, doStart reloads the account summary. Handlers that leave for another screen set
     * it false so the return skips one reload, and doStart then sets it true again.
     */
    private boolean mNeedRefresh = true;

    /**
     * Chooses the loading mode. When true the whole page shows a spinner and the business grid is
     * reloaded after the summary. When false only the header shows a spinner and the existing grid
     * is kept. BusinessTaskAdapter clears it once the grid is rebuilt.
     */
    private boolean mBusinessNeedRefresh = false;

    /**
     * Makes the poster action run at most once per fragment instance, however often
     * onPatternChecked is called.
     */
    private boolean mActionHandled = false;

    /**
     * Action name taken from the arguments; onPatternChecked acts only on gotoRecharge and
     * gotoDiscount and leaves the user here for any other value.
     */
    private String mPosterAction;

    /**
     * Gift-card value from the last summary result, compared with the value the gift-card screen
     * returns to decide whether a reload is needed.
     */
    private long mGiftcardValue;

    /**
     * Broadcast action a launcher listens for to add a home-screen shortcut.
     */
    private static final String ACTION_INSTALL_SHORTCUT =
            "com.android.launcher.action.INSTALL_SHORTCUT";

    /**
     * Menu tags: updateMenuData stores them in each item and mOnMenuItemClickListener matches on
     * them, so both sides must use these same constants.
     */
    private static final String TAG_BILL_RECORD = "bill_record";

    private static final String TAG_GIFTCARD_RECORD = "giftcard_record";

    private static final String TAG_LOCK_PATTERN = "lock_pattern";

    private static final String TAG_SEND_SHORTCUT = "send_shortcut";

    private static final String TAG_FAQ = "faq";

    private View.OnClickListener mGiftcardArrowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showGiftcardRecord();
        }
    };

    /**
     * Dials the service line; the call button is only made visible when the summary reports a
     * frozen account.
     */
    private View.OnClickListener mCallClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PaymentUtils.dialService(getActivity());
        }
    };

    /**
     * Clears mNeedRefresh because both paths leave this screen. When the prompt is needed,
     * recharge opens only after the prompt reports RESULT_OK through doFragmentResult.
     */
    private View.OnClickListener mRechargeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mNeedRefresh = false;
            if (PromptFragment.needShowPrompt(mActivity)) {
                startFragmentForResult(PromptFragment.class, null,
                        REQUEST_CODE_PROMPT, null, CommonDialogActivity.class);
            } else {
                showRecharge();
            }
        }
    };

    /**
     * Retry always reloads the whole page, grid included, and creates the summary adapter if
     * doActivityCreated has not done so yet.
     */
    private View.OnClickListener mRetryButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mBusinessNeedRefresh = true;
            if (mMiliCenterTaskAdapter == null) {
                mMiliCenterTaskAdapter = new MiliCenterTaskAdapter(getActivity(), mSession,
                    getTaskManager());
            }
            mMiliCenterTaskAdapter.start();
        }
    };

    private View.OnClickListener mMenuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showMenu(v);
        }
    };

    /**
     * Ids below -1 are rejected before the clicked view is cast; the view is expected to be a
     * MenuListItem carrying the tag that selects the action.
     */
    private MenuItemClickListener mOnMenuItemClickListener = new MenuItemClickListener() {
        @Override
        public void onMenuItemClicked(AdapterView<?> parent, View view, int position, long id) {
            if (id < -1) {
                return;
            }

            if (mMenuListAdapter == null) {
                return;
            }

            MenuListItem.ItemData itemData = ((MenuListItem) view).getItemData();
            if (itemData != null) {
                if (TextUtils.equals(TAG_BILL_RECORD, itemData.mTag)) {
                    showBillRecord();
                    mPopMenu.dismiss(false);
                } else if (TextUtils.equals(TAG_GIFTCARD_RECORD, itemData.mTag)) {
                    showGiftcardRecord();
                    mPopMenu.dismiss(false);
                } else if (TextUtils.equals(TAG_SEND_SHORTCUT, itemData.mTag)) {
                    sendToDesktop();
                    mPopMenu.dismiss();
                } else if (TextUtils.equals(TAG_LOCK_PATTERN, itemData.mTag)) {
                    showLockPatternSetting();
                    mPopMenu.dismiss(false);
                } else if (TextUtils.equals(TAG_FAQ, itemData.mTag)) {
                    showFAQ();
                    mPopMenu.dismiss(false);
                }
            }
        }
    };

    /**
     * Hides the discount bar only until the next summary result, which sets its visibility again.
     */
    private View.OnClickListener mOnDiscountsCloseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mDiscounts.setVisibility(View.GONE);
        }
    };

    /**
     * Returns the FrameLayout wrapper that reloadViews fills, so a later reload on a configuration
     * change swaps the inner layout without replacing the fragment's root view.
     */
    @Override
    public View doInflateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        reloadViews(inflater);
        return mFrameLayout;
    }

    /**
     * Only stores the requested action; it is carried out later in onPatternChecked.
     */
    @Override
    protected boolean handleArguments(Bundle arguments) {
        mPosterAction = arguments.getString("payment_poster_action");
        return super.handleArguments(arguments);
    }

    /**
     * An empty action or gotoMiliCenter leaves the user on this page; gotoRecharge opens recharge
     * and gotoDiscount opens the discount list with an empty URL. mActionHandled is set before
     * acting, so repeated calls do nothing.
     */
    @Override
    public void onPatternChecked() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("lock_pattern_on", Boolean.toString(
                MibiLockPatternUtils.isMibiLockPatternEnabled(mSession)));
        Log.v(TAG, "onPatternChecked, mActionHandled = " + mActionHandled);
        if (!mActionHandled) {
            mActionHandled = true;
            if (!TextUtils.isEmpty(mPosterAction) && !mPosterAction.equals("gotoMiliCenter")) {
                if (mPosterAction.equals("gotoRecharge")) {
                    showRecharge();
                } else if (mPosterAction.equals("gotoDiscount")) {
                    showDiscounts();
                }
            }
        }
    }

    /**
     * Creates both task adapters and the menu adapter before doStart first runs, and sets
     * mBusinessNeedRefresh so the first load also fetches the business grid. The menu starts
     * without the bubble until a result says otherwise.
     */
    @Override
    public void doActivityCreated(Bundle savedInstanceState) {
        super.doActivityCreated(savedInstanceState);
        setTitle(R.string.mibi_milicenter_title);
        setExtraButton(null, R.drawable.mibi_menu_icon, mMenuClickListener);

        mMiliCenterTaskAdapter = new MiliCenterTaskAdapter(getActivity(), mSession,
                getTaskManager());
        mBusinessTaskAdapter = new BusinessTaskAdapter(getActivity(), mSession,
                getTaskManager());
        mMenuListAdapter = new CustomImmersionMenuAdapter(getActivity());
        updateMenuData(false);
        mBusinessNeedRefresh = true;
    }

    /**
     * Example: opening the bill record sets mNeedRefresh false; on return doStart sees false,
     * skips the load and sets it true, so the following start loads again.
     */
    @Override
    public void doStart() {
        super.doStart();
        if (mNeedRefresh) {
            mMiliCenterTaskAdapter.start();
        } else {
            mNeedRefresh = true;
        }
    }

    /**
     * Dismisses the popup because it is anchored to views about to be replaced, inflates a fresh
     * layout into the same wrapper, then restoreData reloads everything, because the new views
     * hold none of the earlier data.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mPopMenu != null) {
            mPopMenu.dismiss(false);
        }
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        reloadViews(inflater);
        restoreData();
    }

    /**
     * Rebinds every view field and listener to a freshly inflated layout. It must run on each
     * reload, or the fields would still point at the detached views of the old layout.
     */
    private void findViews(View view) {
        mProgressLayout = view.findViewById(R.id.progress_layout);

        mErrorLayout = view.findViewById(R.id.error_layout);
        mErrorText = (TextView) view.findViewById(R.id.error);
        mRetryButton = (Button) view.findViewById(R.id.button_retry);

        mHeader = view.findViewById(R.id.header);
        mBalanceValue = (AdaptiveBalanceRelativeLayout) mHeader.findViewById(R.id.balance_value);
        mRechargeButton = (Button) mHeader.findViewById(R.id.button_recharge);
        mCallButton = (Button) mHeader.findViewById(R.id.button_call);
        mCallButton.setOnClickListener(mCallClickListener);
        mFrozonText = (TextView) mHeader.findViewById(R.id.frozon);
        mGiftcardValueText = (TextView) mHeader.findViewById(R.id.giftcard_value);
        mGiftcardWithArrow = mHeader.findViewById(R.id.giftcard_with_arrow);
        mHeaderProgressLayout = mHeader.findViewById(R.id.header_progress_layout);
        mGiftcardWithArrow.setOnClickListener(mGiftcardArrowClickListener);
        mRechargeButton.setOnClickListener(mRechargeClickListener);
        mRetryButton.setOnClickListener(mRetryButtonListener);

        mDiscounts = mHeader.findViewById(R.id.discounts);
        mDiscountsFlipper = (ViewFlipper) mHeader.findViewById(R.id.discounts_flipper);
        mDiscountsClose = (ImageView) mHeader.findViewById(R.id.discount_close);
        mDiscountsClose.setOnClickListener(mOnDiscountsCloseClickListener);

        mScreenView = (ScreenView) view.findViewById(R.id.screen_view);

        // Places the ScreenView page indicator centred at the bottom and the slide bar at the top
        // but hidden, with whole-screen scrolling turned off.
        FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER | Gravity.BOTTOM);
        mScreenView.setSeekBarPosition(lParams);
        mScreenView.setSeekPointResource(R.drawable.mibi_seek_point);

        lParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER);
        mScreenView.setSlideBarPosition(lParams);
        mScreenView.setSlideBarVisibility(View.GONE);
        mScreenView.setScrollWholeScreen(false);
    }

    /**
     * Inflates without a parent, binds the fields, then makes the new layout the wrapper's only
     * child. The wrapper is created on the first call and reused afterwards.
     */
    private void reloadViews(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.mibi_mili_center, null);
        findViews(view);

        if (mFrameLayout == null) {
            mFrameLayout = new FrameLayout(getActivity());
        } else {
            mFrameLayout.removeAllViews();
        }

        mFrameLayout.addView(view);
    }

    /**
     * Does nothing before doActivityCreated has created the adapter; otherwise it forces a full
     * reload with the grid included.
     */
    private void restoreData() {
        if (mMiliCenterTaskAdapter != null) {
            mBusinessNeedRefresh = true;
            mMiliCenterTaskAdapter.restart(false);
        }
    }

    /**
     * Uses the menu icon with a tip when showBubble is true and rebuilds the menu list, with the
     * bubble only on the gift-card record item. The list holds four items in fixed order: bill
     * record, gift-card record, lock pattern, FAQ.
     */
    private void updateMenuData(boolean showBubble) {
        if (showBubble) {
            setExtraButton(null, R.drawable.mibi_menu_icon_with_tip, mMenuClickListener);
        } else {
            setExtraButton(null, R.drawable.mibi_menu_icon, mMenuClickListener);
        }
        if (mMenuListAdapter != null) {
            ArrayList<MenuListItem.ItemData> menuDataArray =
                    new ArrayList<MenuListItem.ItemData>();
            Resources res = getResources();
            String billDetailItem = res.getString(R.string.mibi_title_bill_record);
            String giftcardItem = res.getString(R.string.mibi_giftcard_record);
            String lockItem = res.getString(R.string.mibi_menu_lock);
            res.getString(R.string.mibi_menu_shotcut);
            String faqItem = res.getString(R.string.mibi_menu_qa);
            menuDataArray.add(contructMenuItemData(billDetailItem, TAG_BILL_RECORD, false));
            menuDataArray.add(contructMenuItemData(giftcardItem, TAG_GIFTCARD_RECORD, showBubble));
            menuDataArray.add(contructMenuItemData(lockItem, TAG_LOCK_PATTERN, false));
            menuDataArray.add(contructMenuItemData(faqItem, TAG_FAQ, false));
            mMenuListAdapter.updateData(menuDataArray);
        }
    }

    private MenuListItem.ItemData contructMenuItemData(String title, String tag,
            boolean showBubble) {
        MenuListItem.ItemData itemData = new MenuListItem.ItemData();
        itemData.mTitle = title;
        itemData.mTag = tag;
        itemData.mShowBubble = showBubble;
        return itemData;
    }

    /**
     * Builds one page: a grid of the given items inserted into the ScreenView at screenIndex. The
     * adapter is final so the click listener can look up the tapped item by position.
     */
    private void addScreen(ArrayList<BusinessType> dataArray, int screenIndex) {
        final BusinessGridAdapter gridAdapter =
                new BusinessGridAdapter(getActivity(), mSession);
        gridAdapter.updateData(dataArray);
        GridView gridView = (GridView) LayoutInflater.from(getActivity()).inflate(
                R.layout.mibi_business_grid_view, null);

        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Sets mNeedRefresh so the summary reloads when the user comes back from the
                // entered business.
                mNeedRefresh = true;
                BusinessType data = gridAdapter.getItem(position);
                data.enter(getActivity());

                Map<String, String> params = new HashMap<String, String>();
                params.put("business_item", data.mMarketType);

                // Records the entry's activity time under the per-type key the grid adapter uses,
                // writing only when the stored value differs; a missing key reads as an empty
                // string.
                SharedPreferences preferences = mSession.getUserPreferences();
                String oldActivityTime = preferences.getString(
                        BusinessGridAdapter.getActivityTimePreferenceKey(data.mMarketType), "");
                if (!TextUtils.equals(oldActivityTime, data.mActivityTime)) {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString(
                            BusinessGridAdapter.getActivityTimePreferenceKey(data.mMarketType),
                            data.mActivityTime);
                    editor.commit();
                }
            }
        });
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mScreenView.addView(gridView, screenIndex, lp);
    }

    /**
     * State after a successful load: action bar and its status-bar mode on, header and pages
     * visible, both spinners and the error layout hidden.
     */
    private void showMilicenter() {
        updataActionBarAndStatusBar(true);

        mHeader.setVisibility(View.VISIBLE);
        mHeaderProgressLayout.setVisibility(View.GONE);
        mBalanceValue.setVisibility(View.VISIBLE);
        mScreenView.setVisibility(View.VISIBLE);

        mProgressLayout.setVisibility(View.GONE);
        mErrorLayout.setVisibility(View.GONE);
    }

    /**
     * Hides header and pages together; the retry button inside the error layout is the only way
     * back to loading.
     */
    private void showErrorView() {
        updataActionBarAndStatusBar(false);

        mHeader.setVisibility(View.GONE);
        mScreenView.setVisibility(View.GONE);

        mProgressLayout.setVisibility(View.GONE);
        mErrorLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Full-page spinner, used while the grid is being reloaded along with the summary.
     */
    private void showLoadingView() {
        updataActionBarAndStatusBar(false);

        mHeader.setVisibility(View.GONE);

        mProgressLayout.setVisibility(View.VISIBLE);
        mErrorLayout.setVisibility(View.GONE);

        mScreenView.setVisibility(View.GONE);
    }

    /**
     * Keeps the header and pages visible but swaps the balance and gift-card line for the header
     * spinner; used when only the summary reloads.
     */
    private void showHeadLoadingView() {
        mHeader.setVisibility(View.VISIBLE);
        mHeaderProgressLayout.setVisibility(View.VISIBLE);
        mBalanceValue.setVisibility(View.GONE);
        mGiftcardWithArrow.setVisibility(View.GONE);
    }

    /**
     * Pairs action bar visibility with a status-bar mode (2 with the bar shown, 1 without) so
     * every view state changes both together.
     */
    private void updataActionBarAndStatusBar(boolean showActionBar) {
        setShowActionBar(showActionBar);
        if (showActionBar) {
            mActivity.setTranslucentStatus(2);
        } else {
            mActivity.setTranslucentStatus(1);
        }
    }

    /**
     * Opened for a result so doActivityResult can reload the balance after a successful or
     * uncertain recharge.
     */
    private void showRecharge() {
        EntryManager manager = EntryManager.getInstance();
        manager.enterForResult("mibi.recharge", this, null, REQUEST_CODE_RECHARGE);
    }

    /**
     * Creates a new popup on each tap and keeps it in mPopMenu so configuration changes and
     * doDestroy can dismiss it; clearing mNeedRefresh makes the next doStart skip one reload.
     */
    private void showMenu(View v) {
        mPopMenu = new ImmersionMenuPopupWindowWrapper(getActivity());
        mPopMenu.setAdapter(mMenuListAdapter);
        mPopMenu.setMenuItemClickListener(mOnMenuItemClickListener);
        mNeedRefresh = false;
        mPopMenu.showImmersionMenu(v, null);
    }

    /**
     * Passes the session id and account to the settings screen. mNeedRefresh stays set, so
     * returning from settings reloads the summary.
     */
    private void showLockPatternSetting() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("menu_item", "menu_lock_pattern");
        Intent intent = new Intent(getActivity(), SettingActivity.class);
        intent.putExtra("payment_session", mSession.getUuid());
        intent.putExtra("payment_account", mSession.getAccount());
        startActivity(intent);
    }

    /**
     * Sends the install-shortcut broadcast with a shortcut that opens MiliCenterEntryActivity; the
     * duplicate extra is false. The success toast appears right after sending, without any reply
     * from the launcher.
     */
    private void sendToDesktop() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("menu_item", "menu_send_short_cut");
        Intent shortcutintent = new Intent(ACTION_INSTALL_SHORTCUT);
        shortcutintent.putExtra("duplicate", false);
        String titleString = "com.xiaomi.payment:string/mibi_mili_center";
        shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME, titleString);

        Parcelable icon = Intent.ShortcutIconResource.fromContext(getActivity(),
                R.drawable.mibi_ic_milicenter);
        shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
        shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT,
                new Intent(getActivity(), MiliCenterEntryActivity.class));
        getActivity().sendBroadcast(shortcutintent);
        Toast.makeText(getActivity(), R.string.mibi_shurtcut_create_success,
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens the FAQ web page in a dialog-style activity on tablets and a full activity otherwise;
     * mNeedRefresh is cleared so returning skips one reload.
     */
    private void showFAQ() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("menu_item", "menu_show_FAQ");
        mNeedRefresh = false;

        Bundle faqBundle = new Bundle();
        faqBundle.putString("payment_url", PaymentUtils.URL_WEB_FAQ);
        faqBundle.putString("payment_web_title",
                getActivity().getString(R.string.mibi_menu_qa));

        if (PaymentUtils.isPad()) {
            startFragment(WebFragment.class, faqBundle, null, PadDialogActivity.class);
        } else {
            startFragment(WebFragment.class, faqBundle, null, CommonActivity.class);
        }
    }

    /**
     * Entered without a result, so the return is handled only by doStart, which skips one reload.
     */
    private void showBillRecord() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("menu_item", "menu_show_bill_record");
        mNeedRefresh = false;
        EntryManager manager = EntryManager.getInstance();
        manager.enter("mibi.billRecord", this, null);
    }

    /**
     * If the bubble preference is still on (it defaults to true), the menu tip is cleared before
     * leaving. Opened for a result so doActivityResult can compare the returned gift-card value.
     */
    private void showGiftcardRecord() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("menu_item", "menu_show_giftcard_record");

        SharedPreferences sp = mSession.getUserPreferences();
        boolean canShowBubble = sp.getBoolean("show_giftcard_bubble", true);

        if (canShowBubble) {
            updateMenuData(false);
        }

        mNeedRefresh = false;
        EntryManager.getInstance().enterForResult(
                "mibi.giftcardRecord", this, null, REQUEST_CODE_GIFTCARD);
    }

    private void showDiscounts() {
        showDiscounts("");
    }

    /**
     * The no-argument overload passes an empty url; discount banners pass their own link.
     */
    private void showDiscounts(String url) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("menu_item", "menu_show_discounts");
        mNeedRefresh = false;

        Bundle arguments = new Bundle();
        arguments.putString("payment_url", url);
        EntryManager manager = EntryManager.getInstance();
        manager.enterForResult("mibi.discounts", this,
                arguments, REQUEST_CODE_DISCOUNTS);
    }

    /**
     * Reloads only when data may have changed. Example: with 500 stored, a gift-card screen
     * returning 300 triggers a reload; a missing extra falls back to mGiftcardValue, so no reload.
     * mBusinessNeedRefresh is not set, so these reloads show only the header spinner.
     */
    @Override
    public void doActivityResult(int requestCode, int resultCode, Intent data) {
        super.doActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_RECHARGE) {
            if (resultCode == BaseRechargeFragment.RESULT_RECHARGE_SUCCESS ||
                    resultCode == BaseRechargeFragment.RESULT_RECHARGE_UNCERTAIN) {
                mMiliCenterTaskAdapter.start();
            }
        } else if (requestCode == REQUEST_CODE_DISCOUNTS) {
            if (resultCode == BaseRechargeFragment.RESULT_RECHARGE_SUCCESS ||
                    resultCode == BaseRechargeFragment.RESULT_RECHARGE_UNCERTAIN) {
                mMiliCenterTaskAdapter.start();
            }
        } else if (requestCode == REQUEST_CODE_GIFTCARD) {
            if (resultCode == GiftcardFragment.RESULT_CODE_GIFTCARD) {
                long giftcardValue = data.getLongExtra(
                        "payment_giftcard_value", mGiftcardValue);
                if (mGiftcardValue != giftcardValue) {
                    mMiliCenterTaskAdapter.start();
                }
            }
        }
    }

    /**
     * The prompt fragment finishes with RESULT_OK to continue to recharge; any other result leaves
     * the user on this page.
     */
    @Override
    public void doFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.doFragmentResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_PROMPT && resultCode == Activity.RESULT_OK) {
            showRecharge();
        }
    }

    /**
     * Dismisses a popup that is still showing so it is not left on screen after the fragment is
     * gone.
     */
    @Override
    public void doDestroy() {
        super.doDestroy();
        if (mPopMenu != null) {
            mPopMenu.dismiss(false);
        }
    }

    /**
     * Runs MiliCenterTask for the account summary and drives the page state from its callbacks; a
     * summary returned with the frozen-account code is still rendered.
     */
    private class MiliCenterTaskAdapter extends
            BasePaymentTaskAdapter<MiliCenterTask, Void, MiliCenterTask.Result> {

        /**
         * Kept in a field because Picasso holds a Target only weakly; a local variable could be
         * collected before the download finishes.
         */
        private PosterTarget mTarget;

        public MiliCenterTaskAdapter(Context context, Session session, TaskManager manager) {
            super(context, manager, new MiliCenterTask(context, session));
        }

        /**
         * Picks the spinner before the request: full-page when the grid will also reload,
         * header-only otherwise.
         */
        @Override
        public void onPreConnection() {
            if (mBusinessNeedRefresh) {
                showLoadingView();
            } else {
                showHeadLoadingView();
            }
        }

        @Override
        protected void handleError(String errorDesc, int errorCode, MiliCenterTask.Result result) {
            mErrorText.setText(errorDesc);
            showErrorView();
        }

        /**
         * Runs the base handling, then renders the result the same way a success would.
         */
        @Override
        protected void handleAccountFrozenErrorCode(String serverErrorDescWithCode,
                MiliCenterTask.Result result) {
            super.handleAccountFrozenErrorCode(serverErrorDescWithCode, result);
            handleResult(result);
        }

        @Override
        protected void handleSuccess(MiliCenterTask.Result result) {
            handleResult(result);
        }

        /**
         * Fills the header, discounts, menu tip and poster from one result, then either chains
         * into the grid load or, if the grid is current, reveals the page. The gift-card line
         * appears only for a value above zero.
         */
        private void handleResult(MiliCenterTask.Result result) {
            long balance = result.mBalance;
            mGiftcardValue = result.mGiftcardValue;
            int giftcardAvailableNum = result.mGiftcardAvailableNum;
            boolean frozen = result.mFrozen;
            boolean hasDiscounts = result.mHasDiscounts;
            mBalanceValue.setBalance(balance);
            if (mGiftcardValue > 0) {
                String value = PaymentUtils.getSimplePrice(mGiftcardValue);
                mGiftcardValueText.setText(getString(R.string.mibi_giftcard_value, value));
                mGiftcardWithArrow.setVisibility(View.VISIBLE);
            } else {
                mGiftcardWithArrow.setVisibility(View.GONE);
            }

            // A frozen account swaps recharge for a call button and a frozen note on a different
            // header colour, and recharge is also disabled. Otherwise the note is INVISIBLE rather
            // than GONE, so it keeps its space in the layout.
            mRechargeButton.setEnabled(!frozen);
            Resources res = getResources();
            if (frozen) {
                mHeader.setBackgroundColor(res.getColor(
                        R.color.mibi_milicenter_header_frozen_background_color));
                mCallButton.setVisibility(View.VISIBLE);
                mFrozonText.setVisibility(View.VISIBLE);
                mRechargeButton.setVisibility(View.GONE);
            } else {
                mHeader.setBackgroundColor(res.getColor(
                        R.color.mibi_milicenter_header_background_color));
                mCallButton.setVisibility(View.GONE);
                mFrozonText.setVisibility(View.INVISIBLE);
                mRechargeButton.setVisibility(View.VISIBLE);
            }

            mBalanceValue.setColor(res.getColor(R.color.mibi_text_color_white));

            // Flipper children are rebuilt on every result; each title opens its own discount link
            // and ignores taps when the link is empty.
            if (hasDiscounts) {
                mDiscounts.setVisibility(View.VISIBLE);
                mDiscountsFlipper.removeAllViews();
                if (result.mDiscountsList != null) {
                    for (final MiliCenterTask.Result.DiscountsInfo info : result.mDiscountsList) {
                        LayoutInflater inflater = LayoutInflater.from(mContext);
                        TextView discountItemTitle = (TextView) inflater.inflate(
                                R.layout.mibi_discounts_item_title, null);
                        discountItemTitle.setText(info.mTitle);

                        discountItemTitle.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!TextUtils.isEmpty(info.mUrl)) {
                                    showDiscounts(info.mUrl);
                                }
                            }
                        });
                        mDiscountsFlipper.addView(discountItemTitle, result.mDiscountsList
                                .indexOf(info));
                    }
                }
                // Flipping starts only with at least two titles; a single title stays still.
                if (result.mDiscountsList != null && result.mDiscountsList.size() > 1) {
                    mDiscountsFlipper.setInAnimation(mContext,
                            R.animator.mibi_discount_item_up_in);
                    mDiscountsFlipper.setOutAnimation(mContext,
                            R.animator.mibi_discount_item_up_out);
                    mDiscountsFlipper.setFlipInterval(DISCOUNTS_TIME_INTERVAL);
                    mDiscountsFlipper.startFlipping();
                }
            } else {
                mDiscounts.setVisibility(View.GONE);
            }

            // The bubble needs both the preference (default true) and at least one available gift
            // card. Example: preference unset with 2 cards gives the tipped icon; 0 cards gives
            // the plain one.
            SharedPreferences sp = mSession.getUserPreferences();
            boolean canShowBubble = sp.getBoolean("show_giftcard_bubble", true);

            updateMenuData(canShowBubble && giftcardAvailableNum > 0);

            handleLoadPosterImage(result.mPosterPath, result.mPosterStartTime,
                    result.mPosterExpireTime, result.mPosterType, result.mPosterAction);

            // A full refresh chains into BusinessTaskAdapter, which calls showMilicenter when the
            // pages are built; otherwise the page is revealed here.
            if (mBusinessNeedRefresh) {
                mBusinessTaskAdapter.start();
            } else {
                showMilicenter();
            }
        }

        /**
         * Keeps at most one poster in the user's poster directory. An empty path or an expireTime
         * already in the past empties the directory and stops. A cached copy only refreshes the
         * stored poster fields; otherwise the directory is emptied and the image downloaded.
         * startTime is stored but not checked here.
         */
        private void handleLoadPosterImage(String path, long startTime,
                long expireTime, int posterType, String posterAction) {
            boolean expired = (System.currentTimeMillis() > expireTime);
            final StorageDir posterDir = mSession.getUserStorage("poster");
            if (TextUtils.isEmpty(path) || expired) {
                if (posterDir.hasFiles()) {
                    posterDir.deleteAll();
                }
                return;
            }
            Image poster = Image.getPoster(path);
            String wholeUrl = poster.getUrl();
            if (poster.hasLocalCache(posterDir)) {
                updatePosterInfo(posterType, posterAction, startTime, expireTime);
            } else {
                if (posterDir.hasFiles()) {
                    posterDir.deleteAll();
                }
                mTarget = new PosterTarget(poster, posterDir, startTime,
                        expireTime, posterType, posterAction);
                Picasso.with(getActivity()).load(wholeUrl).into(mTarget);
            }
        }

        /**
         * Writes poster type, action, start and expire times in one commit so later readers see a
         * matching set.
         */
        private void updatePosterInfo(int posterType, String posterAction, long startTime,
                long expireTime) {
            SharedPreferences sp = mSession.getUserPreferences();
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt("poster_type", posterType);
            editor.putString("poster_action", posterAction);
            editor.putLong("poster_start_time", startTime);
            editor.putLong("poster_expire_time", expireTime);
            editor.commit();
        }

        /**
         * Carries the poster details to the download callback so the fields are stored only after
         * the bitmap is saved. Failure and placeholder callbacks do nothing, leaving the poster
         * directory empty for this result.
         */
        private class PosterTarget implements Target {
            private Image mPoster;
            private StorageDir mPosterDir;
            private long mStartTime;
            private long mExpireTime;
            private int mPosterType;
            private String mPosterAction;

            public PosterTarget(Image poster, StorageDir posterDir, long startTime,
                    long expireTime, int posterType, String posterAction) {
                mPoster = poster;
                mPosterDir = posterDir;
                mStartTime = startTime;
                mExpireTime = expireTime;
                mPosterType = posterType;
                mPosterAction = posterAction;
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }

            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                if (mPoster.save(bitmap, mPosterDir)) {
                    updatePosterInfo(mPosterType, mPosterAction, mStartTime, mExpireTime);
                }
            }
        }
    }

    /**
     * Runs BusinessTask to fetch the business entries and lays them out as pages; a response with
     * the frozen-account code is rendered like a success.
     */
    private class BusinessTaskAdapter extends
            BasePaymentTaskAdapter<BusinessTask, Void, BusinessTask.Result> {

        public BusinessTaskAdapter(Context context, Session session, TaskManager manager) {
            super(context, manager, new BusinessTask(context, session));
        }

        @Override
        protected void handleError(String errorDesc, int errorCode, BusinessTask.Result result) {
            mErrorText.setText(errorDesc);
            showErrorView();
        }

        @Override
        protected void handleAccountFrozenErrorCode(String serverErrorDescWithCode,
                BusinessTask.Result result) {
            handleResult(result);
        }

        @Override
        protected void handleSuccess(BusinessTask.Result result) {
            handleResult(result);
        }

        /**
         * Clears mBusinessNeedRefresh so later starts reload only the summary, then removes every
         * page before adding the new ones.
         */
        private void handleResult(BusinessTask.Result result) {
            mBusinessNeedRefresh = false;
            mScreenView.removeAllScreens();

            // Split the business items into full screens, then one screen for the rest
            ArrayList<BusinessType> data = new ArrayList<BusinessType>();
            int size = result.mBusinessTypeList.size();
            int screenStart = 0;
            int numItemOneScreen = getResources().getInteger(
                    R.integer.mibi_num_business_items_one_screen);
            // Example: 10 items at 8 per screen give one full page with items 0-7 and an extra
            // page with items 8-9; 16 items give two full pages and no extra; an empty list gives
            // no pages. The per-screen count comes from a resource, so it can vary with
            // configuration.
            int items = size / numItemOneScreen;
            int extras = size % numItemOneScreen;
            int i = 0;
            for (; i < items; i++) {
                data.clear();
                data = new ArrayList<BusinessType>(result.mBusinessTypeList.subList(screenStart, screenStart
                        + numItemOneScreen));
                screenStart += numItemOneScreen;
                addScreen(data, i);
            }

            // After the loop i equals the number of full pages, so the partial page is always
            // added last.
            if (extras != 0) {
                data.clear();
                ArrayList<BusinessType> extraData = new ArrayList<BusinessType>(
                        result.mBusinessTypeList.subList(size - extras, size));
                addScreen(extraData, i);
            }

            // Reveals the page only after all pages exist, ending the full-page loading begun in
            // onPreConnection.
            showMilicenter();
        }
    }
}
