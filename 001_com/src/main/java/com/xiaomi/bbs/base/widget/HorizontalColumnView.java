/*
 * Shows a row of tabs built from an IndexTab, each with an image, an optional title and a
 * new-message marker, and acts on taps according to each tab's jump URL. setDataList hides the
 * whole view when neither the normal nor the small tab list holds data. Otherwise it wraps the
 * data in an IndexTabHandler and rebuilds one child per tab. A tap opens QAndAActivity, a posting
 * flow gated by login and posting rights, a forum page, or a web view for any other URL. The
 * Activity given to one constructor supplies the login check for those flows.
 */
package com.xiaomi.bbs.base.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.AccountActivity;
import com.xiaomi.bbs.activity.UIHelper;
import com.xiaomi.bbs.business.feedback.feedbacklist.ForumViewActivity;
import com.xiaomi.bbs.qanda.newtablayout.IndexTab;
import com.xiaomi.bbs.qanda.newtablayout.IndexTabHandler;
import com.xiaomi.bbs.qanda.qandalist.QAndAActivity;
import com.xiaomi.bbs.business.feedback.utils.PreferencesUtil;
import com.xiaomi.bbs.util.StringUtils;
import com.xiaomi.bbs.qanda.webview.CommonWebViewActivity;
import com.xiaomi.bbs.util.LogUtil;
import com.xiaomi.bbs.util.ToastUtil;
import com.xiaomi.bbs.xmsf.account.LoginManager;

public class HorizontalColumnView extends FrameLayout {
    public static final String EXTRA_SPECIAL_VALUE = "special_value";
    public static final String TAG = HorizontalColumnView.class.getSimpleName();
    private LinearLayout tabContainer;
    private int tabCount;
    private View bottomLine;
    private IndexTabHandler tabHandler;
    private OnClickHorizontalColumnItemListener itemClickListener;
    private String pageKey;
    private String userKey;
    /**
     * Fixed middle part of the preferences key built for each tab in createTabItemView.
     */
    private String noShowHotTimeKey = "NO_SHOW_HOT_TIME_KEY";
    private AccountActivity accountActivity;

    public HorizontalColumnView(Context context) {
        super(context);
        initViews();
    }

    public HorizontalColumnView(Context context, Activity activity) {
        super(context);
        initViews();
        // Cast without a check, so an Activity that is not an AccountActivity throws
        // ClassCastException here.
        this.accountActivity = (AccountActivity) activity;
    }

    public HorizontalColumnView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        // Attached to this view, so root is this FrameLayout and the lookups search its inflated
        // children.
        View root = LayoutInflater.from(getContext()).inflate(R.layout.horizontal_colum_view, this, true);
        tabContainer = (LinearLayout) root.findViewById(R.id.llHorizontalColumnContainer);
        bottomLine = root.findViewById(R.id.vBottomLine);
    }

    public void setDataList(IndexTab indexTab, String pageKey) {
        // Hides the view when indexTab is null, or when neither its normal nor its small part has
        // a non-empty tabList. For example, an empty normal list with one small tab still passes.
        if (indexTab == null || ((indexTab.normal == null || indexTab.normal.tabList == null || indexTab.normal.tabList.size() == 0)
                && (indexTab.small == null || indexTab.small.tabList == null || indexTab.small.tabList.size() == 0))) {
            setVisibility(View.GONE);
            return;
        }

        // Set only after the empty check, so a hidden view keeps the pageKey and the child views
        // from the last call that had data.
        this.pageKey = pageKey;

        tabHandler = new IndexTabHandler(indexTab);
        setVisibility(View.VISIBLE);
        // The tab count comes from the handler rather than from either list directly, so
        // IndexTabHandler decides how the two lists combine.
        tabCount = tabHandler.getDataLength();

        {
            // Clears the old tabs first, so repeated calls do not add duplicate children.
            tabContainer.removeAllViews();
            for (int i = 0; i < tabCount; i++) {
                View itemView = createTabItemView(i);
                tabContainer.addView(itemView);
            }
            tabContainer.setHorizontalScrollBarEnabled(true);
        }
    }

    private void onTabIndexChanged(int index) {

    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
    }

    private View createTabItemView(final int index) {
        // Inflated against tabContainer for its layout params and attached later by setDataList.
        View itemView = LayoutInflater.from(getContext()).inflate(R.layout.horizontal_colum_item_view,
                tabContainer, false);
        SimpleDraweeView ivTabItem = (SimpleDraweeView) itemView.findViewById(R.id.ivTabItem);
        TextView tvTabItem = (TextView) itemView.findViewById(R.id.tvTabItem);
        ImageView ivNewMessage = (ImageView) itemView.findViewById(R.id.ivNewMessage);
        tabHandler.loadTabDrawable(ivTabItem, index);
        // 设置title
        if (StringUtils.isEmpty(tabHandler.getTitle(index))) {
            tvTabItem.setVisibility(View.GONE);
        } else {
            tvTabItem.setText(tabHandler.getTitle(index));
            tvTabItem.setTextColor(tabHandler.getTitleNormalColor(index));
            tvTabItem.setVisibility(View.VISIBLE);
        }

        // Joins userKey, pageKey, the fixed suffix, an underscore and the index. With userKey
        // null, pageKey "home" and index 2, string concatenation gives
        // "nullhomeNO_SHOW_HOT_TIME_KEY_2".
        String key = userKey + pageKey + noShowHotTimeKey + "_" + index;
        // A missing key reads as 0, which makes the elapsed time below equal to the current time
        // in milliseconds.
        long oldHotTime = PreferencesUtil.getLong(getContext(), key, 0L);
        long currentTime = System.currentTimeMillis() - oldHotTime;
        if (currentTime > 0) {
            if (tabHandler.hasNewMessage(index)) {

            }
        }
        ivNewMessage.setVisibility(View.GONE);

        itemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // index is fixed when the item is created, but tabHandler is read at tap time, so
                // after a newer setDataList the index refers to the newest data.
                String tJumpUrl = tabHandler.getJumpUrl(index);
                LogUtil.d(HorizontalColumnView.class.getSimpleName(), "tJumpUrl: " + tJumpUrl);
                // A null or empty URL makes the tap do nothing.
                if (StringUtils.notEmpty(tJumpUrl)) {
                    // These are substring checks tried in order, so a URL that contains both
                    // reward and postQA opens QAndAActivity.
                    if (tJumpUrl.contains("reward")) {
                        Intent intent = new Intent();
                        intent.setClass(HorizontalColumnView.this.getContext(), QAndAActivity.class);
                        getContext().startActivity(intent);
                    } else if (tJumpUrl.contains("postQA")) {
                        // Uses the Activity from the constructor, or else the view's context when it
                        // is an AccountActivity; with neither, the tap does nothing.
                        AccountActivity activity = accountActivity != null ? accountActivity
                                : (getContext() instanceof AccountActivity ? (AccountActivity) getContext() : null);
                        if (activity != null) {
                            openPostQandA(activity);
                        }
                    } else if (tJumpUrl.contains("mod=bugfeedback")) {
                        // Uses only the accountActivity from the constructor, without the context
                        // fallback that the postQA branch has.
                        ForumViewActivity.startActivity(accountActivity, "621");
                    } else {
                        // FLAG_ACTIVITY_NEW_TASK lets the start succeed even when the context is
                        // not an Activity.
                        Intent intent = new Intent(getContext(), CommonWebViewActivity.class).setData(Uri.parse(tJumpUrl))
                                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getContext().startActivity(intent);
                    }
                }
            }
        });
        return itemView;
    }

    private void openPostQandA(AccountActivity accountActivity) {
        // Posting needs checkLogin to return true and the logged-in user's allowpost right. A
        // logged-in user without that right gets a toast, and when nobody is logged in this method
        // shows nothing.
        if (accountActivity.checkLogin() && LoginManager.getInstance().mBbsUserInfo.rights.allowpost) {
            // Any exception thrown while building or starting the plugin is caught and logged, so
            // the tap then has no visible result.
            try {
                Bundle extras = new Bundle();
                int type = 10;
                extras.putInt(EXTRA_SPECIAL_VALUE, type);
                new UIHelper.PluginBuilder("100001", 1)
                        .withExtBundle(extras)
                        .startActivity(getContext());
            } catch (Exception e) {
                LogUtil.d(TAG, "postQandA error");
            }
        } else if (LoginManager.getInstance().hasLogin()) { // 没有发表权限
            ToastUtil.show(accountActivity.getResources().getString(R.string.rights_allowpost_false1));
        }
    }

    public void setOnClickHorizontalColumnItemListener(OnClickHorizontalColumnItemListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Walks the tab children and returns true at the first visible ivNewMessage; null children and
     * items without that view are skipped.
     */
    public boolean isRedDotVisible() {
        int itemCount = tabContainer.getChildCount();
        for (int i = 0; i < itemCount; i++) {
            View itemView = tabContainer.getChildAt(i);
            if (itemView == null) {
                continue;
            }
            ImageView ivNewMessage = (ImageView) itemView.findViewById(R.id.ivNewMessage);
            if (ivNewMessage != null && ivNewMessage.getVisibility() == View.VISIBLE) {
                return true;
            }
        }
        return false;
    }

    public interface OnClickHorizontalColumnItemListener {
        public boolean OnClickHorizontalColumnItem(String url);
    }
}
