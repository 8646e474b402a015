/*
 * A bottom-anchored, full-width dialog that lays out two horizontally scrolling rows of icon
 * actions and routes each tap by the icon's drawable id. A caller picks a mode by calling setData
 * (thread mode, threadInfo non-null) or setEssayData (essay mode, threadInfo stays null). Either
 * call records the state and builds the rows through populateViews, so one of them must run before
 * the dialog is shown. setShareData supplies the title, text, image, link and thumbnail that every
 * ShareUtil share call receives. The context is cast to Activity when the dialog is constructed,
 * and to ForumViewerActivity or AccountActivity by several actions, so it must be one of those
 * activities.
 */
package com.xiaomi.bbs.activity.forum.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.AccountActivity;
import com.xiaomi.bbs.activity.ForumViewerActivity;
import com.xiaomi.bbs.activity.forum.model.BbsThreadDetailInfo;
import com.xiaomi.bbs.ui.ForumReportDialogFragment;
import com.xiaomi.bbs.util.Coder;
import com.xiaomi.bbs.util.DensityUtil;
import com.xiaomi.bbs.util.RightsManager;
import com.xiaomi.bbs.util.ToastUtil;
import com.xiaomi.bbs.util.Utils;
import com.xiaomi.bbs.util.share.ShareUtil;
import com.xiaomi.bbs.widget.StateDrawable;
import com.xiaomi.bbs.xmsf.account.LoginManager;

import java.util.ArrayList;
import java.util.List;

public class ShareDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private LinearLayout iconContainer;
    /**
     * When non-null, selects thread mode: six share targets in the first row, a copy-link item,
     * and delete only for moderators.
     */
    private BbsThreadDetailInfo threadInfo;
    /**
     * In thread mode this is overwritten from threadInfo on every click, so only essay mode relies
     * on the value passed to setEssayData.
     */
    private String threadId;
    private String essayUserId;
    /**
     * Starts true, so the essay item acts unless setEssayData passes false.
     */
    private boolean essayVisible = true;
    /**
     * Chooses the collection item's label between the collect and uncollect texts; it is read only
     * while the rows are built.
     */
    private boolean collected;
    /**
     * Created in initDialog; the share listener and all five share actions go through this
     * instance.
     */
    private ShareUtil shareUtil;

    private String shareTitle;
    private String shareContent;
    private String shareImageUrl;
    private String shareLinkUrl;
    private String shareSourceTag;
    private Bitmap shareThumbnail;
    private boolean sharePending;

    public ShareDialog(@NonNull Context context) {
        super(context, R.style.CustomDialog);
        initDialog(context);
    }

    private void initDialog(Context context) {
        this.context = context;
        setContentView(R.layout.forum_share_dialog);
        // Copying the window's current attributes first keeps the theme's values and overrides
        // only size and gravity.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        final Window window = getWindow();
        lp.copyFrom(window.getAttributes());
        //这两行设置了dialog的宽和高
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
        window.setWindowAnimations(R.style.mDialogAnim);
        // The cast throws ClassCastException if the dialog is built with a context that is not an
        // Activity.
        shareUtil = new ShareUtil((Activity) this.context);
    }

    /**
     * Thread mode depends on threadInfo being non-null; passing null produces the essay-mode
     * layout instead.
     */
    public void setData(BbsThreadDetailInfo threadInfo, boolean collected) {
        this.collected = collected;
        this.threadInfo = threadInfo;
        populateViews();
    }

    /**
     * essayUserId is compared with the logged-in user's id to decide whether the delete item
     * appears; an essayVisible of false makes the essay item show a toast instead of acting.
     */
    public void setEssayData(String threadId, boolean collected, String essayUserId, boolean essayVisible) {
        this.collected = collected;
        this.threadId = threadId;
        this.essayUserId = essayUserId;
        this.essayVisible = essayVisible;
        populateViews();
    }

    /**
     * Values are stored as given and read only when a share item is tapped; any that were never
     * set stay null and reach ShareUtil as null.
     */
    public void setShareData(String title, String content, String image, String link, Bitmap bitmap, String s) {
        this.shareTitle = title;
        this.shareContent = content;
        this.shareImageUrl = image;
        this.shareLinkUrl = link;
        this.shareThumbnail = bitmap;
        this.shareSourceTag = s;
    }

    /**
     * Takes effect only once shareUtil exists, which the constructor guarantees.
     */
    public void setShareListener(ShareUtil.ShareListener shareListener) {
        if (shareUtil != null) {
            shareUtil.setShareListener(shareListener);
        }
    }

    /**
     * Builds a vertical layout of two rows separated by a divider and appends it to iconContainer.
     * Example: in essay mode, when the logged-in user wrote the essay, the first row holds only
     * the essay item and the second row holds collect, report and delete.
     */
    private void populateViews() {
        iconContainer = (LinearLayout) findViewById(R.id.iconContainer);
        findViewById(R.id.cancel).setOnClickListener((view) -> onCancel(view));

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        List<ShareItem> itemList = new ArrayList<>();

        // 25dp of right margin follows every item; the first item in a row also gets a left margin
        // in addShareItem.
        int marginHor = DensityUtil.dip2px(25);
        if (threadInfo != null) {
            itemList.add(new ShareItem(R.drawable.publish_essay_icon_normal, "微帖"));
            itemList.add(new ShareItem(R.drawable.forum_share_wx, "微信"));
            itemList.add(new ShareItem(R.drawable.forum_share_fc, "朋友圈"));
            itemList.add(new ShareItem(R.drawable.forum_share_wb, "微博"));
            itemList.add(new ShareItem(R.drawable.forum_share_qq, "QQ"));
            itemList.add(new ShareItem(R.drawable.forum_share_qz, "空间"));

            LinearLayout nestLayout = addScrollRow(layout);

            for (int i = 0; i < itemList.size(); i++) {
                ShareItem item = itemList.get(i);
                addShareItem(nestLayout, marginHor, i, item);
            }
            layout.addView(createDivider());
        } else {
            itemList.add(new ShareItem(R.drawable.publish_essay_icon_normal, "微帖"));

            LinearLayout nestLayout = addScrollRow(layout);

            for (int i = 0; i < itemList.size(); i++) {
                ShareItem item = itemList.get(i);
                addShareItem(nestLayout, marginHor, i, item);
            }
            layout.addView(createDivider());
        }

        // In the second row, copy-link appears only in thread mode, while collect and report
        // always appear.
        List<ShareItem> shareItemList = new ArrayList<>();
        if (threadInfo != null) {
            shareItemList.add(new ShareItem(R.drawable.forum_share_link, "复制链接"));
        }
        shareItemList.add(new ShareItem(R.drawable.forum_share_collection, collected ? "取消收藏" : "收藏"));
        shareItemList.add(new ShareItem(R.drawable.forum_share_report, "举报"));

        // Delete rights differ by mode. Threads require moderator rights. Essays allow the author,
        // matched by comparing user ids with TextUtils.equals so that a null id does not throw, or
        // holders of the delete right.
        if (threadInfo != null) {
            if (RightsManager.moderatorAdmin()) {
                shareItemList.add(new ShareItem(R.drawable.forum_share_delete, "删除"));
            }
        } else {
            if (TextUtils.equals(LoginManager.getInstance().getUserId(), essayUserId) || RightsManager.deleteContentRight()) {
                shareItemList.add(new ShareItem(R.drawable.forum_share_delete, "删除"));
            }
        }
        LinearLayout secondLayout = addScrollRow(layout);
        for (int i = 0; i < shareItemList.size(); i++) {
            ShareItem item = shareItemList.get(i);
            addShareItem(secondLayout, marginHor, i, item);
        }

        iconContainer.addView(layout);
    }

    private void onCancel(View view) {
        dismiss();
    }

    /**
     * Wraps a horizontal LinearLayout in a scroll view with its scrollbar hidden, adds the scroll
     * view to the given column, and returns the inner row that items are added to.
     */
    private LinearLayout addScrollRow(LinearLayout layout) {
        HorizontalScrollView scrollView = new HorizontalScrollView(context);
        scrollView.setHorizontalScrollBarEnabled(false);
        LinearLayout nestLayout = new LinearLayout(context);
        nestLayout.setOrientation(LinearLayout.HORIZONTAL);
        scrollView.addView(nestLayout);
        layout.addView(scrollView);
        return nestLayout;
    }

    /**
     * Every item is 100dp tall with wrap-content width. Only i == 0 adds the padding_medium
     * dimension on the left, so each row starts inset. Example: a six-item row gets that inset
     * once and then 25dp after each item, including the last.
     */
    private void addShareItem(LinearLayout layout, int marginHor, int i, ShareItem item) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, Coder.dip2px(100));
        int leftMargin = 0;
        if (i == 0) {
            leftMargin = context.getResources().getDimensionPixelSize(R.dimen.padding_medium);
        }
        layoutParams.setMargins(leftMargin, 0, marginHor, 0);
        View shareItemView = createItemView(item.label, item.iconRes);
        layout.addView(shareItemView, layoutParams);
    }

    private View createDivider() {
        LinearLayout.LayoutParams dividerLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Coder.dip2px(1));
        View shareDivider = new View(context);
        shareDivider.setBackgroundResource(R.drawable.list_item_dotted_line_inset);
        shareDivider.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        shareDivider.setLayoutParams(dividerLayoutParams);
        return shareDivider;
    }

    /**
     * An empty label or a zero icon id yields an invisible placeholder with no tag and no
     * listener, so onClick is never called for a view without an Integer tag.
     */
    private View createItemView(String label, int iconRes) {
        View view = View.inflate(context, R.layout.forum_share_icon_view, null);
        if (TextUtils.isEmpty(label) || iconRes == 0) {
            view.setVisibility(View.INVISIBLE);
        } else {
            ((TextView) view.findViewById(R.id.title)).setText(label);
            Drawable drawableShareOrig = context.getResources().getDrawable(iconRes);
            StateDrawable iconDrawable = new StateDrawable(new Drawable[]{drawableShareOrig});
            ((ImageView) view.findViewById(R.id.icon)).setImageDrawable(iconDrawable);
            // The icon id doubles as the action key that onClick switches on.
            view.setTag(iconRes);
            view.setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onClick(View view) {
        // Unboxes the Integer tag set in createItemView.
        int resId = (int) view.getTag();
        // Refreshing threadId here makes copyLink and reportThread use the id of the thread
        // currently held in threadInfo.
        if (threadInfo != null) {
            threadId = threadInfo.getThreadId();
        }
        // Because actions are keyed by drawable id, two items with the same icon would run the
        // same action; the delete icon maps to deleteThread in both modes.
        switch (resId) {
            case R.drawable.forum_share_wx:
                shareWeixin();
                break;
            case R.drawable.forum_share_fc:
                shareWeixinCircle();
                break;
            case R.drawable.forum_share_wb:
                shareWeibo();
                break;
            case R.drawable.forum_share_qq:
                shareQQ();
                break;
            case R.drawable.forum_share_qz:
                shareQzone();
                break;
            case R.drawable.forum_share_link:
                copyLink(threadId);
                break;
            case R.drawable.forum_share_collection:
                favorThread();
                break;
            case R.drawable.forum_share_report:
                reportThread(threadId);
                break;
            case R.drawable.forum_share_delete:
                deleteThread();
                break;
            case R.drawable.publish_essay_icon_normal:
                onEssayItemClick();
                break;
            default:
                break;
        }
    }

    /**
     * When the essay is hidden, the dialog stays open after the toast. Otherwise it closes whether
     * or not checkLogin succeeds, and onEssayClick runs only for a logged-in user.
     */
    private void onEssayItemClick() {
        if (essayVisible) {
            ForumViewerActivity activity = (ForumViewerActivity) context;
            if (activity.checkLogin()) {
                activity.onEssayClick();
            }
            dismiss();
        } else {
            ToastUtil.show("该微帖已被删除！");
        }
    }

    /**
     * Each share method passes the five stored share fields unchanged and then closes the dialog.
     */
    private void shareWeixin() {
        shareUtil.shareToWeiXin(shareTitle, shareContent, shareImageUrl, shareLinkUrl, shareThumbnail);
        dismiss();
    }

    private void shareWeixinCircle() {
        shareUtil.shareToWXCircle(shareTitle, shareContent, shareImageUrl, shareLinkUrl, shareThumbnail);
        dismiss();
    }

    private void shareWeibo() {
        shareUtil.shareToWeibo(shareTitle, shareContent, shareImageUrl, shareLinkUrl, shareThumbnail);
        dismiss();
    }

    private void shareQQ() {
        shareUtil.shareToQQ(shareTitle, shareContent, shareImageUrl, shareLinkUrl, shareThumbnail);
        dismiss();
    }

    private void shareQzone() {
        shareUtil.shareToQzone(shareTitle, shareContent, shareImageUrl, shareLinkUrl, shareThumbnail);
        dismiss();
    }

    /**
     * The toast is shown before the clipboard write. The id is formatted with %s, so an id of 123
     * gives a link ending in t-123 and a null id gives one ending in t-null. The link serves as
     * both the clip label and the clip text.
     */
    private void copyLink(String threadId) {
        ToastUtil.show("已复制到剪切板");
        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        String link = String.format("http://forum.example/t-%s", threadId);
        clipboard.setPrimaryClip(ClipData.newPlainText(link, link));
        dismiss();
    }

    /**
     * When offline, a network-error toast is shown instead of calling doFavorOp; the dialog closes
     * in both cases.
     */
    private void favorThread() {
        ForumViewerActivity activity = (ForumViewerActivity) this.context;
        if (Utils.Network.isNetWorkConnected(context)) {
            activity.doFavorOp();
        } else {
            ToastUtil.show(R.string.network_error);
        }
        dismiss();
    }

    /**
     * Needs an AccountActivity context. When offline, the network error is shown; when checkLogin
     * returns false, no report dialog opens. The report fragment opens only when both checks pass,
     * and the dialog closes on every path.
     */
    private void reportThread(String threadId) {
        AccountActivity activity = (AccountActivity) this.context;
        if (!Utils.Network.isNetWorkConnected(context)) {
            ToastUtil.show(R.string.network_error);
        } else if (activity.checkLogin()) {
            ForumReportDialogFragment dialogFragment = new ForumReportDialogFragment.ForumReportDialogFragmentBuilder().setThreadId(threadId).create();
            dialogFragment.show(activity.getSupportFragmentManager(), "ForumReportDialog");
        }
        dismiss();
    }

    /**
     * Dismisses before handing off, so the dialog is gone by the time onDeleteThread runs.
     */
    private void deleteThread() {
        dismiss();
        ForumViewerActivity activity = (ForumViewerActivity) this.context;
        activity.onDeleteThread();
    }

    /**
     * Pairs an icon id, which also serves as the action key, with its label; createItemView hides
     * any item missing either.
     */
    private class ShareItem {
        @DrawableRes
        int iconRes;
        String label;

        ShareItem() {
        }

        ShareItem(int iconRes, String label) {
            this.iconRes = iconRes;
            this.label = label;
        }
    }
}
